/*
 * Starts the list screen as other apps and web pages do, by a link or by the OTP action, and
 * checks each answer. op 2 asks for a code (subop 1 time code, 2 challenge in msg, 3 signed msg),
 * op 1 creates a token from activation text, op 3 opens a token with the link's values. pickToken
 * starts the list with the request, expects the select-profile toast, taps the first page and
 * gives the password. confirm then expects a dialog showing the return address before anything
 * goes out, and returned accepts it and gives back the address the list opened.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import app.localization.LocalizedStrings;

/** Other apps and web pages ask for a code, a new token or an open token. */
@RunWith(RobolectricTestRunner.class)
public class OtpRequestTest {
    /**
     * returl is URL-encoded and decodes to the callback address, returlparam names the query key
     * for the code, and others is passed through; with code 123456 the list opens
     * "…/cb?otp=123456&others=order42".
     */
    private static final String RETURN = "&returl=https%3A%2F%2Fshop.example%2Fcb&returlparam=otp&others=order42";

    @Before
    public void setUp() {
        Flow.fresh();
        // Builds a list screen so OTPList.tokenStore exists before tests add tokens through it.
        Flow.list();
    }

    private static Intent link(String query) {
        // Query values arrive in the data URI of a view intent under the aismotp scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("aismotp:///params?" + query));
    }

    /** The app asked by the intent; the user picks the first token and gives its password. */
    private OTPList pickToken(Intent request) {
        OTPList list = Flow.list(request);
        assertEquals(LocalizedStrings.localizedString("obipleaseselectprofile"), Flow.toast());
        Flow.tapPage(list, 0);
        Flow.answer(Flow.dialog(), DialogInterface.BUTTON_POSITIVE, Flow.PASSWORD);
        return list;
    }

    /** The list shows the page's return address, and the user presses the given button. */
    private OTPList confirm(String query, int button) {
        OTPList list = pickToken(link(query + RETURN));
        assertEquals("https://shop.example/cb", Flow.message(Flow.dialog()).toString());
        // peek leaves the intent recorded, so returned can still take it after the answer.
        assertNull(shadowOf(list).peekNextStartedActivity()); // nothing sent before the answer
        Flow.dialog().getButton(button).performClick();
        Flow.idle();
        return list;
    }

    private String returned(String query) {
        OTPList list = confirm(query, DialogInterface.BUTTON_POSITIVE);
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertTrue(list.isFinishing());
        return back.getDataString();
    }

