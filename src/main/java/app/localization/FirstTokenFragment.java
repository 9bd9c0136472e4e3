/*
 * Shows one page of the token list as an icon with a caption, and reports taps on the icon to an
 * OTPList. The page's look follows its int state: 0 shows add_icon with start_here, and any other
 * value shows token_icon1 with press_here. setState only stores the value, and updateView, run
 * from onResume, redraws from it, so a change made while the page is visible shows on the next
 * resume. setIconRes and setTitle change the bound views at once, but onCreateView and any later
 * onResume overwrite them with the state-based resources.
 */
package app.localization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.normefen.ais.theubeg.ubegmotp.OTPList;

public class FirstTokenFragment extends Fragment implements View.OnClickListener, OtpView {

    /**
     * Sent with the state to handleTokenAction on each tap; it stays empty for pages built through
     * the no-argument constructor until setLabel runs.
     */
    private String label;
    /**
     * 0 selects the empty look in updateView; every other value, such as 1 or 2, selects the token
     * look.
     */
    private int state = 0;
    private int iconRes;
    private String labelText;
    private ImageView tokenIcon;
    private TextView tokenLabel;

    /**
     * Set by the two-argument constructor, or on the first tap from the hosting activity, which
     * must then be an OTPList or the cast throws ClassCastException.
     */
    private OTPList otpList;

    /**
     * Leaves otpList null; the system recreates pages through this constructor, and a click then
     * takes the activity the page is attached to.
     */
    public FirstTokenFragment() {
        this.label = "";
    }

    public FirstTokenFragment(String label, OTPList olist) {
        this.label = label;
        this.otpList = olist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(com.normefen.ais.theubeg.ubegmotp.R.layout.fragment_token_list_screen1, container, false);
        // Both fields start from the empty-state resources on each view creation, whatever
        // setIconRes or setTitle stored before.
        iconRes = com.normefen.ais.theubeg.ubegmotp.R.mipmap.add_icon;
        labelText = getString(com.normefen.ais.theubeg.ubegmotp.R.string.start_here);


        tokenIcon = view.findViewById(com.normefen.ais.theubeg.ubegmotp.R.id.tokenbutton1);
        tokenLabel = view.findViewById(com.normefen.ais.theubeg.ubegmotp.R.id.tokenbuttonlabel1);
        tokenIcon.setImageResource(iconRes);
        tokenLabel.setText(labelText);

        // Set click listener
        tokenIcon.setOnClickListener(this);

        return view;
    }

    /**
     * Needs onCreateView to have run, since the views are bound only there.
     */
    public void updateView() {
        if (state == 0) {
            tokenIcon.setImageResource(com.normefen.ais.theubeg.ubegmotp.R.mipmap.add_icon);
            tokenLabel.setText(com.normefen.ais.theubeg.ubegmotp.R.string.start_here);
        } else {
            tokenIcon.setImageResource(com.normefen.ais.theubeg.ubegmotp.R.mipmap.token_icon1);
            tokenLabel.setText(com.normefen.ais.theubeg.ubegmotp.R.string.press_here);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onClick(View v) {
        // Notify the owning OTP list
        if (otpList == null) {
            // requireActivity throws IllegalStateException when the page is not attached, so a tap
            // on a detached page fails here.
            otpList = (OTPList) requireActivity();
        }
        // State and label are read at tap time, so values given to setState and setLabel after
        // creation are the ones sent.
        otpList.handleTokenAction(state, label);
    }

    @Override
    public void setLabel(String name) {
        this.label = name;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setIconRes(int resId) {
        this.iconRes = resId;
        // Before onCreateView binds the view only the field changes, and onCreateView later resets it to add_icon.
        if (tokenIcon != null) {
            tokenIcon.setImageResource(iconRes);
        }
    }

    @Override
    public void setTitle(String text) {
        // The caption changes at once when bound, but updateView sets a fixed string over it on
        // the next resume.
        this.labelText = text;
        if (tokenLabel != null) {
            tokenLabel.setText(labelText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
