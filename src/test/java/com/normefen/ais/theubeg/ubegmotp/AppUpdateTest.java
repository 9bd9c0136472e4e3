/*
 * Checks OTPList's update check at startup. With a flexible update available, the confirmation
 * dialog shows as soon as the list opens. Accepting, then starting and completing the download,
 * leads to a snackbar whose action starts the install. With no update nothing appears, and without
 * the shadowed factory the check fails while the list still opens normally. A new
 * FakeAppUpdateManager is made for each test and handed to the shadow through a static field.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * OTPList's update check. The Play Store's part is the app-update library's own
 * FakeAppUpdateManager, handed to the app by a test shadow of AppUpdateManagerFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private FakeAppUpdateManager store;

    @Before
    public void setUp() {
        Flow.fresh();
        store = new FakeAppUpdateManager(Flow.app());
        // Set before Flow.list() opens the activity, because the confirmation dialog is already
        // visible right after the list opens.
        ShadowAppUpdateManagerFactory.instance = store;
    }

    /**
     * Searching from the decor view finds the snackbar wherever it attached; null means none is
     * shown.
     */
    private static View snackbar(OTPList list, int id) {
        return list.getWindow().getDecorView().findViewById(id);
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void aFlexibleUpdateDownloadsAndInstalls() {
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        OTPList list = Flow.list();
        assertTrue(store.isConfirmationDialogVisible());
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        // Lets the app react to the completed download before the snackbar is looked up.
        Flow.idle();
        TextView text = (TextView) snackbar(list, com.google.android.material.R.id.snackbar_text);
        assertEquals("New app is ready!", text.getText().toString());
        // The action asks the manager to complete the update, which FakeAppUpdateManager shows as
        // its install splash screen.
        snackbar(list, com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void noUpdateShowsNothing() {
        store.setUpdateNotAvailable();
        OTPList list = Flow.list();
        assertFalse(store.isConfirmationDialogVisible());
        assertNull(snackbar(list, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void withoutThePlayStoreTheCheckFailsQuietly() {
        OTPList list = Flow.list();
        assertFalse(list.isFinishing());
        assertNull(snackbar(list, com.google.android.material.R.id.snackbar_text));
        assertEquals(list.getString(R.string.start_here),
                ((TextView) list.findViewById(R.id.tokenbuttonlabel1)).getText().toString());
    }
}
