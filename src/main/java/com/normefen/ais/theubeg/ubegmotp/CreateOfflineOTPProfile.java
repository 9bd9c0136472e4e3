/*
 * Turns offline activation data into a stored OTP profile. The data can come from a QR scan, from
 * typed text or from the "params" extra the screen was started with. Every route goes through
 * processScannedData, which runs a mode 0 activate check and, on success, opens the profile dialog
 * with the returned encryption password as a char array. The dialog's OK button hands the typed
 * name and passwords to createProfile, which either reopens the dialog with a reason or runs the
 * mode 1 activate and reports its code. The three dialog input fields are replaced with new ones
 * on each dialog, and deviceId, read in onCreate, must be non-empty for both the scan route and
 * the typed route.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.net.URLDecoder;
import java.util.Arrays;

import app.localization.DatabaseBridge;
import app.localization.LocalizedStrings;
import app.localization.PasswordStrength;

public class CreateOfflineOTPProfile extends AppCompatActivity {
    private EditText profileNameInput;
    private EditText offlineInput;
    private EditText passwordInput, confirmPasswordInput;
    private DatabaseBridge otpEngine;
    /**
     * Stays empty until onCreate reads it from the engine; startQrScan and getOfflineProfile stop
     * with a "fill fields" toast while it is empty.
     */
    private String deviceId="";
    /**
     * Passed with the camera permission request and matched again in onRequestPermissionsResult,
     * so the scan resumes only for this request.
     */
    private final int cameraRequestCode = 1004;
    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed, before it starts, as the result API requires. The callback reads the scanner's
     * text from the "result" extra.
     */
    ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Starts empty, so an OK result without a data intent is reported as a failed
                    // read.
                    String qrData = "";
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            qrData = intent.getStringExtra("result");
                        }

                        if (qrData.equals("")) {
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtoreadqr"), Toast.LENGTH_LONG).show();
                        } else {
                            // Puts the scanned text in the input field so it is visible there,
                            // then runs the same check as the typed route.
                            offlineInput.setText(qrData);
                            processScannedData(qrData);
                        }
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("requestcanceled"), Toast.LENGTH_LONG).show();
                    }
                }
    });

    /**
     * Null or empty passwords, a mismatch, or a score under 3 reopens the dialog. Every path fills
     * both password arrays with '0'. encPassword is kept for those retries and wiped only after
     * activate runs.
     */
    private void createProfile(char[] newPassword, char[] confirmPassword, String profileName, String data, final char[] encPassword) {
        if(newPassword != null && confirmPassword != null && newPassword.length != 0 && confirmPassword.length != 0) {
            if(!Arrays.equals(newPassword,confirmPassword)) {
                Arrays.fill(newPassword, '0');
                Arrays.fill(confirmPassword, '0');
                showProfileDialog(LocalizedStrings.localizedString("newpasswordmismatch")+"\n"+LocalizedStrings.localizedString("newpasswordforprofile"), profileName, data, encPassword);
            } else {
                // Check password strength
                if(PasswordStrength.scorePassword(newPassword)<3) {
                    Arrays.fill(newPassword, '0');
                    Arrays.fill(confirmPassword, '0');
                    showProfileDialog(LocalizedStrings.localizedString("weakpassword")+"\n"+LocalizedStrings.localizedString("newpasswordforprofile"), profileName, data, encPassword);
                } else {
                    StringBuffer passwordOut=new StringBuffer();
                    // The mode 1 call gets the encryption password kept from the mode 0 pass,
                    // together with the new profile password. passwordOut is not read afterwards.
                    int returnCode = otpEngine.activate(getApplicationContext(), encPassword, newPassword, profileName, data, 1, passwordOut);
                    // All three arrays are wiped whatever the result, so every failure code below
                    // ends the flow with a toast and does not reopen the dialog.
                    Arrays.fill(newPassword, '0');
                    Arrays.fill(confirmPassword, '0');
                    Arrays.fill(encPassword, '0');
                    switch (returnCode) {
                        // Both codes mean the profile was created; code 1 adds the "notsafe" line
                        // to the same message.
                        case 0:case 1:
                            String alertmsg;
                            if(returnCode == 0) {
                                alertmsg = LocalizedStrings.localizedString("profilecreated");
                            }
                            else {
                                alertmsg = LocalizedStrings.localizedString("profilecreated")+"\n"+LocalizedStrings.localizedString("notsafe");
                            }
                            AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this);
                            dialogBuilder1.setTitle(LocalizedStrings.localizedString("otpprofile")).setMessage(alertmsg).setIcon(android.R.drawable.ic_dialog_info);
                            dialogBuilder1.setNegativeButton(LocalizedStrings.localizedString("ok"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The OK button closes the whole screen; the caller still gets
                                    // the RESULT_OK set in onCreate.
                                    finish();
                                }
                            });
                            AlertDialog alertDialog1 = dialogBuilder1.create();
                            alertDialog1.show();
                            break;
                        // Codes that share a message are grouped, for example -4 and -12 both show
                        // "invaliddata", as do -8, -9 and -10. A code not listed here shows
                        // nothing.
                        case -1:case -2:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtogetencryptionpassword"), Toast.LENGTH_LONG).show();
                            break;
                        case -3:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtodecryptdata"), Toast.LENGTH_LONG).show();
                            break;
                        case -4:case -12:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("invaliddata"), Toast.LENGTH_LONG).show();
                            break;
                        case -5:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("invalidactivationmethod"), Toast.LENGTH_LONG).show();
                            break;
                        case -6:case -7:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("cannotinstalltokenondevice"), Toast.LENGTH_LONG).show();
                            break;
                        case -9:case -8:case -10:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("invaliddata"), Toast.LENGTH_LONG).show();
                            break;
                        case -11:
                            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtosaveprofile"), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        } else {
            // Only non-empty arrays need wiping. encPassword is left intact because the dialog is
            // shown again and needs it for the next try.
            if(newPassword != null && newPassword.length>0) {Arrays.fill(newPassword, '0');}
            if(confirmPassword != null && confirmPassword.length>0) {Arrays.fill(confirmPassword, '0');}
            showProfileDialog(LocalizedStrings.localizedString("emptypassword")+"\n"+LocalizedStrings.localizedString("newpasswordforprofile"), profileName, data, encPassword);
        }
    }


    private String readDeviceId() {
        return otpEngine.deviceId(getApplicationContext());
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for it and
     * returns false, and the scan is restarted from onRequestPermissionsResult once it is granted.
     */
    private boolean hasCameraPermission() {
        if(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED)
            return true;

        String[] permissions = {android.Manifest.permission.CAMERA};
        requestPermissions(permissions,cameraRequestCode);
        return false;
    }


    private void startQrScan() {
        // The permission is checked before the device id, so the camera prompt can appear even
        // when the scan then stops on an empty deviceId.
        if(!hasCameraPermission()) return;

        if(deviceId.length()==0) {
            Toast.makeText(getApplicationContext(),LocalizedStrings.localizedString("fillfieldsfirst"),Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, QRScanner.class);
        scanLauncher.launch(intent);
    }

    private void processScannedData(String qrData) {
        if (qrData.equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtoreadqr"), Toast.LENGTH_LONG).show();
        } else {
            StringBuffer passwordOut=new StringBuffer();
            // The first pass uses mode 0 with empty passwords and name. On success passwordOut holds
            // the value that later goes to the mode 1 call as encPassword.
            int returnCode = otpEngine.activate(getApplicationContext(), "".toCharArray(), "".toCharArray(), "", qrData, 0, passwordOut);
            switch (returnCode) {
                case 0:case 1:
                    if(returnCode==1) {
                        Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("notsafe"), Toast.LENGTH_LONG).show();
                    }
                    // Copies the returned password into a char array that the dialogs and
                    // createProfile can wipe later. The buffer is then overwritten with the same
                    // number of '0' characters, e.g. a 12-character password becomes twelve '0's.
                    char[] encPassword = passwordOut.toString().toCharArray();
                    char[] zeros = new char[passwordOut.length()];
                    Arrays.fill(zeros, '0');
                    passwordOut.replace(0, passwordOut.length(), new String(zeros));
                    // The profile name starts empty; createProfile passes the typed name back in
                    // when it reopens the dialog.
                    showProfileDialog(LocalizedStrings.localizedString("newpasswordforprofile"), "", qrData, encPassword);
                    break;
                // Only the mode 0 outcomes are mapped here. Any other code leaves the screen
                // without a message.
                case -1:case -2:
                    Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtogetencryptionpassword"), Toast.LENGTH_LONG).show();
                    break;
                case -3:
                    Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtodecryptdata"), Toast.LENGTH_LONG).show();
                    break;
                case -4:case -12:
                    Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("invaliddata"), Toast.LENGTH_LONG).show();
                    break;
                case -5:
                    Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("invalidactivationmethod"), Toast.LENGTH_LONG).show();
                    break;
                case -6:case -7:
                    Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("cannotinstalltokenondevice"), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }


    public void goBack() {
        finish();
    }


    /*
    * Reads offline OTP data from the input field and shows a dialog to get the user password
    * */
    public void getOfflineProfile(View v) {
        // check device id
        if(deviceId.length()==0 || offlineInput.getText().toString().length()==0) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("fillfieldsfirst"), Toast.LENGTH_LONG).show();
            return;
        }

        String scannedQR = offlineInput.getText().toString();
        String urldata;
        // Keeps only the text after "&msg=", skipping its 5 characters. For example,
        // "a=1&msg=0.AB%2B.CD" becomes "0.AB%2B.CD". Input without the marker is used as it is.
        int idx = scannedQR.indexOf("&msg=");
        if(idx >= 0) {
            urldata = scannedQR.substring(idx+5);
        } else urldata = scannedQR;
        // Decoding runs only when a '%' is present, because URLDecoder would also turn every '+'
        // into a space. In the example above, the text becomes "0.AB+.CD".
        if(urldata.contains("%"))
            try {
                urldata = URLDecoder.decode(urldata, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Writes the cleaned text back into the field, which is then read again as the input for
        // the check.
        offlineInput.setText(urldata);

        processScannedData(offlineInput.getText().toString());
    }

    public void showProfileDialog(String alertmsg, String profileName, String data, final char[] encPassword) {
        // Each call builds new input views and stores them in the shared fields, and the OK
        // listener reads them from there. Only the dialog that was shown last is ever read.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this);
        dialogBuilder1.setTitle(LocalizedStrings.localizedString("otpprofile")).setMessage(alertmsg).setIcon(android.R.drawable.ic_dialog_info);

        // The same params object is reused and set to the same 20-pixel margins before each view
        // is added, so all three views get equal spacing.
        lparams.setMargins(20,20,20,20);
        profileNameInput = new EditText(this);
        profileNameInput.setHint(LocalizedStrings.localizedString("newprofilename"));
        profileNameInput.setBackgroundResource(R.drawable.edittext_modified_states);
        // The name is cut to 10 characters and each password to 20, and the length filter replaces
        // any filters the view already had.
        limitLength(profileNameInput,10);
        // On a retry the name entered before is shown again, so only the passwords have to be
        // re-typed.
        profileNameInput.setText(profileName);
        layout.addView(profileNameInput, lparams);
        lparams.setMargins(20,20,20,20);
        passwordInput = new EditText(this);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setHint(LocalizedStrings.localizedString("newpassword"));
        passwordInput.setBackgroundResource(R.drawable.edittext_modified_states);
        limitLength(passwordInput,20);
        layout.addView(passwordInput, lparams);
        lparams.setMargins(20,20,20,20);
        confirmPasswordInput = new EditText(this);
        confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordInput.setHint(LocalizedStrings.localizedString("newpassword"));
        confirmPasswordInput.setBackgroundResource(R.drawable.edittext_modified_states);
        limitLength(confirmPasswordInput,20);
        layout.addView(confirmPasswordInput, lparams);
        dialogBuilder1.setView(layout);
        dialogBuilder1.setPositiveButton(LocalizedStrings.localizedString("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String profileName = profileNameInput.getText().toString();
                char[] newPassword = passwordInput.getText().toString().toCharArray();
                char[] confirmPassword = confirmPasswordInput.getText().toString().toCharArray();
                // The dialog is dismissed first because createProfile may open a new one.
                dialog.dismiss();
                createProfile(newPassword, confirmPassword, profileName, data, encPassword);
            }});
        dialogBuilder1.setNegativeButton(LocalizedStrings.localizedString("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Cancel wipes the encryption password, so after this the activation has to start
                // again from the data.
                Arrays.fill(encPassword, '0');
            }
        });
        AlertDialog alertDialog1 = dialogBuilder1.create();
        alertDialog1.show();
    }


    public void limitLength(EditText t, int maxLength){
        // Sets a single LengthFilter, replacing whatever filter array the view had.
        t.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_offline_otpprofile);
        // OTPList waits for RESULT_OK however this screen closes.
        setResult(RESULT_OK);

        Button backbutton = findViewById(R.id.offlineprofilebutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        offlineInput =  findViewById(R.id.offlinetxt);
        // The engine comes from a static in OTPList and has to be in place before readDeviceId
        // below uses it.
        otpEngine = OTPList.tokenStore;

        // read device ID during initialization
        deviceId = readDeviceId();

        // read received intent
        Bundle extras = getIntent().getExtras();
        // Without extras the screen waits for a scan or typed data. Extras without a usable
        // "params" value show "invaliddata".
        if (extras != null) {
            String qrData = extras.getString("params");
            if (qrData != null && !qrData.equalsIgnoreCase("")) {
                processScannedData(qrData);
            } else {
                Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("invaliddata"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults; when it is granted,
        // startQrScan now passes its permission check and opens the scanner.
        if (requestCode == cameraRequestCode) {
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED)
                startQrScan();
        }
    }

    /**
     * The View argument is not used; the call only starts the scan flow.
     */
    public void scanOfflineQRCode(View v) {
        startQrScan();
    }
}
