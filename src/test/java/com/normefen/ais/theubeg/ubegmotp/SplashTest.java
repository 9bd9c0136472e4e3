/*
 * Launches Splash under Robolectric and follows it through the READ_PHONE_STATE request to the
 * OTPList it starts once the grant arrives. It then shows each of OTPList's two pages and checks
 * that both offer only the add button. The static OTPList.tokenStore is cleared first, since the
 * test expects no token on either page.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start, through Splash and the READ_PHONE_STATE grant. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashWaitsForTheGrantThenOpensTwoEmptyPages() {
        OTPList.tokenStore = null;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs all work posted to the main looper within 3 s of simulated time; by then the
        // permission request must have been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action, so this
        // call takes that entry off the queue. The next call then proves nothing else, OTPList
        // included, was started before the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The grant goes on the application's shadow before the callback, so any permission check
        // made inside it sees READ_PHONE_STATE granted; the 0 below is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(1004, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OTPList.class.getName(), next.getComponent().getClassName());

        OTPList list = Flow.list(next);
        TabLayout tabs = list.findViewById(R.id.tablayouthead);
        assertEquals(2, tabs.getTabCount());
        for (int page = 0; page < 2; page++) {
            Flow.showPage(list, page);
            assertEquals(list.getString(R.string.emptytoken), tabs.getTabAt(page).getText().toString());
            TextView label = list.findViewById(page == 0 ? R.id.tokenbuttonlabel1 : R.id.tokenbuttonlabel2);
            assertEquals(list.getString(R.string.start_here), label.getText().toString());
            ImageView icon = list.findViewById(page == 0 ? R.id.tokenbutton1 : R.id.tokenbutton2);
            assertEquals(R.mipmap.add_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
