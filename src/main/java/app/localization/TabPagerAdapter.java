/*
 * Feeds a ViewPager2 from a list of fragment instances held in insertion order and keeps matching
 * tab titles. createFragment hands back the held instance at each position, so the adapter's
 * setters reach the same pages the pager shows. setTitles and setTabLayout must run before
 * addFragment, renameFragment or applyTabTitles, which otherwise throw NullPointerException. Every
 * fragment added must implement OtpView, as the position-based getters and setters cast to it.
 */
package app.localization;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Supplied from outside and changed in place by addFragment and renameFragment, so the
     * caller's list sees those changes.
     */
    private ArrayList<String> titles;
    private TabLayout tabLayout;

    public TabPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    // Add a fragment
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public int getFragmentState(int position) {
        if (position < fragments.size()) {
            // Positions only get an upper-bound check; a negative position throws
            // IndexOutOfBoundsException from the list.
            return ((OtpView) fragments.get(position)).getState();
        }
        return 0;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }


    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public String getFragmentTitle(int position) {
        if (position < fragments.size()) {
            // Returns the fragment's own label, which can differ from the titles entry if setLabel
            // was called on it directly.
            return ((OtpView) fragments.get(position)).getLabel();
        } else {
            return "";
        }
    }

    public void applyTabTitles() {
        for (int i = 0; i < titles.size(); i++) {
            // Tabs or titles that are null are skipped, so with three titles but two tabs only the
            // first two tabs are set.
            if (tabLayout.getTabAt(i) != null && titles.get(i) != null) {
                tabLayout.getTabAt(i).setText(titles.get(i));
            }
        }
    }

    public void setFragmentState(int position, int newState) {
        if (position < fragments.size()) {
            ((OtpView) fragments.get(position)).setState(newState);
        }
    }

    public void setFragmentIcon(int position, int newIconRes) {
        if (position < fragments.size()) {
            ((OtpView) fragments.get(position)).setIconRes(newIconRes);
        }
    }

    public void setFragmentLabel(int position, String token) {
        // Changes only the displayed caption through setTitle; the label sent on taps and the tab
        // title stay as they were.
        if (position < fragments.size()) {
            ((OtpView) fragments.get(position)).setTitle(token);
        }
    }

    public void renameFragment(int position, String newName) {
        if (position < fragments.size()) {
            ((OtpView) fragments.get(position)).setLabel(newName);
            // Uses set, not add, so titles must already hold an entry at this position or set
            // throws IndexOutOfBoundsException.
            titles.set(position, newName); // keep the tab title in sync
        }
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }
}
