package com.normefen.ais.theubeg.ubegmotp;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.concurrent.Executor;

/** Test shadow standing in for the fingerprint sensor: keeps the prompt's request so a test can answer it. */
@Implements(BiometricPrompt.class)
public class CapturingBiometricPrompt {
    static BiometricPrompt.CryptoObject crypto;
    static Executor executor;
    static BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject c, CancellationSignal s, Executor e,
            BiometricPrompt.AuthenticationCallback cb) {
        crypto = c;
        executor = e;
        callback = cb;
    }

    @Resetter
    public static void reset() {
        crypto = null;
        executor = null;
        callback = null;
    }

    /** The user's finger is accepted: the result carries the prompt's own CryptoObject. */
    static void succeed() {
        BiometricPrompt.AuthenticationResult result = new BiometricPrompt.AuthenticationResult(
                crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        answer(cb -> cb.onAuthenticationSucceeded(result));
    }

    /** The user cancels the prompt. */
    static void cancel() {
        answer(cb -> cb.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled"));
    }

    /** The prompt closes with this answer. */
    private static void answer(java.util.function.Consumer<BiometricPrompt.AuthenticationCallback> answer) {
        BiometricPrompt.AuthenticationCallback open = callback;
        if (open == null) {
            throw new AssertionError("no fingerprint prompt is showing");
        }
        callback = null;
        executor.execute(() -> answer.accept(open));
        Flow.idle();
    }
}
