/*
 * Drives the list screen's pop-up menu and checks what each entry does: the device-id dialog with
 * its copy and mail buttons, the about screen in two locales, reactivation that deletes the token
 * and schedules a restart, and cancel. Each test starts from a freshly installed app with a list
 * screen built in setUp. The choose helper opens the menu, clicks one entry by id, runs the main
 * looper and requires the menu to be gone. Reactivation ends in System.exit, so setUp installs
 * NoExitSecurityManager and tearDown puts the earlier manager back.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.localization.LocalizedStrings;

/** The list screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The manager in place before the test, restored in tearDown so later tests run without the
     * exit trap.
     */
    private SecurityManager before;
    private OTPList list;

    @Before
    public void setUp() {
        before = System.getSecurityManager();
        // Installed before the list screen exists, so any System.exit reached from the menu throws
        // ExitTrapped instead of ending the test process.
        System.setSecurityManager(new NoExitSecurityManager());
        Flow.fresh();
        // Building the list screen creates OTPList.tokenStore, which the device-id and token calls
        // in the tests depend on.
        list = Flow.list();
    }

    @After
    public void tearDown() {
        System.setSecurityManager(before);
    }

    private PopupWindow openMenu() {
        PopupWindow menu = Flow.openMenu(list);
        // Failing here reports a menu that did not open, instead of a missing view at the later
        // click.
        assertTrue(menu.isShowing());
        return menu;
    }

    private void choose(int button) {
        PopupWindow menu = openMenu();
        menu.getContentView().findViewById(button).performClick();
        Flow.idle();
        // Requires every entry, cancel included, to dismiss the menu once clicked.
        assertFalse(menu.isShowing());
    }

    @Test
    public void deviceIdIsShownInFourGroupsCopiedAndSent() {
        String id = OTPList.tokenStore.deviceId(Flow.app());
        // Cuts after characters 4, 8 and 12, so a 16-character id becomes four groups of four;
        // anything past 12 stays in the last group, and an id under 12 characters makes substring
        // throw.
        String grouped = id.substring(0, 4) + " " + id.substring(4, 8) + " " + id.substring(8, 12) + " " + id.substring(12);
        choose(R.id.deviceidoptbtn);
        AlertDialog dialog = Flow.dialog();
        assertEquals(LocalizedStrings.localizedString("devid"), shadowOf(dialog).getTitle().toString());
        assertEquals(grouped, Flow.message(dialog).toString());
        // The negative button is the copy action: the grouped text, spaces included, must reach
        // the clipboard, followed by the devidcopied toast.
        Flow.answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        ClipboardManager clipboard = (ClipboardManager) Flow.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(grouped, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(LocalizedStrings.localizedString("devidcopied"), Flow.toast());

        // The first answer closed both menu and dialog, so the menu is opened again; the neutral
        // button composes a mail whose body carries the ungrouped id followed by a newline.
        choose(R.id.deviceidoptbtn);
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:otpactivation@issuer.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device ID: " + id + "\n"));
    }

    private InfoForm openAbout() {
        choose(R.id.aboutoptbtn);
        // The about screen is started for a result and only recorded, so the test builds InfoForm
        // itself from that intent.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(InfoForm.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InfoForm.class, started).setup().get();
    }

    private String infoText(InfoForm info) {
        return ((TextView) info.findViewById(R.id.infopnl)).getText().toString();
    }

    @Test
    public void aboutShowsTheTipsAndItsBackButtonClosesIt() {
        InfoForm info = openAbout();
        assertTrue(infoText(info).startsWith("Mobile Token Customer Awareness Tips"));
        info.findViewById(R.id.infobackbutton).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    @Config(qualifiers = "ar")
    public void aboutIsInArabicUnderAnArabicLocale() {
        assertTrue(infoText(openAbout()).startsWith("نصائح لتوعية العملاء"));
    }

    /**
     * The token is added through the store and a new list screen is built, so the confirmation
     * names "Work" in place of %s.
     */
    @Test
    public void reactivateAsksThenDeletesTheTokenAndSchedulesTheRestart() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        list = Flow.list();
        choose(R.id.reacttokenbtn);
        AlertDialog ask = Flow.dialog();
        assertEquals(LocalizedStrings.localizedString("tokenwillbedeleted").replace("%s", "Work"), Flow.message(ask).toString());
        // The positive answer reaches System.exit, whose trap throws ExitTrapped out of the click;
        // reaching fail means no exit happened. The checks after the catch read state left behind
        // before the exit: no tokens and a scheduled alarm.
        try {
            Flow.answer(ask, DialogInterface.BUTTON_POSITIVE);
            fail("System.exit not called");
        } catch (NoExitSecurityManager.ExitTrapped expected) {
        }
        assertEquals("[]", Arrays.toString(OTPList.tokenStore.listTokens()));
        AlarmManager alarms = (AlarmManager) Flow.app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void cancelClosesTheMenu() {
        choose(R.id.opgobuttoncancel);
        // Neither a started screen nor a dialog may follow cancel.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(Flow.dialog());
    }
}
