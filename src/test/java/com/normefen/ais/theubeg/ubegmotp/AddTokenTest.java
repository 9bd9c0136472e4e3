/*
 * Drives adding a token through the UI under Robolectric. A tap on the first page of OTPList must
 * start CreateOfflineOTPProfile for a result, and that activity is built from the captured intent.
 * Text is then typed into its field and submitted. Good data leads to a profile dialog (name,
 * password, repeat) and then a "profile created" dialog. A bad password reopens the profile dialog
 * with the reason in front, and bad data shows a toast and no dialog.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import app.localization.LocalizedStrings;

/** Adding a token by hand, from a tap on an empty page. */
@RunWith(RobolectricTestRunner.class)
public class AddTokenTest {
    private OTPList list;
    private CreateOfflineOTPProfile create;

    @Before
    public void setUp() {
        Flow.fresh();
        list = Flow.list();
    }

    /**
     * The intent is read back from the list instead of being built here, so the form gets exactly
     * what the list put in it, and the target class is checked too.
     */
    private void openCreate() {
        Flow.tapPage(list, 0);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CreateOfflineOTPProfile.class.getName(), started.getComponent().getClassName());
        create = Robolectric.buildActivity(CreateOfflineOTPProfile.class, started).setup().get();
    }

    private void submit(String text) {
        ((EditText) create.findViewById(R.id.offlinetxt)).setText(text);
        // Calls the submit handler directly with a null view, and Flow.idle() runs before any
        // dialog or toast is read.
        create.getOfflineProfile(null);
        Flow.idle();
    }

    @Test
    public void pastedTextMakesATokenThatTheListShows() throws Exception {
        openCreate();
        submit("aismotp:///params?op=1&subop=1&msg=" + URLEncoder.encode(Flow.activation(Flow.RECORD), "UTF-8"));
        AlertDialog profile = Flow.dialog();
        assertEquals(LocalizedStrings.localizedString("newpasswordforprofile"), Flow.message(profile).toString());
        // Positive button with the name, the password and its repeat; the same PASSWORD twice
        // passes every check.
        Flow.answer(profile, DialogInterface.BUTTON_POSITIVE, "Work", Flow.PASSWORD, Flow.PASSWORD);
        AlertDialog done = Flow.dialog();
        assertEquals(LocalizedStrings.localizedString("profilecreated"), Flow.message(done).toString());
        // Dismissing the "created" dialog must finish the form activity.
        Flow.answer(done, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(create.isFinishing());

        Flow.backToList();
        TabLayout tabs = list.findViewById(R.id.tablayouthead);
        assertEquals("Work", tabs.getTabAt(0).getText().toString());
        // Back on the list, the first tab carries the profile name, and page 1 shows the
        // press_here label and token_icon1 instead of the empty-page prompt.
        assertEquals(list.getString(R.string.press_here), ((TextView) list.findViewById(R.id.tokenbuttonlabel1)).getText().toString());
        assertEquals(R.mipmap.token_icon1, shadowOf(((ImageView) list.findViewById(R.id.tokenbutton1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profileDialogReopensWithTheReasonUntilThePasswordIsGood() throws Exception {
        openCreate();
        submit(Flow.activation(Flow.RECORD));
        // Each reopened dialog shows the reason, a newline, then the usual prompt.
        String retry = "\n" + LocalizedStrings.localizedString("newpasswordforprofile");
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, "Work", "", "");
        assertEquals(LocalizedStrings.localizedString("emptypassword") + retry, Flow.message(Flow.dialog()).toString());
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, "Work", Flow.PASSWORD, "Other#Pass1");
        assertEquals(LocalizedStrings.localizedString("newpasswordmismatch") + retry, Flow.message(Flow.dialog()).toString());
        // Checks run in order: empty, mismatched, then matching but weak.
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, "Work", "password", "password");
        assertEquals(LocalizedStrings.localizedString("weakpassword") + retry, Flow.message(Flow.dialog()).toString());
        // Nothing is stored while the password fails; the first accepted answer stores the profile
        // under its name.
        assertEquals(0, OTPList.tokenStore.listTokens().length);
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, "Work", Flow.PASSWORD, Flow.PASSWORD);
        assertEquals("Work", OTPList.tokenStore.listTokens()[0]);
    }

    @Test
    public void badDataShowsItsToastAndNoDialog() throws Exception {
        openCreate();
        // Five bad inputs, each replacing the previous toast: empty text, data issued for a fixed
        // id instead of this device's, valid data with its last 8 characters overwritten, a first
        // character changed to 2, and plain text.
        submit("");
        assertEquals(LocalizedStrings.localizedString("fillfieldsfirst"), Flow.toast());
        submit(app.issuer.IssuerStub.activation("0123456789ABCDEF", "act-pass", Flow.RECORD));
        assertEquals(LocalizedStrings.localizedString("cannotinstalltokenondevice"), Flow.toast());
        String good = Flow.activation(Flow.RECORD);
        submit(good.substring(0, good.length() - 8) + "AAAAAAAA");
        assertEquals(LocalizedStrings.localizedString("failedtodecryptdata"), Flow.toast());
        submit("2" + good.substring(1));
        assertEquals(LocalizedStrings.localizedString("invalidactivationmethod"), Flow.toast());
        submit("not activation data");
        assertEquals(LocalizedStrings.localizedString("invaliddata"), Flow.toast());
        // None of the submissions left a dialog open.
        assertEquals(null, Flow.dialog());
    }
}
