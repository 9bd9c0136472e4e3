/*
 * Checks when OTPList and OTPTokenForm go away: Back on the list starts FAct with a cleared task,
 * and the token screen finishes on its third code change. While a password dialog is open the
 * screen stays, and then one change after the dialog closes is enough. Each test starts from
 * Flow.fresh() and a new list.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.localization.LocalizedStrings;

/** Back on the list closes the app; the token screen closes itself after three code changes. */
@RunWith(RobolectricTestRunner.class)
public class TokenScreenClosingTest {
    private OTPList list;
    /**
     * Kept so leavingTheAppAfterATokenScreenClosesIt can hand the form's result back to the list
     * under the same request.
     */
    private Intent tokenRequest;

    @Before
    public void setUp() {
        Flow.fresh();
        list = Flow.list();
    }

    @Test
    public void backOnTheListClosesTheApp() {
        list.onBackPressed();
        Intent started = shadowOf(Flow.app()).getNextStartedActivity();
        assertEquals(FAct.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private OTPTokenForm openToken() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        list = Flow.list();
        Flow.tapPage(list, 0);
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, Flow.PASSWORD);
        tokenRequest = shadowOf(list).getNextStartedActivityForResult().intent;
        OTPTokenForm form = Robolectric.buildActivity(OTPTokenForm.class, tokenRequest).setup().get();
        // The app's timer ticks by the wall clock; one at :00 or :30 during setup counts a change,
        // so the count restarts here (refreshOtp(0)) and only the ticks below are delivered.
        form.refreshOtp(0);
        return form;
    }

    /** The timer's tick at a 30 s boundary, delivered at once. */
    private static void codeChanges(OTPTokenForm form) {
        // The handler is called directly on this thread, without running the looper, so the tick
        // takes effect before the next line.
        Message tick = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("seconds", 0);
        tick.setData(data);
        form.handler.handleMessage(tick);
    }

    @Test
    public void tokenScreenClosesAtTheThirdCodeChange() throws Exception {
        OTPTokenForm form = openToken();
        codeChanges(form);
        codeChanges(form);
        assertFalse(form.isFinishing());
        codeChanges(form);
        // Two changes leave the form open and the third finishes it, counted from the reset in
        // openToken.
        assertTrue(form.isFinishing());
    }

    private static void openChangePassword(OTPTokenForm form) {
        form.findViewById(R.id.toolsbutton).performClick();
        // The tools button shows a popup window, so the password button is looked up in that
        // popup's content view, not in the form.
        shadowOf(Flow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.changepasswordbtn).performClick();
        Flow.idle();
    }

    @Test
    public void tokenScreenStaysWhileTheChangePasswordDialogIsOpen() throws Exception {
        OTPTokenForm form = openToken();
        openChangePassword(form);
        for (int i = 0; i < 3; i++) {
            codeChanges(form);
        }
        // Three changes with the dialog open don't finish the form, but one change after Cancel
        // does.
        assertFalse(form.isFinishing());
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_NEGATIVE);
        codeChanges(form);
        assertTrue(form.isFinishing());
    }

    @Test
    public void tokenScreenStaysWhileTheRetryDialogIsOpen() throws Exception {
        OTPTokenForm form = openToken();
        openChangePassword(form);
        // The last two texts differ, and the test expects the mismatch message in a dialog that
        // stays open.
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, Flow.PASSWORD, "New#Pass12", "Other#Pass3");
        for (int i = 0; i < 3; i++) {
            codeChanges(form);
        }
        assertFalse(form.isFinishing());
        assertTrue(Flow.dialog().isShowing());
        assertTrue(Flow.message(Flow.dialog()).toString().startsWith(LocalizedStrings.localizedString("newpasswordmismatch")));
        Flow.dialog().cancel(); // Back
        // Runs pending main-looper work so the dialog's cancel has taken effect before the next
        // tick.
        Flow.idle();
        codeChanges(form);
        assertTrue(form.isFinishing());
    }

    @Test
    public void leavingTheAppAfterATokenScreenClosesIt() throws Exception {
        OTPTokenForm form = openToken();
        form.onBackPressed();
        // Delivers the form's result to the list as the system would after Back. The
        // started-activity queue is then emptied, so only what stopping the list starts is
        // checked.
        shadowOf(list).receiveResult(tokenRequest, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Flow.app()).clearNextStartedActivities();
        Flow.listScreen.pause().stop();
        assertEquals(FAct.class.getName(), shadowOf(Flow.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
