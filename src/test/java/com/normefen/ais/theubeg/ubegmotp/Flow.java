package com.normefen.ais.theubeg.ubegmotp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.issuer.IssuerStub;

/**
 * Shared steps of the screen tests: a freshly installed app, the list screen, activation data from
 * the issuer stand-in for the id the app shows, and the user's taps on pages and dialogs.
 */
final class Flow {
    static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    static final String RECORD = "1|1|SN-0001|" + SECRET + "|6|30|0|OCRA-1:HOTP-SHA1-6:QN08|OCRA-1:HOTP-SHA256-8:QA20";
    static final String PASSWORD = "Good#Pass1";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app as just installed: no tokens, nothing cached, READ_PHONE_STATE granted. */
    static void fresh() {
        OTPList.tokenStore = null;
        OTPList.appContext = null;
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static ActivityController<OTPList> listScreen;

    static OTPList list(Intent intent) {
        listScreen = Robolectric.buildActivity(OTPList.class, intent).setup();
        idle();
        return listScreen.get();
    }

    /** The user comes back to the list screen from the screen it started. */
    static void backToList() {
        listScreen.pause().stop().restart().start().resume();
        idle();
    }

    static OTPList list() {
        return list(new Intent(app(), OTPList.class));
    }

    /** The issuer's activation text for this device (needs the list screen's store). */
    static String activation(String record) throws Exception {
        return IssuerStub.activation(OTPList.tokenStore.deviceId(app()), "act-pass", record);
    }

    /** Activates a token as CreateOfflineOTPProfile does: a check pass, then the create pass. */
    static void addToken(String name, String record) throws Exception {
        String data = activation(record);
        StringBuffer out = new StringBuffer();
        OTPList.tokenStore.activate(app(), new char[0], new char[0], "", data, 0, out);
        OTPList.tokenStore.activate(app(), out.toString().toCharArray(), PASSWORD.toCharArray(), name, data, 1, new StringBuffer());
    }

    static String codeNow() {
        return OTPList.tokenStore.buildCode(SECRET, 1, 30, 6, 0, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void showPage(OTPList list, int page) {
        ((ViewPager2) list.findViewById(R.id.tabviewpager)).setCurrentItem(page, false);
        idle();
    }

    static void tapPage(OTPList list, int page) {
        showPage(list, page);
        list.findViewById(page == 0 ? R.id.tokenbutton1 : R.id.tokenbutton2).performClick();
        idle();
    }

    /** OTPList's menu button; returns the menu it shows. */
    static PopupWindow openMenu(OTPList list) {
        list.findViewById(R.id.aboutbutton).performClick();
        idle();
        return shadowOf(app()).getLatestPopupWindow();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static CharSequence message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }

    /** Types the texts into the dialog's fields in order and presses one of its buttons. */
    static void answer(AlertDialog dialog, int button, String... texts) {
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
