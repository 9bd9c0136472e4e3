/*
 * Tests the list screen's fingerprint features with FakeAndroidKeyStore installed and
 * CapturingBiometricPrompt answering for the sensor. setUp adds one token named Main with
 * Flow.PASSWORD and reopens the list. Enabling stores a seed once the password and the finger are
 * accepted, and a tap then opens the token form without a password. The menu can switch back to a
 * password, which clears the seed. A wrong password, a cancelled prompt or a screen-lock-only
 * device changes nothing, and the last test opens the token through FingerprintDialogFragment and
 * ShadowFingerprintManager instead.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import javax.crypto.Cipher;

import app.device.FakeAndroidKeyStore;
import app.localization.LocalizedStrings;
import app.localization.OtpConstants;

/**
 * The fingerprint features of the list screen, on the key store stand-in; the sensor's part is a
 * test shadow of BiometricPrompt (Robolectric's BiometricManager answers "available").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CapturingBiometricPrompt.class)
public class FingerprintTest {
    private static final String NAME = "Main";
    private static final String NEW_PASSWORD = "Other#Pass2";
    private OTPList list;

    @Before
    public void setUp() throws Exception {
        // Installed before any activity runs, so keys the app creates come from
        // FakeAndroidKeyStore.
        FakeAndroidKeyStore.install();
        Flow.fresh();
        Flow.list();
        Flow.addToken(NAME, Flow.RECORD);
        list = Flow.list(); // opened again with a token, the list offers the fingerprint
    }

    private void menu(int button) {
        // Clicks a button inside the popup that Flow.openMenu shows, then idles so its result is
        // visible.
        Flow.openMenu(list).getContentView().findViewById(button).performClick();
        Flow.idle();
    }

    /** Menu, "Use fingerprint", the token's password, then the finger. */
    private void enableFingerprint() {
        menu(R.id.changefpbtn);
        // A single field this time: the token's current password.
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, Flow.PASSWORD);
        CapturingBiometricPrompt.succeed();
    }

    /**
     * Drains every started intent and keeps the last, so an earlier start is never taken for the
     * token form.
     */
    private Intent lastStarted() {
        Intent intent, last = null;
        while ((intent = shadowOf(list).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    /** Opens the screen the list started (the token form) and reads its code. */
    private String codeShown() {
        // The form is built from the list's intent, read, then paused, stopped and destroyed so it
        // does not stay running.
        ActivityController<OTPTokenForm> form = Robolectric.buildActivity(OTPTokenForm.class, lastStarted()).setup();
        String code = ((TextView) form.get().findViewById(R.id.otptokenpin)).getText().toString();
        form.pause().stop().destroy();
        return code;
    }

    @Test
    public void enableFromTheMenu() {
        enableFingerprint();
        // Success shows the pwdchtofp toast and leaves a non-empty seed for the token.
        assertEquals(list.getString(R.string.pwdchtofp), Flow.toast());
        assertNotEquals("", OTPList.tokenStore.readSeed(NAME));
    }

    /** A phone with a screen lock but no enrolled strong biometric. */
    @Implements(BiometricManager.class)
    public static class ScreenLockOnly {
        @Implementation
        protected int canAuthenticate(int authenticators) {
            // Succeeds only when DEVICE_CREDENTIAL is among the requested authenticators, so a
            // request for strong biometrics alone sees none enrolled.
            return (authenticators & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0
                    ? BiometricManager.BIOMETRIC_SUCCESS : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }
    }

    @Test
    @Config(shadows = {CapturingBiometricPrompt.class, ScreenLockOnly.class})
    public void aScreenLockAloneOffersNoFingerprint() {
        assertNull(Flow.openMenu(list).getContentView().findViewById(R.id.changefpbtn));
    }

    @Test
    public void enableWithAWrongPasswordAsksNoFinger() {
        menu(R.id.changefpbtn);
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, "Wrong#Pass9");
        assertEquals("Invalid password", Flow.toast());
        // A null callback means authenticate was never called; the shadow's @Resetter clears it
        // between tests.
        assertNull(CapturingBiometricPrompt.callback);
        assertEquals("", OTPList.tokenStore.readSeed(NAME));
    }

    @Test
    public void tapOpensTheTokenWithTheFinger() {
        enableFingerprint();
        Flow.tapPage(list, 0);
        CapturingBiometricPrompt.succeed();
        assertFalse(Flow.dialog().isShowing()); // no password asked
        // The form shows the same code that Flow.codeNow() gives for the token.
        assertEquals(Flow.codeNow(), codeShown());
    }

    @Test
    public void backToAPasswordFromTheMenu() {
        enableFingerprint();
        menu(R.id.changefppwdbtn);
        // The finger confirms the switch. The new password is then asked twice, and success clears
        // the seed, so the next tap asks for the password.
        CapturingBiometricPrompt.succeed();
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, NEW_PASSWORD, NEW_PASSWORD);
        assertEquals(LocalizedStrings.localizedString("passwordchangesuccess"), Flow.toast());
        assertEquals("", OTPList.tokenStore.readSeed(NAME));
        Flow.tapPage(list, 0);
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, NEW_PASSWORD);
        assertEquals(Flow.codeNow(), codeShown());
    }

    @Test
    public void aWeakNewPasswordIsAskedAgain() {
        enableFingerprint();
        menu(R.id.changefppwdbtn);
        CapturingBiometricPrompt.succeed();
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, "weak", "weak");
        // The reopened dialog puts the reason before the pleasefillthefollowing prompt.
        assertEquals(LocalizedStrings.localizedString("weakpassword") + "\n"
                + LocalizedStrings.localizedString("pleasefillthefollowing"), Flow.message(Flow.dialog()));
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, NEW_PASSWORD, NEW_PASSWORD);
        assertEquals(LocalizedStrings.localizedString("passwordchangesuccess"), Flow.toast());
    }

    @Test
    public void aCancelledPromptChangesNothing() {
        enableFingerprint();
        String seed = OTPList.tokenStore.readSeed(NAME);
        menu(R.id.changefppwdbtn);
        // Cancelling opens no dialog; the last toast is still the one from enabling, and the seed
        // is unchanged.
        CapturingBiometricPrompt.cancel();
        assertFalse(Flow.dialog().isShowing());
        assertEquals(list.getString(R.string.pwdchtofp), Flow.toast());
        assertEquals(seed, OTPList.tokenStore.readSeed(NAME));
    }

    @Test
    public void fingerprintDialogOpensTheToken() {
        enableFingerprint();
        // The tap readies the decrypting cipher; a device without BiometricPrompt hands it to the dialog.
        Flow.tapPage(list, 0);
        // Given the cipher the tap prepared, wrapped in FingerprintManager.CryptoObject, plus the
        // stored seed and the token name.
        FingerprintDialogFragment dialog = FingerprintDialogFragment.newInstance();
        dialog.setAuthParams(Cipher.DECRYPT_MODE, new FingerprintManager.CryptoObject(CapturingBiometricPrompt.crypto.getCipher()),
                OTPList.tokenStore.readSeed(NAME).toCharArray(), NAME.toCharArray(), NAME);
        dialog.show(list.getSupportFragmentManager(), OtpConstants.dialogName);
        Flow.idle();
        ((ShadowFingerprintManager) Shadow.extract(list.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the success animation
        // After the one-second idle the dialog has removed itself, and the form shows the current
        // code.
        assertFalse(dialog.isAdded());
        assertEquals(Flow.codeNow(), codeShown());
    }
}
