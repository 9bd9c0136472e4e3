/*
 * Shows stored OTP profiles as tab-pager pages and, once the user unlocks one by password or
 * fingerprint-protected key, opens it in OTPTokenForm or computes a code for an outside request.
 * onCreate builds the pager, creates the shared static tokenStore and parses a link or OTP intent
 * into opCode, subOpCode and the return fields; dispatchOperation then sets pendingState. The
 * unlock ends in generateOtp, which reads that state to choose where the result goes.
 * BiometricCipher answers through onCipherReady or onAuthenticated, where pendingAction picks the
 * use of a decrypted key. awaitingResult tells onStop whether to close the app.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;

import app.localization.DatabaseBridge;
import app.localization.FirstTokenFragment;
import app.localization.LocalizedStrings;
import app.localization.OtpCallback;
import app.localization.OtpConstants;
import app.localization.PasswordStrength;
import app.localization.SecondTokenFragment;
import app.localization.TabPagerAdapter;

public class OTPList extends androidx.appcompat.app.AppCompatActivity implements OtpCallback, FingerprintDialogFragment.FingerprintDialogListener {
    /**
     * Created in onCreate after the device check and list refresh. Here encrypt and decrypt are
     * called with a null cipher and their results are ignored; the real work finishes when a
     * callback hands back a Cipher together with the same character arrays and profile name.
     */
    private BiometricCipher cipherHelper;

    /**
     * Holds the id read by showDeviceIdDialog, already split into groups of four, so the dialog's
     * copy and send buttons can read it after the dialog is built.
     */
    private String deviceId = "";
    /**
     * dispatchOperation stores its source argument here: 0 when called from handleDeepLink and 1
     * from handleOtpIntent. generateOtp compares it with OPEN_BY_URL and OPEN_BY_INTENT to decide
     * whether a computed code goes to a URL, to the clipboard or back to the calling app.
     */
    private int returnMode = OtpConstants.OPEN_NONE;
    /**
     * Tells generateOtp what the next unlock is for. dispatchOperation sets a select state, and
     * generateOtp, onPause, onStop and onDestroy put it back to STATE_IDLE.
     */
    private int pendingState = OtpConstants.STATE_IDLE;
    /**
     * opCode and subOpCode come from the link query or the intent extras. After a link is parsed,
     * a missing or non-numeric value reads as -1.
     */
    private int opCode = OtpConstants.OP_NONE;
    private int subOpCode = OtpConstants.SUBOP_NONE;
    /**
     * The return address, its parameter name, the message and the extra value are all empty unless
     * a link or intent supplies them. generateOtp treats an empty return address or parameter name
     * as "copy the code to the clipboard instead".
     */
    private String returnUrl = "";
    private String returnUrlParam = "";
    private String messageParam = "";
    private String othersParam = "";
    /**
     * A new EditText is stored here each time a password dialog is built. The click handlers read
     * the field at click time, so they see the field of the dialog that was shown last.
     */
    private EditText passwordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Set to 1 just before a child screen is launched through either launcher, and cleared only
     * when that screen returns RESULT_OK. While it is 1, onStop leaves the app running.
     */
    private int awaitingResult = 0;
    /**
     * onCreate sets it to 1 when it starts the update check, and onStop sets it back to 0.
     */
    private int initialized = 0;
    /**
     * Set to 1 by updateFingerprintFlag when at least one profile is listed and BiometricCipher
     * reports availability 0. ShowAboutMenu offers the fingerprint menu variants only when it is
     * 1.
     */
    private int fingerprintEnabled = 0;
    /**
     * Chooses what a successful decrypt callback does with the recovered key: 0 opens the profile
     * and makes a code, 1 asks for a new password. It is set just before each decrypt request.
     */
    private int pendingAction = 0;
    /**
     * The update manager and listener are registered in onCreate and unregistered in onStop, or
     * earlier once an install reports INSTALLED.
     */
    private com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    private com.google.android.play.core.install.InstallStateUpdatedListener installStateListener;
    /**
     * Set to the application context at the start of onCreate. It is used for toasts and by the
     * static closeApplication, which does nothing while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Matched in onActivityResult to pick out the result of the flexible update flow.
     */
    private final int UPDATE_REQUEST_CODE = 123;
    /**
     * Static, so it is shared by every instance in the process and created only once by
     * initTokenStore, and only after READ_PHONE_STATE is granted. The methods below assume it
     * already exists.
     */
    static DatabaseBridge tokenStore;

    /**
     * Set up in onCreate with two pages. refreshTokenList later writes each page's state, icon,
     * label and name into it.
     */
    private TabPagerAdapter tokenPagerAdapter;
    /**
     * Handed to the adapter in onCreate. bindTabTitle reads each tab's text from this list by
     * position.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Count of pages filled with a profile by the last refreshTokenList, never above
     * OtpConstants.MAX_PROFILES.
     */
    private int profileCount = 0;
    /**
     * Updated by the pager's page-change callback. ShowAboutMenu reads it to know which profile
     * the menu acts on.
     */
    private int currentTab = 0;

    /**
     * Used when a profile is opened for an outside open-profile request. A RESULT_OK from
     * OTPTokenForm finishes this screen, and finishAffinity also closes the activities below it in
     * the task that share its affinity.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> finishLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        awaitingResult = 0;
                        finish();
                        finishAffinity();
                    }
                }
            });

    /**
     * Used for child screens after which the list should stay open. It only clears awaitingResult,
     * and onResume reloads the pages when this screen comes back.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> refreshLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        awaitingResult = 0;
                    }
                }
            });

    @SuppressLint("MissingInflatedId")
    public void ShowAboutMenu(View anchor) {
        // A non-zero result means the device is rejected; the toast appends the code after "::",
        // so result 3 shows "…::3".
        int checkResult = tokenStore.checkDevice(getApplicationContext(), "DEVICE_CHECK_KEY_PLACEHOLDER".toCharArray());
        if (checkResult != 0) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("cannotinstalltokenondevice") + "::" + checkResult, Toast.LENGTH_LONG).show();
            closeApplication();
        }
        LayoutInflater menuInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        int layoutResId = R.layout.otplist_main_menu;
        int profileType = tokenPagerAdapter.getFragmentState(currentTab);
        String profileName = tokenPagerAdapter.getFragmentTitle(currentTab);
        View.OnClickListener deviceIdHandler;
        View.OnClickListener emptyTokenHandler;
        View.OnClickListener closeHandler;
        View.OnClickListener aboutHandler;
        // With fingerprint available and a profile on the page, the second layout (no key stored
        // yet) offers to set up the fingerprint, and the third (key stored) offers to change the
        // password behind it. Every other case keeps the base layout.
        if (fingerprintEnabled == 1 && profileType == 1) {
            if (tokenStore.readSeed(profileName).equals("")) {
                layoutResId = R.layout.otplist_main_menu2;
            } else {
                layoutResId = R.layout.otplist_main_menu3;
            }
        }
        popupView = menuInflater.inflate(layoutResId, null);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        TableLayout menuLayout = popupView.findViewById(R.id.tableLayoutO1);
        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        // The menu takes 80% of the screen width, so 1080 pixels gives 864. xOffset below then
        // becomes (1080 - 864) / 2 = 108, which centers it.
        layoutParams.width = screenWidth * 80 / 100;
        int[] location = new int[2];
        Button aboutButton = findViewById(R.id.aboutbutton);
        aboutButton.getLocationOnScreen(location);
        // A focusable popup with outside touches enabled closes when the user taps outside it.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        deviceIdHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showDeviceIdDialog();
            }
        };
        emptyTokenHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The delete button only acts on a page that holds a profile; on an empty page it
                // just closes the menu.
                if (profileType == 1) {
                    confirmDeleteToken(profileName);
                }
            }
        };
        closeHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        aboutHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent nextIntent = new Intent(OTPList.this, InfoForm.class);
                // Set before launching so that onStop, which runs as InfoForm covers this screen,
                // does not close the app.
                awaitingResult = 1;
                refreshLauncher.launch(nextIntent);
            }
        };

        final Button deviceIdButton = popupView.findViewById(R.id.deviceidoptbtn);
        final Button tokenButton = popupView.findViewById(R.id.reacttokenbtn);
        // These buttons exist only in the matching layout, so each one is looked up and wired only
        // when that layout was inflated.
        if (layoutResId == R.layout.otplist_main_menu2) {
            final Button changeFpButton = popupView.findViewById(R.id.changefpbtn);
            changeFpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Starts the fingerprint setup: the current password is asked for and checked,
                    // and then stored under the fingerprint key.
                    promptPassword(profileName);
                }
            });
        }
        if (layoutResId == R.layout.otplist_main_menu3) {
            final Button changeFpPasswordBtn = popupView.findViewById(R.id.changefppwdbtn);
            changeFpPasswordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Recovers the stored key by fingerprint, then asks for the new password.
                    changeFingerprintPassword(profileName);
                }
            });
        }
        deviceIdButton.setOnClickListener(deviceIdHandler);
        tokenButton.setOnClickListener(emptyTokenHandler);
        final Button infoButton = popupView.findViewById(R.id.aboutoptbtn);
        infoButton.setOnClickListener(aboutHandler);
        final Button cancelButton = popupView.findViewById(R.id.opgobuttoncancel);
        cancelButton.setOnClickListener(closeHandler);

        View rootView = anchor.getRootView();
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = popupView.getMeasuredHeight();
        int xOffset = (screenWidth - layoutParams.width) / 2;
        // Places the popup so its bottom edge sits on the top of the about button: a button top at
        // 1800 and a popup 600 high give y = 1200.
        int yOffset = location[1] - popupHeight;
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, xOffset, yOffset);
    }

    /**
     * Shows an info dialog with a single OK button. It is used by dispatchOperation to report
     * requests it rejects.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(LocalizedStrings.localizedString("ok"), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setOnDismissListener((dialog) -> {
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Acts on a page tap. State 0 (empty page) opens the profile creation screen. State 1 with a
     * stored fingerprint key starts a fingerprint decrypt with pendingAction 0. State 1 without a
     * key asks for the password, as long as the profile is not locked. Any other state does
     * nothing.
     */
    public void handleTokenAction(int requestedState, String profileName) {
        int checkResult = tokenStore.checkDevice(getApplicationContext(), "DEVICE_CHECK_KEY_PLACEHOLDER".toCharArray());
        if (checkResult != 0) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("cannotinstalltokenondevice") + "::" + checkResult, Toast.LENGTH_LONG).show();
            closeApplication();
        }
        if (requestedState == 0) {
            Intent intent = new Intent(OTPList.this, CreateOfflineOTPProfile.class);
            awaitingResult = 1;
            refreshLauncher.launch(intent);
        } else if (requestedState == 1 && tokenStore.readSeed(profileName).equals("") == false) {
            String seedValue = tokenStore.readSeed(profileName);
            char[] seedChars = seedValue.toCharArray();
            char[] profileChars = profileName.toCharArray();
            pendingAction = 0;
            cipherHelper.decrypt(null, seedChars, profileChars, profileName);
        } else if (requestedState == 1) {
            if (profileName.equals("")) {
                return;
            }
            // lockState clamps errors to 0, so 0 here means the profile is unlocked and may be
            // tried.
            if (lockState(profileName) == 0) {
                int attemptCount = readFailedTries(profileName);
                if (attemptCount < 0) {
                    return;
                }
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);

                // Fills the template's %s with the profile name, %d1 with the number of this
                // attempt and %d2 with the maximum. After 2 failed tries, %d1 becomes 3.
                String attemptMessage = LocalizedStrings.localizedString("trialnum").replace(
                        "%s", profileName).replace(
                        "%d1",
                        String.valueOf(attemptCount + 1)).replace(
                        "%d2",
                        String.valueOf(OtpConstants.MAX_TRIALS));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(LocalizedStrings.localizedString("otptoken")).setMessage(attemptMessage).setIcon(android.R.drawable.ic_dialog_info);
                LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialogParams.setMargins(20, 20, 20, 20);

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                passwordField = new EditText(this);
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordField.setBackgroundResource(R.drawable.edittext_modified_states);
                passwordField.setTextColor(Color.BLACK);
                // Password entry is capped at 20 characters by a length filter.
                limitInputLength(passwordField, 20);
                container.addView(passwordField, dialogParams);
                builder.setView(container);

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String passInput = passwordField.getText().toString();
                        char[] passwordChars = passInput.toCharArray();
                        dialog.dismiss();
                        if (passwordChars.length == 0) {
                            return;
                        }
                        // normalizeText may strip the input down to nothing, and an empty result
                        // ends the attempt without calling the store.
                        char[] normalizedPassword = tokenStore.normalizeText(passwordChars).toCharArray();
                        if (normalizedPassword.length == 0) {
                            return;
                        }
                        // The typed characters are overwritten once the normalized copy exists.
                        // generateOtp overwrites that copy after openProfile has used it.
                        Arrays.fill(passwordChars, '0');
                        generateOtp(normalizedPassword, profileName);
                    }
                };
                builder.setPositiveButton(LocalizedStrings.localizedString("ok"), positiveListener);
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.setNegativeButton(LocalizedStrings.localizedString("cancel"), negativeListener);
                AlertDialog passwordDialog = builder.create();
                passwordDialog.show();
                return;
            } else {
                // A locked profile gets only a toast; no password dialog is offered.
                String lockMessage = LocalizedStrings.localizedString(
                        "tokenwillbelocked").replace(
                        "%s", profileName);
                Toast.makeText(appContext, lockMessage, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * setFilters replaces any filters the field already had with this single length filter.
     */
    public void limitInputLength(EditText field, int maxLength) {
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void onCipherReady(int mode, Cipher cipher, char[] primaryChars, char[] secondaryChars, String profileName) {
        if (mode == Cipher.ENCRYPT_MODE) {
            BiometricCipher.CryptoResult encResult = cipherHelper.encrypt(cipher, primaryChars, secondaryChars, profileName);
            if (encResult.code == 0 && encResult.payload != null && encResult.payload.length != 0) {
                applyPasswordChange(encResult.payload, secondaryChars, profileName);
            }
        } else if (mode == Cipher.DECRYPT_MODE) {
            BiometricCipher.CryptoResult decResult = cipherHelper.decrypt(cipher, primaryChars, secondaryChars, profileName);
            if (decResult.code == 0 && decResult.payload != null && decResult.payload.length != 0) {
                if (pendingAction == 0) {
                    openProfileWithKey(decResult.payload, secondaryChars, profileName);
                } else if (pendingAction == 1) {
                    promptNewPassword(decResult.payload, secondaryChars, profileName);
                }
            }
        }
    }

    @Override
    public void onAuthenticated(int mode, Cipher cipher, char[] primaryChars, char[] secondaryChars, String profileName) {
        if (mode == Cipher.ENCRYPT_MODE) {
            BiometricCipher.CryptoResult encResult = cipherHelper.encrypt(cipher, primaryChars, secondaryChars, profileName);
            if (encResult.code == 0 && encResult.payload != null && encResult.payload.length != 0) {
                applyPasswordChange(encResult.payload, secondaryChars, profileName);
            }
        } else if (mode == Cipher.DECRYPT_MODE) {
            BiometricCipher.CryptoResult decResult = cipherHelper.decrypt(cipher, primaryChars, secondaryChars, profileName);
            if (decResult.code == 0 && decResult.payload != null && decResult.payload.length != 0) {
                if (pendingAction == 0) {
                    openProfileWithKey(decResult.payload, secondaryChars, profileName);
                } else if (pendingAction == 1) {
                    promptNewPassword(decResult.payload, secondaryChars, profileName);
                }
            }
        }
    }

    @Override
    public void onNotice(int code, CharSequence message) {
    }

    @Override
    public void onError(int code, CharSequence message) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Any store value below 1, including an error code, is reported as 0 (unlocked); 2 stays 2.
     */
    public int lockState(String profileName) {
        int state = tokenStore.lockState(profileName);
        return state >= 1 ? state : 0;
    }

    /**
     * A negative count from the store is shown as a database error and returned as 0, so the
     * attempt dialog still opens and shows attempt 1.
     */
    private int readFailedTries(String profileName) {
        int attemptCount = tokenStore.failedTries(profileName);
        if (attemptCount < 0) {
            Toast.makeText(appContext, LocalizedStrings.localizedString("dbopenerror"), Toast.LENGTH_LONG).show();
            attemptCount = 0;
        }
        return attemptCount;
    }

    /**
     * Finishes the fingerprint setup. payload is the encrypted text to keep, and fullPassword is
     * the key|password array built by fetchOtpWithPassword. After storing the payload, the
     * profile's password is changed from the typed password to the generated key, so a later
     * fingerprint decrypt recovers a key that opens the profile.
     */
    private void applyPasswordChange(char[] payload, char[] fullPassword, String profileName) {
        // The data has the form key|password; find the separator.
        int splitIndex = 0;
        for (int i = 0; i < fullPassword.length; i = i + 1) {
            if (fullPassword[i] == '|') {
                splitIndex = i;
                break;
            }
        }
        // An index of 0 means no separator, or one in first place with an empty key, and both are
        // rejected. For "ab|pw" the index is 2, the key is "ab", and the password starts at 3 with
        // length 5 - 3 = 2.
        if (splitIndex == 0) {
            Arrays.fill(payload, '0');
            Arrays.fill(fullPassword, '0');
            Toast.makeText(appContext, getString(R.string.invalidfpdata), Toast.LENGTH_LONG).show();
            return;
        }
        char[] keyChars = new char[splitIndex];
        int passwordStart = splitIndex + 1;
        char[] passwordChars = new char[fullPassword.length - passwordStart];
        System.arraycopy(fullPassword, 0, keyChars, 0, splitIndex);
        System.arraycopy(fullPassword, passwordStart, passwordChars, 0, fullPassword.length - passwordStart);
        String payloadText = new String(payload);
        int checkResult = tokenStore.keepSeed(profileName, payloadText);
        if (checkResult == 0) {
            // The typed password is the current one and the generated key is the new one. If the
            // change fails, the stored payload is removed so that no fingerprint key remains for a
            // password the profile does not use.
            int result = tokenStore.changePassword(profileName, passwordChars, keyChars, "", 0);
            Arrays.fill(payload, '0');
            Arrays.fill(fullPassword, '0');
            Arrays.fill(keyChars, '0');
            Arrays.fill(passwordChars, '0');
            String message;
            switch (result) {
                case 0:
                    message = getString(R.string.pwdchtofp);
                    break;
                case -1:
                    tokenStore.forgetSeed(profileName);
                    message = LocalizedStrings.localizedString("failedtogetotpdata");
                    break;
                case -2:
                    tokenStore.forgetSeed(profileName);
                    message = LocalizedStrings.localizedString("invalidpassword");
                    break;
                case -3:
                    tokenStore.forgetSeed(profileName);
                    message = LocalizedStrings.localizedString("failedtogetotpdata");
                    break;
                case -4:
                    tokenStore.forgetSeed(profileName);
                    message = LocalizedStrings.localizedString("errorupdate");
                    break;
                // An unknown status returns with no message and leaves the stored payload in
                // place.
                default:
                    return;
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        // keepSeed failed: all copies are overwritten and the setup is reported as failed, with no
        // password change attempted.
        Arrays.fill(payload, '0');
        Arrays.fill(fullPassword, '0');
        Arrays.fill(keyChars, '0');
        Arrays.fill(passwordChars, '0');
        Toast.makeText(appContext, getString(R.string.failedtosetfp), Toast.LENGTH_LONG).show();
    }

    /**
     * Checks the new password pair before changing it. An empty field, a mismatch or a strength
     * score below 3 re-shows the dialog with a reason and the same old password. A passing pair
     * replaces the old password, which is the key recovered by fingerprint.
     */
    private void changePassword(
            char[] newPassword,
            char[] newPasswordConfirm,
            char[] oldPassword,
            char[] profileChars,
            String profileName) {
        int strengthScore = 0;
        boolean success = false;
        String message = "";
        if (newPassword == null || newPassword.length == 0 || newPasswordConfirm == null || newPasswordConfirm.length == 0) {
            if (newPassword != null && newPassword.length > 0) {
                Arrays.fill(newPassword, '0');
            }
            if (newPasswordConfirm != null && newPasswordConfirm.length > 0) {
                Arrays.fill(newPasswordConfirm, '0');
            }
            message = LocalizedStrings.localizedString("fillfieldsfirst") + "\n" + LocalizedStrings.localizedString("pleasefillthefollowing");
            // The retry dialog keeps oldPassword and profileChars, which is why the caller passes
            // copies instead of the arrays the dismiss listener overwrites.
            showNewPasswordDialog(oldPassword, profileChars, message, profileName);
            return;
        }
        if (!Arrays.equals(newPassword, newPasswordConfirm)) {
            Arrays.fill(newPassword, '0');
            Arrays.fill(newPasswordConfirm, '0');
            message = LocalizedStrings.localizedString("newpasswordmismatch") + "\n" + LocalizedStrings.localizedString("pleasefillthefollowing");
            showNewPasswordDialog(oldPassword, profileChars, message, profileName);
            return;
        }
        strengthScore = PasswordStrength.scorePassword(newPassword);
        if (strengthScore < 3) {
            Arrays.fill(newPassword, '0');
            Arrays.fill(newPasswordConfirm, '0');
            message = LocalizedStrings.localizedString("weakpassword") + "\n" + LocalizedStrings.localizedString("pleasefillthefollowing");
            showNewPasswordDialog(oldPassword, profileChars, message, profileName);
            return;
        }
        // The profile is changed away from the fingerprint key, so on success the stored key is
        // forgotten below. After that the menu offers fingerprint setup again instead of a
        // password change.
        int status = tokenStore.changePassword(profileName, oldPassword, newPassword, "", 0);
        // All four arrays are overwritten whatever the status, before the message is chosen.
        Arrays.fill(newPassword, '0');
        Arrays.fill(newPasswordConfirm, '0');
        Arrays.fill(oldPassword, '0');
        Arrays.fill(profileChars, '0');
        switch (status) {
            case 0:
                message = LocalizedStrings.localizedString("passwordchangesuccess");
                success = true;
                break;
            case -1:
                message = LocalizedStrings.localizedString("failedtogetotpdata");
                break;
            case -2:
                message = LocalizedStrings.localizedString("invalidpassword");
                break;
            case -3:
                message = LocalizedStrings.localizedString("failedtogetotpdata");
                break;
            case -4:
                message = LocalizedStrings.localizedString("errorupdate");
                break;
            // An unknown status returns with no toast.
            default:
                return;
        }
        if (success) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            tokenStore.forgetSeed(profileName);
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the device id. Without READ_PHONE_STATE it only requests the permission and returns,
     * so the user has to open the dialog again after granting it.
     */
    private void showDeviceIdDialog() {
        if (ensurePhoneStatePermission() == false) {
            return;
        }
        deviceId = tokenStore.deviceId(appContext);
        if (!deviceId.equalsIgnoreCase("")) {
            // Splits a 16-character id into four groups: "0123456789ABCDEF" becomes "0123 4567
            // 89AB CDEF". Characters after the sixteenth are dropped.
            deviceId = deviceId.substring(0, 4) + " " + deviceId.substring(4, 8) + " " + deviceId.substring(8, 12) + " " + deviceId.substring(12, 16);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalizedStrings.localizedString("devid")).setMessage(deviceId).setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(LocalizedStrings.localizedString("ok"), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton(LocalizedStrings.localizedString("copy"), (dialog, which) -> {
            dialog.dismiss();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text keeps the spaces, while the mail body below removes them.
            ClipData clipData = ClipData.newPlainText("TOKENID", deviceId);
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(appContext, LocalizedStrings.localizedString("devidcopied"), Toast.LENGTH_SHORT).show();
        });
        builder.setNeutralButton(LocalizedStrings.localizedString("send"), (dialog, which) -> {
            dialog.dismiss();
            // ACTION_SENDTO with a mailto address opens a mail app with the recipient, subject and
            // device id filled in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "otpactivation@issuer.example");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OTP Device ID");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Sir:" + "\n\n" + "Please find below my Device ID: " + deviceId.replace(" ", "") + "\n" + "Account Name:    \n" + "\n\n" + "Regards");
            Uri data = Uri.parse("mailto:otpactivation@issuer.example");
            emailIntent.setData(data);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailIntent);
        });
        builder.setOnDismissListener((dialog) -> {
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for the current password as the first step of fingerprint setup. An empty name, the
     * empty-page title and a locked profile show nothing.
     */
    private void promptPassword(String profileName) {
        if (profileName.equals("")) {
            return;
        }
        if (!profileName.equalsIgnoreCase(getString(R.string.emptytoken))) {
            if (lockState(profileName) == 0) {
                int attemptCount = readFailedTries(profileName);
                if (attemptCount < 0) {
                    return;
                }
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                String passwordPrompt = getString(R.string.enterpassword);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(LocalizedStrings.localizedString("otptoken")).setMessage(passwordPrompt).setIcon(android.R.drawable.ic_dialog_info);
                LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialogParams.setMargins(20, 20, 20, 20);

                builder.setOnDismissListener((dialog) -> {
                });
                passwordField = new EditText(this);
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordField.setBackgroundResource(R.drawable.edittext_modified_states);
                passwordField.setTextColor(Color.BLACK);
                limitInputLength(passwordField, 20);
                container.addView(passwordField, dialogParams);
                builder.setView(container);

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String passInput = passwordField.getText().toString();
                        char[] passwordChars = passInput.toCharArray();
                        dialog.dismiss();
                        if (passwordChars.length == 0) {
                            return;
                        }
                        // The raw characters are passed on unnormalized; fetchOtpWithPassword
                        // normalizes them for the store check.
                        fetchOtpWithPassword(passwordChars, profileName);
                    }
                };
                builder.setPositiveButton(LocalizedStrings.localizedString("ok"), positiveListener);

                builder.setNegativeButton(LocalizedStrings.localizedString("cancel"), (dialog, which) -> {
                    dialog.dismiss();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Runs after the fingerprint decrypt for pendingAction 1: the decrypted key is the current
     * profile password the new one replaces.
     */
    private void promptNewPassword(char[] payload, char[] profileChars, String profileName) {
        showNewPasswordDialog(payload, profileChars, LocalizedStrings.localizedString(
                "pleasefillthefollowing"), profileName);
    }

    /**
     * Builds the dialog with two hidden-text fields for the new password and its confirmation. OK
     * passes copies to changePassword. Cancel and dismiss overwrite this dialog's payload and
     * profileChars, and dismiss also runs after OK.
     */
    private void showNewPasswordDialog(char[] payload, char[] profileChars, String message, String profileName) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalizedStrings.localizedString("otptoken")).setMessage(message).setIcon(android.R.drawable.ic_dialog_info);
        dialogParams.setMargins(20, 20, 20, 5);
        newPasswordField = new EditText(this);
        newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordField.setHint(LocalizedStrings.localizedString("newpassword"));
        newPasswordField.setBackgroundResource(R.drawable.edittext_modified_states);
        limitInputLength(newPasswordField, 20);
        container.addView(newPasswordField, dialogParams);

        dialogParams.setMargins(20, 5, 20, 5);
        confirmPasswordField = new EditText(this);
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.setHint(LocalizedStrings.localizedString("newpassword"));
        confirmPasswordField.setBackgroundResource(R.drawable.edittext_modified_states);
        limitInputLength(confirmPasswordField, 20);
        container.addView(confirmPasswordField, dialogParams);
        builder.setView(container);

        builder.setPositiveButton(LocalizedStrings.localizedString("ok"), (dialog, which) -> {
            char[] newPassChars = newPasswordField.getText().toString().toCharArray();
            char[] newPassConfirmChars = confirmPasswordField.getText().toString().toCharArray();
            dialog.dismiss();
            // Copies: the dismiss listener below wipes these arrays after this click, which would
            // leave a retry dialog (weak or mismatched new password) with an old password of '0's.
            changePassword(newPassChars, newPassConfirmChars, payload.clone(), profileChars.clone(), profileName);
        });
        // Cancel overwrites the arrays at once; the dismiss listener then overwrites them again.
        builder.setNegativeButton(LocalizedStrings.localizedString("cancel"), (dialog, which) -> {
            dialog.dismiss();
            Arrays.fill(payload, '0');
            Arrays.fill(profileChars, '0');
        });
        builder.setOnDismissListener((dialog) -> {
            Arrays.fill(payload, '0');
            Arrays.fill(profileChars, '0');
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets pendingAction to 1 before the decrypt, so the recovered key leads to the new-password
     * dialog instead of opening the profile.
     */
    private void changeFingerprintPassword(String profileName) {
        String seedText = tokenStore.readSeed(profileName);
        char[] seedChars = seedText.toCharArray();
        char[] profileChars = profileName.toCharArray();
        pendingAction = 1;
        cipherHelper.decrypt(null, seedChars, profileChars, profileName);
    }

    /**
     * Checks the typed password and, if it opens the profile, encrypts a new key|password pair
     * under the fingerprint key. Status -100 from keyExists stops here, and 0 means the key has to
     * be created first. A one-element result from openProfile is an error code, not a profile.
     */
    private void fetchOtpWithPassword(char[] passwordChars, String profileName) {
        int keyStatus = cipherHelper.keyExists();
        if (keyStatus == -100) {
            return;
        }
        if (keyStatus == 0) {
            int createResult = cipherHelper.createKey(0);
            if (createResult != 0) {
                return;
            }
        }
        String[] result = tokenStore.openProfile(
                appContext,
                tokenStore.normalizeText(passwordChars).toCharArray(),
                profileName);
        if (result != null && result.length > 0) {
            if (result.length == 1) {
                int errorCode;
                try {
                    errorCode = Integer.parseInt(result[0]);
                } catch (Exception e) {
                    Toast.makeText(appContext, LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
                    return;
                }
                // -1 is a wrong password, -2 warns that the profile will be locked and reloads the
                // pages, and -3, -4 and -10 are data failures. Other codes show nothing.
                if (errorCode == -1) {
                    Toast.makeText(appContext, "Invalid password", Toast.LENGTH_LONG).show();
                } else if (errorCode == -2) {
                    String warningMessage = LocalizedStrings.localizedString(
                            "tokenwillbelocked").replace(
                            "%s", profileName);
                    Toast.makeText(appContext, warningMessage, Toast.LENGTH_LONG).show();
                    refreshTokenList();
                } else if (errorCode == -3 || errorCode == -4 || errorCode == -10) {
                    Toast.makeText(appContext, LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Joined as key|password before it is encrypted with the fingerprint cipher.
            char[] delimiterChars = "|".toCharArray();
            char[] keyChars = tokenStore.newFingerprintKey(profileName).toCharArray();
            // With an 8-character key and a 6-character password the array is 8 + 1 + 6 = 15 long,
            // with the password starting at index 9.
            int totalLength = keyChars.length + delimiterChars.length + passwordChars.length;
            char[] combinedChars = new char[totalLength];
            System.arraycopy(keyChars, 0, combinedChars, 0, keyChars.length);
            System.arraycopy(delimiterChars, 0, combinedChars, keyChars.length, delimiterChars.length);
            System.arraycopy(passwordChars, 0, combinedChars, keyChars.length + delimiterChars.length, passwordChars.length);
            Arrays.fill(delimiterChars, '0');
            Arrays.fill(passwordChars, '0');
            // The encrypt result is picked up by the ENCRYPT_MODE branch of the cipher callbacks,
            // which calls applyPasswordChange with combinedChars.
            cipherHelper.encrypt(null, keyChars, combinedChars, profileName);
        } else {
            Toast.makeText(appContext, LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the profile with the password, then routes the result. openProfile returns either one
     * error code, or a status in element 0 and '|'-separated profile fields in element 1. An idle
     * or open request leads to OTPTokenForm; an OTP request computes the code and returns it to
     * the requester.
     */
    private void generateOtp(char[] passwordChars, String profileName) {
        String[] result = tokenStore.openProfile(appContext, passwordChars, profileName);
        Arrays.fill(passwordChars, '0');
        if (result != null && result.length > 0) {
            if (result.length == 1) {
                int errorCode;
                try {
                    errorCode = Integer.parseInt(result[0]);
                } catch (Exception e) {
                    Toast.makeText(appContext, LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
                    return;
                }
                if (errorCode == -1) {
                    Toast.makeText(appContext, "Invalid password", Toast.LENGTH_LONG).show();
                } else if (errorCode == -2) {
                    String warningMessage = LocalizedStrings.localizedString(
                            "tokenwillbelocked").replace(
                            "%s", profileName);
                    Toast.makeText(appContext, warningMessage, Toast.LENGTH_LONG).show();
                    refreshTokenList();
                } else if (errorCode == -3 || errorCode == -4 || errorCode == -10) {
                    Toast.makeText(appContext, LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
                }
                return;
            }

            String params = result[1];
            // The -1 limit keeps empty trailing fields, so "a||" splits into three entries, not
            // one.
            String[] paramParts = params.split("\\|", -1);
            int tokenStatus;

            try {
                tokenStatus = Integer.parseInt(result[0]);

            } catch (Exception e) {
                // A status that cannot be parsed is treated as 0 (no warning).
                tokenStatus = 0;
            }

            // && binds before ||, so this branch runs when idle, or when waiting for a profile to
            // open for an OP_OPEN_PROFILE request.
            if (pendingState == OtpConstants.STATE_IDLE
                    || pendingState == OtpConstants.STATE_SELECT_FOR_OPEN
                    && opCode == OtpConstants.OP_OPEN_PROFILE) {
                // Status -5 asks the user to confirm before the profile is opened. The Yes handler
                // repeats the routing below.
                if (tokenStatus == -5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(LocalizedStrings.localizedString("otpprofile")).setMessage(LocalizedStrings.localizedString("notsafe")).setIcon(android.R.drawable.ic_dialog_alert);
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent nextIntent = new Intent();
                            Bundle extras = new Bundle();
                            extras.putString("params", params);
                            extras.putString("profname", profileName);
                            // Request details are passed to OTPTokenForm only for an outside open
                            // request, so that screen can answer the requester.
                            if (pendingState == OtpConstants.STATE_SELECT_FOR_OPEN && opCode == OtpConstants.OP_OPEN_PROFILE) {
                                extras.putString("qrparams", messageParam);
                                extras.putInt("openByIntentMethod", returnMode);
                                extras.putString("openURLretURL", returnUrl);
                                extras.putString("openURLretURLParams", returnUrlParam);
                                extras.putString("openURLOthers", othersParam);
                            }
                            nextIntent.putExtras(extras);
                            nextIntent.setClass(OTPList.this, OTPTokenForm.class);
                            dialog.dismiss();

                            if (pendingState == OtpConstants.STATE_SELECT_FOR_OPEN && opCode == OtpConstants.OP_OPEN_PROFILE) {
                                pendingState = OtpConstants.STATE_IDLE;
                                returnMode = OtpConstants.OPEN_NONE;

                                awaitingResult = 1;
                                finishLauncher.launch(nextIntent);

                            } else {
                                pendingState = OtpConstants.STATE_IDLE;
                                returnMode = OtpConstants.OPEN_NONE;

                                awaitingResult = 1;
                                refreshLauncher.launch(nextIntent);
                            }
                        }
                    };
                    builder.setPositiveButton(LocalizedStrings.localizedString("yes"), positiveListener);
                    builder.setNegativeButton(LocalizedStrings.localizedString("no"), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.setOnDismissListener((dialog) -> {
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                Intent nextIntent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("params", params);
                extras.putString("profname", profileName);
                if (pendingState == OtpConstants.STATE_SELECT_FOR_OPEN && opCode == OtpConstants.OP_OPEN_PROFILE) {
                    extras.putString("qrparams", messageParam);
                    extras.putInt("openByIntentMethod", returnMode);
                    extras.putString("openURLretURL", returnUrl);
                    extras.putString("openURLretURLParams", returnUrlParam);
                    extras.putString("openURLOthers", othersParam);
                }
                nextIntent.putExtras(extras);
                nextIntent.setClass(this, OTPTokenForm.class);

                // An outside request uses finishLauncher, so an OK result closes the list as well.
                // A normal open uses refreshLauncher and the list stays.
                if (pendingState == OtpConstants.STATE_SELECT_FOR_OPEN && opCode == OtpConstants.OP_OPEN_PROFILE) {
                    pendingState = OtpConstants.STATE_IDLE;
                    returnMode = OtpConstants.OPEN_NONE;

                    awaitingResult = 1;
                    finishLauncher.launch(nextIntent);
                } else {
                    pendingState = OtpConstants.STATE_IDLE;
                    returnMode = OtpConstants.OPEN_NONE;

                    awaitingResult = 1;
                    refreshLauncher.launch(nextIntent);
                }
            } else if (pendingState == OtpConstants.STATE_SELECT_FOR_OTP && opCode == OtpConstants.OP_GET_OTP) {
                pendingState = OtpConstants.STATE_IDLE;

                String otpValue = "";
                if (subOpCode == OtpConstants.SUBOP_PLAIN_OTP) {

                    otpValue = tokenStore.buildCode(
                            paramParts[3],
                            1,
                            Integer.parseInt(paramParts[5]),
                            Integer.parseInt(paramParts[4]),
                            Integer.parseInt(paramParts[6]),
                            0);
                } else if (subOpCode == OtpConstants.SUBOP_CHALLENGE_OTP) {
                    // A challenge code needs both the request message and field 7; if either is
                    // empty, the request is dropped with a toast.
                    if (messageParam.equalsIgnoreCase("") || paramParts[7].equalsIgnoreCase("")) {
                        Toast.makeText(appContext, LocalizedStrings.localizedString("invaliddata"), Toast.LENGTH_LONG).show();

                        pendingState = OtpConstants.STATE_IDLE;
                        returnMode = OtpConstants.OPEN_NONE;
                        return;
                    } else {
                        otpValue = tokenStore.ocraCode(
                                paramParts[3],
                                1,
                                paramParts[7],
                                messageParam,
                                0);
                    }
                } else if (subOpCode == OtpConstants.SUBOP_SIGNED_OTP) {
                    // A signed code works like the challenge code, but uses field 8.
                    if (messageParam.equalsIgnoreCase("") || paramParts[8].equalsIgnoreCase("")) {
                        Toast.makeText(appContext, LocalizedStrings.localizedString("invaliddata"), Toast.LENGTH_LONG).show();

                        pendingState = OtpConstants.STATE_IDLE;
                        returnMode = OtpConstants.OPEN_NONE;
                        return;
                    } else {
                        otpValue = tokenStore.ocraCode(
                                paramParts[3],
                                1,
                                paramParts[8],
                                messageParam,
                                0);
                    }
                }
                // A link request without both a return address and a parameter name copies the
                // code to the clipboard, then falls through to reset the state and finish.
                if (returnMode == OtpConstants.OPEN_BY_URL) {

                    if (returnUrl.equalsIgnoreCase("")
                            || returnUrlParam.equalsIgnoreCase("")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("OTPVAL", otpValue);
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(appContext, LocalizedStrings.localizedString(
                                "otpcopiedtoclipboard"), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // If encoding fails, the raw code is used.
                            otpValue = URLEncoder.encode(otpValue, "UTF-8");
                        } catch (Exception e) {

                        }
                        // With address R, parameter P, code V and others O, the result is
                        // R?P=V&others=O; the &others part is left off when O is empty.
                        String returnUrlWithParam = returnUrl + "?" + returnUrlParam + "=" + otpValue;
                        if (!othersParam.equalsIgnoreCase("")) {
                            returnUrlWithParam += "&others=" + othersParam;
                        }
                        Intent returnIntent = new Intent(Intent.ACTION_VIEW);
                        returnIntent.setData(Uri.parse(returnUrlWithParam));
                        // The link chose this address: the code goes there only once the user has
                        // seen it and agreed; either answer closes the list.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(LocalizedStrings.localizedString("send")).setMessage(returnUrl).setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton(LocalizedStrings.localizedString("send"), (dialog, which) -> startActivity(returnIntent));
                        builder.setNegativeButton(LocalizedStrings.localizedString("cancel"), null);
                        builder.setOnDismissListener(dialog -> finish());
                        builder.create().show();
                        // The state is reset while the dialog is still open; whichever way the
                        // dialog closes, finish runs from its dismiss listener.
                        pendingState = OtpConstants.STATE_IDLE;
                        returnMode = OtpConstants.OPEN_NONE;
                        return;
                    }
                } else if (returnMode == OtpConstants.OPEN_BY_INTENT) {
                    // An intent request gets status 0 and the code under "return" with RESULT_OK.
                    Bundle result2 = new Bundle();
                    result2.putInt("status", 0);
                    result2.putString("return", otpValue);
                    Intent nextIntent = new Intent();
                    nextIntent.putExtras(result2);
                    setResult(Activity.RESULT_OK, nextIntent);
                } else {
                    // Neither link nor intent: no result is sent and the screen stays open.
                    return;
                }
                pendingState = OtpConstants.STATE_IDLE;
                returnMode = OtpConstants.OPEN_NONE;

                finish();
            }
        } else {
            Toast.makeText(appContext, LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes a profile after confirmation, then restarts the app. An alarm fires the launch
     * intent one second later, and System.exit ends the current process so the new one starts with
     * a fresh static tokenStore. FLAG_CANCEL_CURRENT replaces any earlier pending restart with the
     * same request code.
     */
    private void confirmDeleteToken(String profileName) {
        String deleteMessage = LocalizedStrings.localizedString("tokenwillbedeleted").replace("%s", profileName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalizedStrings.localizedString("otptoken")).setMessage(deleteMessage).setIcon(android.R.drawable.ic_dialog_info);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tokenStore.deleteProfile(profileName);
                Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(appContext, 123456, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
                System.exit(0);
            }
        };
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.setPositiveButton(LocalizedStrings.localizedString("yes"), positiveListener);
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton(LocalizedStrings.localizedString("no"), negativeListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Static, so code without an activity reference can call it. It does nothing until onCreate
     * has set appContext.
     */
    public static void closeApplication() {
        if (appContext != null) {
            FAct.launch(appContext);
        }
    }

    /**
     * Back runs closeApplication instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        closeApplication();
    }

    /**
     * Order matters: appContext is set first because the device check and toasts use it, the
     * window feature is requested before setContentView as Android requires, and tokenStore is
     * created before the link or intent handlers use it. refreshTokenList runs before
     * updateFingerprintFlag because the flag depends on profileCount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_otplist);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ButterKnife.bind(this);

        TabLayout tabLayout = findViewById(R.id.tablayouthead);
        ViewPager2 tabViewPager = findViewById(R.id.tabviewpager);
        tokenPagerAdapter = new TabPagerAdapter(this);
        tokenPagerAdapter.setTitles(tabTitles);
        tokenPagerAdapter.setTabLayout(tabLayout);

        // After a recreation the pager shows the pages the system restored (tagged "f" + position),
        // so the adapter keeps those and refreshTokenList reaches the pages shown.
        androidx.fragment.app.Fragment firstPage = getSupportFragmentManager().findFragmentByTag("f0");
        androidx.fragment.app.Fragment secondPage = getSupportFragmentManager().findFragmentByTag("f1");
        tokenPagerAdapter.addFragment(firstPage != null ? firstPage : new FirstTokenFragment(getString(R.string.emptytoken), this), getString(R.string.emptytoken));
        tokenPagerAdapter.addFragment(secondPage != null ? secondPage : new SecondTokenFragment(getString(R.string.emptytoken), this), getString(R.string.emptytoken));
        tabViewPager.setAdapter(tokenPagerAdapter);
        tabViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;
            }
        });
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, tabViewPager, (tab, position) -> bindTabTitle(tab, position)).attach();

        initTokenStore();
        Intent launchIntent = getIntent();
        // The action is cleared on the held intent, so code that reads getIntent() later does not
        // treat it as a new request.
        if (Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
            launchIntent.setAction("");
            handleDeepLink(launchIntent);
        }
        if ("com.normefen.ais.aismotp.OTP".equals(launchIntent.getAction())) {
            launchIntent.setAction("");
            handleOtpIntent();
        }
        // Same device check as the menu: a rejected device shows the code and closes the app.
        int checkResult = tokenStore.checkDevice(getApplicationContext(), "DEVICE_CHECK_KEY_PLACEHOLDER".toCharArray());
        if (checkResult != 0) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("cannotinstalltokenondevice") + "::" + checkResult, Toast.LENGTH_LONG).show();
            closeApplication();
        }
        refreshTokenList();
        cipherHelper = new BiometricCipher(this, getPackageName());
        updateFingerprintFlag();
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(getApplicationContext());
        installStateListener = state -> onInstallStateChanged(state);
        appUpdateManager.registerListener(installStateListener);
        if (initialized == 0) {
            initialized = 1;
            checkForUpdates();
        }
    }

    /**
     * With no profiles listed, the flag keeps its previous value (0 in a new instance). Otherwise
     * it is 1 exactly when getAvailability returns 0.
     */
    private void updateFingerprintFlag() {
        if (profileCount == 0) {
            return;
        }
        fingerprintEnabled = cipherHelper.getAvailability() == 0 ? 1 : 0;
    }

    private void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles.get(position));
    }

    /**
     * Creates the shared store once per process, and only once the phone-state permission is
     * granted; if it is not, a permission request is shown and tokenStore stays as it was.
     */
    private void initTokenStore() {
        if (ensurePhoneStatePermission()) {
            if (tokenStore == null) {
                tokenStore = new DatabaseBridge(this);
            }
        }
    }

    /**
     * Parses a link of the app's scheme with path /params. Each key's first position in the query
     * is found, the keys are sorted by position, and each value runs from the end of its key to
     * the start of the next key. Every field is reset first, and getQuery returns the query
     * already decoded once by Uri.
     */
    private void handleDeepLink(Intent launchIntent) {
        String opKeyText = "op=";
        String subOpKeyText = "&subop=";
        String messageKeyText = "&msg=";
        String returnUrlKeyText = "&returl=";
        String returnUrlParamKeyText = "&returlparam=";
        String othersKeyText = "&others=";
        pendingState = OtpConstants.STATE_IDLE;
        returnUrl = "";
        returnUrlParam = "";
        messageParam = "";
        othersParam = "";

        Uri data = launchIntent.getData();
        String schemeValue = data.getScheme();
        String pathValue = data.getPath();
        String queryValue = data.getQuery();
        if (schemeValue == null) {
            schemeValue = "";
        }
        if (pathValue == null) {
            pathValue = "";
        }
        if (queryValue == null) {
            queryValue = "";
        }
        int paramCount = 6;
        int expressionCount = paramCount, j;
        String[] expressions = {opKeyText, subOpKeyText, messageKeyText, returnUrlKeyText, returnUrlParamKeyText, othersKeyText};
        int[] indexes = new int[paramCount];
        String[] valueTexts = new String[paramCount];
        if (schemeValue.equalsIgnoreCase("aismotp")
                && pathValue.equalsIgnoreCase("/params")) {
            // Missing keys get -1 and sort to the front, so their values become empty strings.
            for (int i = 0; i < expressionCount; i = i + 1) {
                indexes[i] = queryValue.indexOf(expressions[i]);
            }
            // Sort the keys by their position in the query.
            for (int i = 0; i < expressionCount; ) {
                int baseIndex = indexes[i];
                for (j = i + 1; j < expressionCount; j = j + 1) {
                    int currentIndex = indexes[j];
                    if (baseIndex > currentIndex) {
                        indexes[i] = currentIndex;
                        indexes[j] = baseIndex;
                        String tempExpression = expressions[i];
                        expressions[i] = expressions[j];
                        expressions[j] = tempExpression;
                        baseIndex = currentIndex;
                    }
                }
                i = i + 1;
            }
            for (int i = 0; i < expressionCount; i = i + 1) {
                if (i < expressionCount - 1) {
                    if (indexes[i] < 0) {
                        valueTexts[i] = "";
                    } else {
                        if (indexes[i + 1] >= 0) {
                            valueTexts[i] = queryValue.substring(indexes[i] + expressions[i].length(), indexes[i + 1]);
                        } else {
                            valueTexts[i] = queryValue.substring(indexes[i] + expressions[i].length(), queryValue.length());
                        }
                    }
                } else {
                    if (indexes[i] < 0) {
                        valueTexts[i] = "";
                    } else {
                        valueTexts[i] = queryValue.substring(indexes[i] + expressions[i].length());
                    }
                }

            }

            // Every key is assigned, even when absent: a missing op gives decodeIntParam("") = -1,
            // and a missing string value stays "".
            for (int i = 0; i < expressionCount; i++) {
                if (expressions[i].equalsIgnoreCase(opKeyText)) {
                    opCode = decodeIntParam(valueTexts[i]);
                } else if (expressions[i].equalsIgnoreCase(subOpKeyText)) {
                    subOpCode = decodeIntParam(valueTexts[i]);
                } else if (expressions[i].equalsIgnoreCase(messageKeyText)) {
                    messageParam = decodeUrlParam(valueTexts[i]).trim();
                } else if (expressions[i].equalsIgnoreCase(returnUrlKeyText)) {
                    returnUrl = decodeUrlParam(valueTexts[i]).trim();
                } else if (expressions[i].equalsIgnoreCase(returnUrlParamKeyText)) {
                    returnUrlParam = decodeUrlParam(valueTexts[i]).trim();
                } else if (expressions[i].equalsIgnoreCase(othersKeyText)) {
                    othersParam = decodeUrlParam(valueTexts[i]).trim();
                }
            }
            dispatchOperation(0);
        }
    }

    /**
     * Reads an OTP request from the intent extras; an intent without extras is answered with
     * RESULT_CANCELED, status -1, and the screen finishes. The return parameter key here is
     * "returlparams", and no others value is read.
     */
    private void handleOtpIntent() {
        Bundle intentData;
        int defaultOp = OtpConstants.OP_NONE;
        int defaultSubOp = OtpConstants.SUBOP_NONE;
        pendingState = OtpConstants.STATE_IDLE;
        returnUrl = "";
        returnUrlParam = "";
        messageParam = "";
        othersParam = "";

        intentData = getIntent().getExtras();

        if (intentData == null) {
            Bundle result3 = new Bundle();
            result3.putInt("status", -1);
            result3.putString("return", "invalid data");
            Intent resultIntent = new Intent();
            resultIntent.putExtras(result3);
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
            return;
        }

        try {
            // Bundle.getInt yields 0 when the key is absent, so a missing op or subop becomes 0.
            opCode = intentData.getInt("op");
        } catch (Exception e) {
            opCode = defaultOp;
        }

        try {
            subOpCode = intentData.getInt("subop");
        } catch (Exception e) {
            subOpCode = defaultSubOp;
        }

        if (intentData.getString("msg") != null) {
            messageParam = intentData.getString("msg");
        }

        if (intentData.getString("returl") != null) {
            returnUrl = intentData.getString("returl");
        }

        if (intentData.getString("returlparams") != null) {
            returnUrlParam = intentData.getString("returlparams");
        }

        dispatchOperation(1);
    }

    /**
     * Resets every page to the empty "start here" state, then fills the first pages in list order.
     * With 3 names and a limit of 2, pages 0 and 1 are filled and profileCount becomes 2. The tab
     * titles are applied last, so the tabs show the new names.
     */
    private void refreshTokenList() {
        String[] profileList = loadTokenNames();
        for (int i = 0; i < tokenPagerAdapter.getItemCount(); i = i + 1) {
            tokenPagerAdapter.setFragmentState(i, 0);
            tokenPagerAdapter.setFragmentIcon(i, R.mipmap.add_icon);
            tokenPagerAdapter.setFragmentLabel(i, getString(R.string.start_here));
            tokenPagerAdapter.renameFragment(i, getString(R.string.emptytoken));
        }
        int visibleCount = 0;
        if (profileList == null || profileList.length == 0) {
            profileCount = 0;
        } else {
            if (profileList.length <= OtpConstants.MAX_PROFILES) {
                visibleCount = profileList.length;
            } else {
                visibleCount = OtpConstants.MAX_PROFILES;
            }
            for (int i = 0; i < visibleCount; i = i + 1) {
                tokenPagerAdapter.setFragmentState(i, 1);
                tokenPagerAdapter.setFragmentIcon(i, R.mipmap.token_icon1);
                tokenPagerAdapter.setFragmentLabel(i, getString(R.string.press_here));
                tokenPagerAdapter.renameFragment(i, profileList[i]);
            }
            profileCount = visibleCount;
        }
        tokenPagerAdapter.applyTabTitles();
    }

    private String[] loadTokenNames() {
        return tokenStore.listTokens();
    }

    /**
     * Runs in the background; only a successful lookup is acted on, and failures are ignored.
     */
    private void checkForUpdates() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> onUpdateStateChanged(result));
    }

    /**
     * An available update that allows the flexible type starts the flow; otherwise an update that
     * has already downloaded offers the install at once.
     */
    private void onUpdateStateChanged(com.google.android.play.core.appupdate.AppUpdateInfo result) {
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            startUpdateFlow(result);
        } else if (result.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        }
    }

    /**
     * The flow's result comes back to onActivityResult with UPDATE_REQUEST_CODE.
     */
    private void startUpdateFlow(com.google.android.play.core.appupdate.AppUpdateInfo result) {
        try {
            appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The snackbar stays until Install is tapped, which calls completeFlexibleUpdate.
     */
    private void showUpdateReadySnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content).getRootView(), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> completeFlexibleUpdate(view)).show();
    }

    /**
     * A finished download offers the install. Once installed, the listener is removed because no
     * further states are needed.
     */
    private void onInstallStateChanged(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            unregisterUpdateListener();
        }
    }

    private void completeFlexibleUpdate(View view) {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    private void unregisterUpdateListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Starts an outside request after the request fields are parsed. Create-profile requests open
     * the creation screen if the subop is SUBOP_OFFLINE_PROFILE and the store is not full. OTP and
     * open requests report when there are no profiles; otherwise they set a select state and ask
     * the user to tap a profile, which leads through handleTokenAction to generateOtp.
     */
    private void dispatchOperation(int source) {
        returnMode = source;
        if (opCode == OtpConstants.OP_CREATE_PROFILE) {
            // Only SUBOP_OFFLINE_PROFILE can pass; every other subop falls in the third test and
            // shows the invalid-data message.
            if (subOpCode == OtpConstants.SUBOP_REJECTED_PROFILE || subOpCode == OtpConstants.SUBOP_REJECTED_TOKEN || subOpCode != OtpConstants.SUBOP_OFFLINE_PROFILE) {
                showMessageDialog(LocalizedStrings.localizedString("otptoken"), LocalizedStrings.localizedString("obiinvalidprofiledata"));
                pendingState = OtpConstants.STATE_IDLE;
            } else {
                if (profileCount > OtpConstants.MAX_PROFILES) {
                    showMessageDialog(LocalizedStrings.localizedString("otptoken"), LocalizedStrings.localizedString("profilealreadyconfigured"));
                    if (returnMode == OtpConstants.OPEN_BY_URL) {
                        pendingState = OtpConstants.STATE_IDLE;
                    }
                    return;
                }
                String[] profileList = tokenStore.listTokens();
                // Creation is refused once the store already lists OtpConstants.MAX_PROFILES
                // names.
                if (profileList != null && profileList.length >= OtpConstants.MAX_PROFILES) {
                    showMessageDialog(LocalizedStrings.localizedString("otptoken"), LocalizedStrings.localizedString("profilealreadyconfigured"));
                    if (returnMode == OtpConstants.OPEN_BY_URL) {
                        pendingState = OtpConstants.STATE_IDLE;
                    }
                    return;
                }
                Intent nextIntent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("params", messageParam);
                nextIntent.putExtras(extras);
                nextIntent.setClass(this, CreateOfflineOTPProfile.class);
                awaitingResult = 1;
                refreshLauncher.launch(nextIntent);
            }
        } else if (opCode == OtpConstants.OP_GET_OTP) {
            if (profileCount > OtpConstants.MAX_PROFILES) {
                pendingState = OtpConstants.STATE_SELECT_FOR_OTP;
                Toast.makeText(appContext, LocalizedStrings.localizedString(
                        "obipleaseselectprofile"), Toast.LENGTH_LONG).show();
                return;
            }
            String[] profileList = tokenStore.listTokens();
            // With no profiles, a link request just stays idle, while an intent request is
            // answered at once with status -1 and the screen finishes.
            if (profileList == null || profileList.length <= 0) {
                Toast.makeText(appContext, LocalizedStrings.localizedString("obinoprofiles"), Toast.LENGTH_LONG).show();
                if (returnMode == OtpConstants.OPEN_BY_URL) {
                    pendingState = OtpConstants.STATE_IDLE;
                    return;
                } else if (returnMode == OtpConstants.OPEN_BY_INTENT) {
                    Bundle result2 = new Bundle();
                    result2.putInt("status", -1);
                    result2.putString("return", "No profiles found");
                    Intent nextIntent = new Intent();
                    nextIntent.putExtras(result2);
                    setResult(Activity.RESULT_OK, nextIntent);
                    finish();
                    return;
                }
            }
            pendingState = OtpConstants.STATE_SELECT_FOR_OTP;
            Toast.makeText(appContext, LocalizedStrings.localizedString(
                    "obipleaseselectprofile"), Toast.LENGTH_LONG).show();
        } else if (opCode == OtpConstants.OP_OPEN_PROFILE) {
            if (profileCount > OtpConstants.MAX_PROFILES) {
                pendingState = OtpConstants.STATE_SELECT_FOR_OPEN;
                Toast.makeText(appContext, LocalizedStrings.localizedString(
                        "obipleaseselectprofile"), Toast.LENGTH_LONG).show();
                return;
            }
            String[] profileList = tokenStore.listTokens();
            if (profileList == null || profileList.length <= 0) {
                Toast.makeText(appContext, LocalizedStrings.localizedString("obinoprofiles"), Toast.LENGTH_LONG).show();
                if (returnMode == OtpConstants.OPEN_BY_URL) {
                    pendingState = OtpConstants.STATE_IDLE;
                    return;
                } else if (returnMode == OtpConstants.OPEN_BY_INTENT) {
                    Bundle result2 = new Bundle();
                    result2.putInt("status", -1);
                    result2.putString("return", "Failed to open database");
                    Intent nextIntent = new Intent();
                    nextIntent.putExtras(result2);
                    setResult(Activity.RESULT_OK, nextIntent);
                    finish();
                    return;
                }
            }
            pendingState = OtpConstants.STATE_SELECT_FOR_OPEN;
            Toast.makeText(appContext, LocalizedStrings.localizedString(
                    "obipleaseselectprofile"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the profile with the key recovered by fingerprint. The key is normalized like a typed
     * password and passed to generateOtp, which overwrites it after use.
     */
    private void openProfileWithKey(char[] payload, char[] profileChars, String profileName) {
        char[] normalizedPassword = tokenStore.normalizeText(payload).toCharArray();
        if (normalizedPassword == null || normalizedPassword.length == 0) {
            return;
        }
        Arrays.fill(payload, '0');
        Arrays.fill(profileChars, '0');
        generateOtp(normalizedPassword, profileName);
    }

    /**
     * The value is URL-decoded before parsing, so "%32" gives 2. Empty or non-numeric text gives
     * -1.
     */
    private int decodeIntParam(String value) {
        try {
            return Integer.parseInt(URLDecoder.decode(value, "UTF-8"));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Decodes only text that contains '%'. A value like "a+b" with no '%' keeps its '+', and text
     * that fails to decode is returned unchanged.
     */
    private String decodeUrlParam(String value) {
        if (value.contains("%")) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it requests it with code
     * 1004 and returns false; nothing here reacts to the user's answer.
     */
    private boolean ensurePhoneStatePermission() {
        int permissionStatus = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1004);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * No options menu items are created or handled; the popup from ShowAboutMenu takes their
     * place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Leaving the foreground drops any pending select request.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pendingState = OtpConstants.STATE_IDLE;
    }

    @Override
    protected void onResume() {
        // Reloads the pages whenever the screen comes back, so profiles created or deleted on a
        // child screen appear.
        super.onResume();
        refreshTokenList();
    }

    @Override
    protected void onStop() {
        // Clearing initialized and removing the update listener come before the close check. The
        // app is closed unless a child screen launched through a launcher is still awaited.
        super.onStop();
        initialized = 0;
        unregisterUpdateListener();
        pendingState = OtpConstants.STATE_IDLE;
        if (awaitingResult == 0) {
            closeApplication();
        }
    }

    @Override
    protected void onDestroy() {
        pendingState = OtpConstants.STATE_IDLE;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK and RESULT_CANCELED from the update flow end the check; any other result code
        // starts a new check.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
                return;
            } else {
                checkForUpdates();
            }
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onReset() {
    }
}
