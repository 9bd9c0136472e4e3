/*
 * Lets tests drive code that calls System.exit: checkExit throws ExitTrapped carrying the status,
 * and both checkPermission overloads return without refusing anything.
 */
package com.normefen.ais.theubeg.ubegmotp;

import java.security.Permission;

/** Turns System.exit into an exception; allows everything else. */
final class NoExitSecurityManager extends SecurityManager {
    /**
     * A SecurityException, so it escapes System.exit unchecked.
     */
    static final class ExitTrapped extends SecurityException {
        ExitTrapped(int status) {
            super("System.exit(" + status + ") trapped");
        }
    }

    @Override
    public void checkExit(int status) {
        throw new ExitTrapped(status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
