/*
 * Shows a fingerprint dialog and runs FingerprintManager authentication for the cipher given
 * through setAuthParams. setAuthParams must be called before the dialog is shown, because onResume
 * starts the scan only when a crypto object is set. onCreate takes the host activity as the
 * listener, and onPause cancels the scan. On success the icon animates, and when the animation
 * ends the listener gets the mode, the authorized cipher, the stored arrays and the label before
 * the dialog closes.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import javax.crypto.Cipher;

@SuppressLint("NewApi")
public class FingerprintDialogFragment extends DialogFragment{
    /**
     * onResume creates a new signal for each scan, and onPause cancels it.
     */
    private CancellationSignal cancelSignal;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * The application context, used for the colors and the fingerprint service.
     */
    private Context context;
    private FingerprintDialogListener listener;
    private char[] passwordChars;
    private char[] secondaryChars;
    private int mode;
    private String label;


    protected TextView statusText;
    protected ImageView iconView;
    protected Button cancelButton;

    public static FingerprintDialogFragment newInstance(){
        return new FingerprintDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fingerprint, container);
        ButterKnife.bind(this, v);

        if (getDialog() != null) {
            getDialog().setTitle(R.string.fingerprint_dialog_title);
        }

        statusText = v.findViewById(R.id.textViewFingerprintStatus);
        iconView = v.findViewById(R.id.imageViewFingerprintStatus);

        cancelButton = v.findViewById(R.id.buttonFingerprintCancel);
        // Cancel tells the listener first and then closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the scan started in onResume so the sensor is released.
        cancelSignal.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            Display display = window.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The dialog takes 90% of the screen width; on a 1080 px wide display that is 972 px.
            window.setLayout((int) (size.x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // Fingerprint code starts here
        cancelSignal = new CancellationSignal();

        // Authentication only runs when a crypto object was supplied
        if (cryptoObject != null) {
            try {
                // Flags 0 and a null handler are passed as they stand; the outcome arrives through
                // FingerprintAuthCallback.
                fingerprintManager.authenticate(cryptoObject, cancelSignal, 0 /* flags */, new
                    FingerprintAuthCallback(), null);
            } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            }
        }
    }


    /**
     * Error, failure and help events all go to showError, and only success goes to showSuccess. A
     * failed match shows a fixed string instead of a system message.
     */
    class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback
    {
        public FingerprintAuthCallback() {
        }

        @Override
        public void onAuthenticationError(int errorCode,
                                          CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            showError(errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            showError(getString(R.string.fingerprint_auth_failed));
        }

        @Override
        public void onAuthenticationHelp(int helpCode,
                                         CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            showError(helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            showSuccess();
        }
    }

    /**
     * Each call turns the icon a further 90 degrees, so repeated errors add up: two errors give
     * 180 degrees.
     */
    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(context.getColor(R.color.red));
        iconView.animate().rotationBy(90f).setInterpolator(new OvershootInterpolator(1.4f)).setDuration(500);
    }

    private void showSuccess() {

        iconView.setImageResource(R.drawable.ic_fingerprint_done);
        statusText.setText(getString(R.string.fingerprint_auth_success));
        statusText.setTextColor(context.getColor(R.color.green));
        // Starts the icon at 60 degrees so the animation turns it back to 0.
        iconView.setRotation(60f);
        iconView.animate().rotation(0f).setInterpolator(new DecelerateInterpolator(1.4f)).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The cipher reaches the listener only when the 500 ms animation ends, not at the
            // moment of success.
            listener.onAuthenticated(mode, cryptoObject.getCipher(), passwordChars, secondaryChars, label);
            dismiss();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    });
    }
    public interface FingerprintDialogListener {
        void onAuthenticated(int mode, Cipher cipher, char[] primaryChars, char[] secondaryChars, String label);
        void onCancel();
    }


    /**
     * Stores the given arrays by reference, and the listener later receives those same arrays.
     */
    public void setAuthParams(int mode, FingerprintManager.CryptoObject fingerprintCryptoObject, char[] primaryChars, char[] secondaryChars, String label) {
        this.cryptoObject = fingerprintCryptoObject;
        this.mode = mode;
        this.passwordChars = primaryChars;
        this.secondaryChars = secondaryChars;
        this.label = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getActivity() returns null, context, fingerprintManager and listener all stay null.
        if (getActivity() != null) {
            context = getActivity().getApplicationContext();
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // The host returned by getActivity() must implement FingerprintDialogListener, or this cast
            // throws ClassCastException.
            listener = (FingerprintDialogListener) getActivity();
        }
    }
}