    @Test
    public void plainChallengeAndSignedCodesGoToTheReturnUrl() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        String plain = returned("op=2&subop=1");
        // Subop 1 returns the time code, which codeNow computes from the same secret with
        // 30-second steps and 6 digits.
        assertEquals("https://shop.example/cb?otp=" + Flow.codeNow() + "&others=order42", plain);
        // RFC 6287: OCRA-1:HOTP-SHA1-6:QN08 with the 20-byte test key on question 11111111.
        assertEquals("https://shop.example/cb?otp=243178&others=order42", returned("op=2&subop=2&msg=11111111"));
        // The signed code comes straight from the store with the record's second suite and the
        // decoded message; the suite's HOTP-SHA256-8 part makes it 8 digits long.
        String signed = OTPList.tokenStore.ocraCode(Flow.SECRET, 1, "OCRA-1:HOTP-SHA256-8:QA20", "Pay 100 to Bob", 0);
        assertEquals(8, signed.length());
        assertEquals("https://shop.example/cb?otp=" + signed + "&others=order42", returned("op=2&subop=3&msg=Pay%20100%20to%20Bob"));
    }

    @Test
    public void aRefusedReturnAddressGetsNoCode() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        // Refusing the address sends nothing, and the list still finishes.
        OTPList list = confirm("op=2&subop=1", DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(list.isFinishing());
    }

    @Test
    public void withoutReturnUrlTheCodeGoesToTheClipboard() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        // Without returl no address dialog appears: the code goes to the clipboard, a toast
        // confirms it and the list finishes.
        OTPList list = pickToken(link("op=2&subop=1"));
        ClipboardManager clipboard = (ClipboardManager) Flow.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Flow.codeNow(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(LocalizedStrings.localizedString("otpcopiedtoclipboard"), Flow.toast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void challengeWithoutMessageIsInvalid() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        // Subop 2 without msg is refused with the invaliddata toast and nothing is sent.
        OTPList list = pickToken(link("op=2&subop=2" + RETURN));
        assertEquals(LocalizedStrings.localizedString("invaliddata"), Flow.toast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void withoutTokensTheLinkSaysSo() {
        Flow.list(link("op=2&subop=1" + RETURN));
        assertEquals(LocalizedStrings.localizedString("obinoprofiles"), Flow.toast());
    }

    @Test
    public void theOtpIntentReturnsTheCode() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        // The OTP action carries op and subop as int extras, not a query, and answers with the
        // activity result: RESULT_OK, status 0 and the code under "return". The -9 default tells a
        // missing status apart from a real one.
        Intent request = new Intent("com.normefen.ais.aismotp.OTP").putExtra("op", 2).putExtra("subop", 1);
        OTPList list = pickToken(request);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(0, shadowOf(list).getResultIntent().getIntExtra("status", -9));
        assertEquals(Flow.codeNow(), shadowOf(list).getResultIntent().getStringExtra("return"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void theOtpIntentWithoutTokensAnswersNoProfiles() {
        // With no tokens the OTP action answers status -1, finishes and shows the no-profiles
        // toast.
        OTPList list = Flow.list(new Intent("com.normefen.ais.aismotp.OTP").putExtra("op", 2).putExtra("subop", 1));
        assertEquals(-1, shadowOf(list).getResultIntent().getIntExtra("status", -9));
        assertTrue(list.isFinishing());
        assertEquals(LocalizedStrings.localizedString("obinoprofiles"), Flow.toast());
    }

    @Test
    public void theOtpIntentWithoutExtrasIsCanceled() {
        // Without op and subop the request is canceled with status -1.
        OTPList list = Flow.list(new Intent("com.normefen.ais.aismotp.OTP"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals(-1, shadowOf(list).getResultIntent().getIntExtra("status", -9));
        assertTrue(list.isFinishing());
    }

    @Test
    public void createLinkOpensTheProfileDialogStraightAway() throws Exception {
        String text = Flow.activation(Flow.RECORD);
        // For op 1 the activation text travels URL-encoded in msg; the list starts the create
        // screen at once with the decoded text under "params", with no page tap.
        OTPList list = Flow.list(link("op=1&subop=1&msg=" + URLEncoder.encode(text, "UTF-8")));
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CreateOfflineOTPProfile.class.getName(), started.getComponent().getClassName());
        assertEquals(text, started.getStringExtra("params"));
        Robolectric.buildActivity(CreateOfflineOTPProfile.class, started).setup();
        assertEquals(LocalizedStrings.localizedString("newpasswordforprofile"), Flow.message(Flow.dialog()).toString());
    }

    @Test
    public void createLinkWithBadSubopOrAFullListIsRefused() throws Exception {
        String msg = "&msg=" + URLEncoder.encode(Flow.activation(Flow.RECORD), "UTF-8");
        // Op 1 accepts only subop 1; any other is refused with the invalid-profile dialog.
        Flow.list(link("op=1&subop=2" + msg));
        assertEquals(LocalizedStrings.localizedString("obiinvalidprofiledata"), Flow.message(Flow.dialog()).toString());

        // The two added tokens fill both pages, so a further create link is refused and starts no
        // screen.
        Flow.addToken("Work", Flow.RECORD);
        Flow.addToken("Home", Flow.RECORD);
        OTPList list = Flow.list(link("op=1&subop=1" + msg));
        assertEquals(LocalizedStrings.localizedString("profilealreadyconfigured"), Flow.message(Flow.dialog()).toString());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void openLinkOpensThePickedTokenWithTheLinkParameters() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        // Op 3 starts the token screen for the picked token with the decoded return address, its
        // parameter name, the others value and msg under qrparams; openByIntentMethod 0 marks a
        // link.
        OTPList list = pickToken(link("op=3&subop=1&msg=hello" + RETURN));
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OTPTokenForm.class.getName(), started.getComponent().getClassName());
        assertEquals("Work", started.getStringExtra("profname"));
        assertEquals("https://shop.example/cb", started.getStringExtra("openURLretURL"));
        assertEquals("otp", started.getStringExtra("openURLretURLParams"));
        assertEquals("order42", started.getStringExtra("openURLOthers"));
        assertEquals("hello", started.getStringExtra("qrparams"));
        assertEquals(0, started.getIntExtra("openByIntentMethod", -1));
    }

    @Test
    public void openLinksTokenScreenClosingFinishesTheList() throws Exception {
        Flow.addToken("Work", Flow.RECORD);
        OTPList list = pickToken(link("op=3&subop=1&msg=hello" + RETURN));
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        OTPTokenForm form = Robolectric.buildActivity(OTPTokenForm.class, started).setup().get();
        form.onBackPressed();
        // Results are not passed between screens here, so the token screen's result is handed to
        // the list, which then finishes.
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(list.isFinishing());
    }
}
