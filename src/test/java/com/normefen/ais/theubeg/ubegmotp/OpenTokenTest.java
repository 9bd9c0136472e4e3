/*
 * Checks opening a token from its list page with its password, wrong-password trials that lock it
 * at the third, the token screen's code, copy and speech, and the change-password dialog. setUp
 * adds a token named "Work" with Flow.PASSWORD and builds the list screen the tests use. open taps
 * a page, answers the password dialog and returns the intent of the token screen the list started,
 * or null if none. form builds that screen and keeps the voice-data check it starts, which the
 * speech test answers later.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import app.localization.LocalizedStrings;

/** Opening a token with its password, and changing that password on its screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenTokenTest {
    private OTPList list;

    @Before
    public void setUp() throws Exception {
        Flow.fresh();
        // This first list screen only creates OTPList.tokenStore for addToken; the one built at
        // the end shows the new token.
        Flow.list();
        Flow.addToken("Work", Flow.RECORD);
        list = Flow.list();
    }

    private String trial(String name, int n) {
        // Fills the trialnum template: %s the token name, %d1 the attempt number, %d2 the limit of
        // 3; for "Work" and 2 it gives the template with "Work", "2" and "3" in those places.
        return LocalizedStrings.localizedString("trialnum").replace("%s", name).replace("%d1", "" + n).replace("%d2", "3");
    }

    /** Taps the page, checks the trial count the dialog shows, and gives the password. */
    private Intent open(int page, int trial, String password) {
        Flow.tapPage(list, page);
        // A trial of 0 skips the count check.
        if (trial > 0) {
            assertEquals(trial(page == 0 ? "Work" : "Home", trial), Flow.message(Flow.dialog()).toString());
        }
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, password);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Null when the password was refused or the token is locked, since then nothing is
        // started.
        return started == null ? null : started.intent;
    }

    private Intent ttsCheck;

    private OTPTokenForm form(Intent intent) {
        OTPTokenForm form = Robolectric.buildActivity(OTPTokenForm.class, intent).setup().get();
        Flow.idle();
        // The token screen starts the text-to-speech voice-data check for a result as soon as it
        // is set up; the intent is kept so its result can be delivered later.
        ttsCheck = shadowOf(form).getNextStartedActivityForResult().intent;
        return form;
    }

    @Test
    public void tokenScreenShowsTheCodeCopiesAndSpeaksIt() {
        OTPTokenForm form = form(open(0, 1, Flow.PASSWORD));
        TextView pin = form.findViewById(R.id.otptokenpin);
        assertEquals("SN-0001", ((TextView) form.findViewById(R.id.otpserialtxt)).getText().toString());
        assertEquals(Flow.codeNow(), pin.getText().toString());
        assertEquals(30, ((ProgressBar) form.findViewById(R.id.timeprogressBar)).getMax());

        // A long click copies the shown code and confirms with a toast.
        pin.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) form.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pin.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(LocalizedStrings.localizedString("otpcopiedtoclipboard"), Flow.toast());

        // Passing the voice-data check makes the form create a TextToSpeech; the test then fires
        // its init listener with SUCCESS itself.
        shadowOf(form).receiveResult(ttsCheck, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        pin.performClick();
        // split("") yields one string per character, so the code is spoken digit by digit:
        // "123456" gives six utterances, "1" to "6".
        assertEquals(Arrays.asList(pin.getText().toString().split("")), shadowOf(speech).getSpokenTextList());
    }

    @Test
    public void wrongPasswordsCountUpAndTheThirdLocksTheToken() {
        // Attempts 1 and 2 show their count and end with "Invalid password"; the third ends with
        // the lock toast instead.
        for (int trial = 1; trial <= 2; trial++) {
            open(0, trial, "Wrong#Pass1");
            assertEquals("Invalid password", Flow.toast());
        }
        open(0, 3, "Wrong#Pass1");
        String locked = LocalizedStrings.localizedString("tokenwillbelocked").replace("%s", "Work");
        assertEquals(locked, Flow.toast());
        // Tapping a locked page only repeats the lock toast, and even the right password starts no
        // token screen.
        Flow.tapPage(list, 0);
        assertEquals(locked, Flow.toast());
        assertEquals(null, open(0, 0, Flow.PASSWORD));
    }

    @Test
    public void eachPageOpensItsOwnToken() throws Exception {
        // The second token differs only in its serial, so serialNumber shows which token each page
        // opened; page 1 goes first so order cannot hide a mix-up.
        Flow.addToken("Home", Flow.RECORD.replace("SN-0001", "SN-0002"));
        list = Flow.list();
        assertEquals("SN-0002", form(open(1, 1, Flow.PASSWORD)).serialNumber);
        assertEquals("SN-0001", form(open(0, 1, Flow.PASSWORD)).serialNumber);
    }

    @Test
    public void pagesOpenTheirTokensAfterTheSystemRecreatesTheList() throws Exception {
        Flow.addToken("Home", Flow.RECORD.replace("SN-0001", "SN-0002"));
        list = Flow.list();
        Flow.showPage(list, 1); // both pages exist, so both are restored
        // recreate tears the list down and rebuilds it from saved state, as the system does; each
        // page must still map to its own token.
        list = Flow.listScreen.recreate().get();
        Flow.idle();
        assertEquals("SN-0002", form(open(1, 1, Flow.PASSWORD)).serialNumber);
        assertEquals("SN-0001", form(open(0, 1, Flow.PASSWORD)).serialNumber);
    }

    private void changePassword(OTPTokenForm form, String... fields) {
        // The tools button shows a pop-up whose change-password entry opens a dialog with old, new
        // and repeated new password fields, in that order.
        form.findViewById(R.id.toolsbutton).performClick();
        PopupWindow menu = shadowOf(Flow.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.changepasswordbtn).performClick();
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, fields);
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatOpensTheToken() {
        OTPTokenForm form = form(open(0, 1, Flow.PASSWORD));
        changePassword(form, Flow.PASSWORD, "New#Pass22", "New#Pass22");
        assertEquals(LocalizedStrings.localizedString("passwordchangesuccess"), Flow.toast());
        // The old password is refused as trial 1, so the new one is accepted on trial 2: the
        // failed attempt counts.
        assertEquals(null, open(0, 1, Flow.PASSWORD));
        assertEquals("Invalid password", Flow.toast());
        assertTrue(open(0, 2, "New#Pass22").getStringExtra("params").contains("SN-0001"));
    }

    @Test
    public void changePasswordChecksEachFieldBeforeSaving() {
        OTPTokenForm form = form(open(0, 1, Flow.PASSWORD));
        // Each refused case shows a new dialog with that case's error, a newline and the
        // pleasefillthefollowing prompt; all cases run on the same open token screen.
        String retry = "\n" + LocalizedStrings.localizedString("pleasefillthefollowing");
        String[][] cases = {
                {"fillfieldsfirst", Flow.PASSWORD, "", ""},
                {"newpasswordmismatch", Flow.PASSWORD, "New#Pass22", "New#Pass23"},
                {"sameoldnewpassword", Flow.PASSWORD, Flow.PASSWORD, Flow.PASSWORD},
                {"weakpassword", Flow.PASSWORD, "newpass22", "newpass22"}};
        for (String[] c : cases) {
            changePassword(form, c[1], c[2], c[3]);
            assertEquals(LocalizedStrings.localizedString(c[0]) + retry, Flow.message(Flow.dialog()).toString());
        }
        // A wrong old password passes the field checks but is refused on saving, with a toast
        // instead of a new dialog.
        changePassword(form, "Wrong#Pass1", "New#Pass22", "New#Pass22");
        assertEquals(LocalizedStrings.localizedString("invalidpassword"), Flow.toast());
        // The original password still opens the token on trial 1, so the refused change did not
        // count as a trial.
        assertTrue(open(0, 1, Flow.PASSWORD).getStringExtra("params").contains("SN-0001"));
    }
}
