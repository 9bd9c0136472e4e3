/*
 * Passes the authenticator flags to BiometricManager.canAuthenticate and returns its status code
 * unchanged.
 */
package app.localization;

import android.hardware.biometrics.BiometricManager;

public final class BiometricChecker {
    public static int canAuthenticate(BiometricManager manager, int authenticators) {
        return manager.canAuthenticate(authenticators);
    }
}
