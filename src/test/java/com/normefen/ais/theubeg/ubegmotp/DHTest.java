/*
 * Exercises DatabaseBridge the way the app calls it. Code generation is checked first: buildCode
 * in counter and time modes, and ocraCode for challenge-response suites, against fixed expected
 * vectors. Then comes the profile lifecycle: checking and creating from activation data, listing,
 * opening with a password, counting failed tries and locking, password change, the fingerprint
 * seed, deletion and the device id. Activation data comes from IssuerStub for this device's id
 * with the activation password act-pass. Results come back as integer statuses or as a string
 * array whose first element is the status.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.issuer.IssuerStub;
import app.localization.DatabaseBridge;

/**
 * DH through DatabaseBridge, as the app calls it, with activation data made by IssuerStub for this
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class DHTest {
    // The RFC test keys "1234567890..." of 20, 32 and 64 bytes, in Base32.
    private static final String KEY20 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * Padded with '=' to a multiple of eight characters, so the Base32 parser must accept padding.
     */
    private static final String KEY32 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA====";
    private static final String KEY64 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
            + "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNA=";
    /**
     * A pipe-separated record; openProfile returns it unchanged as the second element after a
     * successful open.
     */
    private static final String RECORD = "1|0|SN1|" + KEY20 + "|6|30|0|OCRA-1:HOTP-SHA1-6:QN08|";
    private static final String PASS = "Str0ng!pass";

    private Context context;
    private DatabaseBridge bridge;
    private String deviceId;
    private String data;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        bridge = new DatabaseBridge(context);
        deviceId = bridge.deviceId(context);
        data = IssuerStub.activation(deviceId, "act-pass", RECORD);
    }

    /**
     * Mode 0 only checks the data: both passwords and the name are empty, and the buffer receives
     * the activation password.
     */
    private int check(String text) {
        return bridge.activate(context, new char[0], new char[0], "", text, 0, new StringBuffer());
    }

    /**
     * Mode 1 creates the profile: the first password must match the activation password, and the
     * second becomes the profile's own.
     */
    private int create(String encPassword, String password, String name, String text) {
        return bridge.activate(context, encPassword.toCharArray(), password.toCharArray(), name, text, 1, new StringBuffer());
    }

    /**
     * Returns {"0", record} on success, or a single negative status.
     */
    private String[] open(String name, String password) {
        return bridge.openProfile(context, password.toCharArray(), name);
    }

    @Test
    public void hotpMatchesRfc4226() {
        String[] expected = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        for (int counter = 0; counter < expected.length; counter++) {
            // Arguments as used here: key, mode 0 for counter, period 30, 6 digits, algorithm 0,
            // then the counter 0 to 9.
            assertEquals(expected[counter], bridge.buildCode(KEY20, 0, 30, 6, 0, counter));
        }
        // Base32 is case-insensitive.
        assertEquals("755224", bridge.buildCode(KEY20.toLowerCase(), 0, 30, 6, 0, 0));
    }

    @Test
    public void totpMatchesRfc6238AndTheCounterAtThisMoment() {
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[][] expected = {{"94287082", "46119246", "90693936"}, {"07081804", "68084774", "25091201"},
                {"14050471", "67062674", "99943326"}, {"89005924", "91819424", "93441116"},
                {"69279037", "90698825", "38618901"}, {"65353130", "77737706", "47863826"}};
        String[] keys = {KEY20, KEY32, KEY64};
        for (int t = 0; t < times.length; t++) {
            for (int algorithm = 0; algorithm < 3; algorithm++) {
                // Algorithms 0, 1 and 2 take the 20-, 32- and 64-byte keys, and the counter is
                // seconds divided by 30, e.g. 59/30 = 1 and 1111111109/30 = 37037036; even
                // 20000000000/30 = 666666666 fits an int.
                assertEquals(expected[t][algorithm], bridge.buildCode(keys[algorithm], 0, 30, 8, algorithm, (int) (times[t] / 30)));
            }
        }
        long before, after;
        String timeBased, counterBased;
        // In time mode the last argument is added to the current 30-second step, so offset 1 must
        // equal counter mode at step + 1. The loop repeats if a step boundary falls between the
        // two calls, since that would make them differ.
        do {
            before = System.currentTimeMillis() / 1000 / 30;
            timeBased = bridge.buildCode(KEY20, 1, 30, 8, 0, 1);
            counterBased = bridge.buildCode(KEY20, 0, 30, 8, 0, (int) before + 1);
            after = System.currentTimeMillis() / 1000 / 30;
        } while (before != after);
        assertEquals(counterBased, timeBased);
    }

    @Test
    public void ocraMatchesRfc6287() {
        String[] sha1 = {"237653", "243178", "653583", "740991", "608993", "388898", "816933", "224598", "750600", "294470"};
        for (int i = 0; i < 10; i++) {
            // Questions 00000000 through 99999999, each digit repeated eight times.
            String question = String.valueOf(i).repeat(8);
            assertEquals(sha1[i], bridge.ocraCode(KEY20, 2, "OCRA-1:HOTP-SHA1-6:QN08", question, 0));
        }
        String[] signatures = {"53095496", "04110475", "31331128", "76028668", "46554205"};
        for (int i = 0; i < signatures.length; i++) {
            // Questions SIG10000 to SIG14000 for the alphanumeric QA08 suite with the 32-byte key.
            assertEquals(signatures[i], bridge.ocraCode(KEY32, 1, "OCRA-1:HOTP-SHA256-8:QA08", "SIG1" + i + "000", 0));
        }
        // A length overrides the suite's digits.
        String longer = bridge.ocraCode(KEY20, 2, "OCRA-1:HOTP-SHA1-6:QN08", "00000000", 8);
        // The 8-digit value is the truncated number mod 10^8 instead of mod 10^6, so its last six
        // digits are the 6-digit code.
        assertTrue(longer, longer.length() == 8 && longer.endsWith("237653"));
    }

    @Test
    public void codesAreEmptyForBadInput() {
        // Each call returns an empty string: empty key; "GEZ1" holds a '1', outside the Base32
        // alphabet; time mode with period 0; 3 and 11 digits; algorithm 3. For ocraCode: a suite
        // with a C part; nine digits for QN08; letters in a numeric question; non-hex text for
        // QH08.
        assertEquals("", bridge.buildCode("", 0, 30, 6, 0, 0));
        assertEquals("", bridge.buildCode("GEZ1", 0, 30, 6, 0, 0));
        assertEquals("", bridge.buildCode(KEY20, 1, 0, 6, 0, 0));
        assertEquals("", bridge.buildCode(KEY20, 0, 30, 3, 0, 0));
        assertEquals("", bridge.buildCode(KEY20, 0, 30, 11, 0, 0));
        assertEquals("", bridge.buildCode(KEY20, 0, 30, 6, 3, 0));
        assertEquals("", bridge.ocraCode(KEY20, 2, "OCRA-1:HOTP-SHA1-6:C-QN08", "1234", 0));
        assertEquals("", bridge.ocraCode(KEY20, 2, "OCRA-1:HOTP-SHA1-6:QN08", "123456789", 0));
        assertEquals("", bridge.ocraCode(KEY20, 2, "OCRA-1:HOTP-SHA1-6:QN08", "12AB", 0));
        assertEquals("", bridge.ocraCode(KEY20, 2, "OCRA-1:HOTP-SHA1-6:QH08", "XYZ", 0));
    }

    @Test
    public void activationChecksThenCreatesTheProfile() {
        assertEquals(0, bridge.listTokens().length);
        StringBuffer out = new StringBuffer("old");
        // Check mode replaces the buffer's "old" contents with the activation password carried in
        // the data.
        assertEquals(0, bridge.activate(context, new char[0], new char[0], "", data, 0, out));
        assertEquals("act-pass", out.toString());
        // The new password arrives raw and is trimmed.
        assertEquals(0, create(out.toString(), " " + PASS + " ", "bank", data));
        assertArrayEquals(new String[]{"bank"}, bridge.listTokens());
        assertArrayEquals(new String[]{"0", RECORD}, open("bank", PASS));
    }

    @Test
    public void activationRejectsDataItCannotUse() throws Exception {
        // Flips character 10 of the third dot-separated part between A and B, which changes the
        // content but keeps its length and alphabet.
        String[] parts = data.split("\\.");
        char c = parts[2].charAt(10);
        String tampered = parts[0] + "." + parts[1] + "." + parts[2].substring(0, 10) + (c == 'A' ? 'B' : 'A') + parts[2].substring(11);
        // Garbage text or a broken second part gives -4, a first part of 2 gives -5, and data
        // issued for another device id gives -6. Tampered content gives -3, and a record cut after
        // six fields or with "six" in place of a number gives -12.
        assertEquals(-4, check("not activation data"));
        assertEquals(-4, check("1.%%%." + parts[2]));
        assertEquals(-5, check("2." + parts[1] + "." + parts[2]));
        assertEquals(-6, check(IssuerStub.activation("X" + deviceId, "act-pass", RECORD)));
        assertEquals(-3, check(tampered));
        assertEquals(-12, check(IssuerStub.activation(deviceId, "act-pass", "1|0|SN1|" + KEY20 + "|6|30")));
        assertEquals(-12, check(IssuerStub.activation(deviceId, "act-pass", "1|0|SN1|" + KEY20 + "|six|30|0||")));
        // Create mode: an empty activation password gives -1, a wrong one -2, and tampered data -2
        // as well. A blank new password or an empty name gives -8, and none of these leaves a
        // profile behind.
        assertEquals(-1, create("", PASS, "bank", data));
        assertEquals(-2, create("other", PASS, "bank", data));
        assertEquals(-2, create("act-pass", PASS, "bank", tampered));
        assertEquals(-8, create("act-pass", "   ", "bank", data));
        assertEquals(-8, create("act-pass", PASS, "", data));
        assertEquals(0, bridge.listTokens().length);
    }

    @Test
    public void profileNamesAreUniqueAndTheListIsLimited() {
        // A second "a" is refused with -9, and a third profile with -10, so at most two fit.
        assertEquals(0, create("act-pass", PASS, "a", data));
        assertEquals(-9, create("act-pass", PASS, "a", data));
        assertEquals(0, create("act-pass", PASS, "b", data));
        assertEquals(-10, create("act-pass", PASS, "c", data));
        assertArrayEquals(new String[]{"a", "b"}, bridge.listTokens());
    }

    @Test
    public void wrongPasswordsCountAndTheThirdLocks() {
        create("act-pass", PASS, "bank", data);
        // An unknown name gives {-3}. A wrong password gives {-1} and counts one try, and the
        // correct one returns the record and resets the count to 0.
        assertArrayEquals(new String[]{"-3"}, open("none", PASS));
        assertArrayEquals(new String[]{"-1"}, open("bank", "wrong"));
        assertEquals(1, bridge.failedTries("bank"));
        assertArrayEquals(new String[]{"0", RECORD}, open("bank", PASS));
        assertEquals(0, bridge.failedTries("bank"));
        assertArrayEquals(new String[]{"-1"}, open("bank", "wrong"));
        assertArrayEquals(new String[]{"-1"}, open("bank", "wrong"));
        assertEquals(0, bridge.lockState("bank"));
        // The third failure in a row returns {-2} and sets lockState to 1; after that even the
        // correct password gets {-2}. Unknown names read 0 for both lockState and failedTries.
        assertArrayEquals(new String[]{"-2"}, open("bank", "wrong"));
        assertEquals(1, bridge.lockState("bank"));
        assertArrayEquals(new String[]{"-2"}, open("bank", PASS));
        assertEquals(0, bridge.lockState("none"));
        assertEquals(0, bridge.failedTries("none"));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() {
        create("act-pass", PASS, "bank", data);
        // An unknown name gives -1 and a wrong old password -2. Both the old and new passwords are
        // trimmed, so " "+PASS is accepted and "N3w!pass " is stored as "N3w!pass".
        assertEquals(-1, bridge.changePassword("none", PASS.toCharArray(), "N3w!pass".toCharArray(), "", 0));
        assertEquals(-2, bridge.changePassword("bank", "wrong".toCharArray(), "N3w!pass".toCharArray(), "", 0));
        assertEquals(0, bridge.changePassword("bank", (" " + PASS).toCharArray(), "N3w!pass ".toCharArray(), "", 0));
        assertArrayEquals(new String[]{"-1"}, open("bank", PASS));
        assertArrayEquals(new String[]{"0", RECORD}, open("bank", "N3w!pass"));
    }

    @Test
    public void fingerprintSeedIsKeptReadAndForgotten() {
        create("act-pass", PASS, "bank", data);
        // An existing profile gets 32 uppercase hex characters and an unknown one gets an empty
        // string. The seed reads as empty until kept, is returned exactly as given, and keep or
        // forget on an unknown name gives -1.
        assertTrue(bridge.newFingerprintKey("bank").matches("[0-9A-F]{32}"));
        assertEquals("", bridge.newFingerprintKey("none"));
        assertEquals("", bridge.readSeed("bank"));
        assertEquals(0, bridge.keepSeed("bank", "iv]seed"));
        assertEquals("iv]seed", bridge.readSeed("bank"));
        assertEquals(0, bridge.forgetSeed("bank"));
        assertEquals("", bridge.readSeed("bank"));
        assertEquals(-1, bridge.keepSeed("none", "iv]seed"));
        assertEquals(-1, bridge.forgetSeed("none"));
    }

    @Test
    public void deleteRemovesTheProfile() {
        create("act-pass", PASS, "a", data);
        create("act-pass", PASS, "b", data);
        // A second delete of the same name gives -1.
        assertEquals(0, bridge.deleteProfile("a"));
        assertEquals(-1, bridge.deleteProfile("a"));
        assertArrayEquals(new String[]{"b"}, bridge.listTokens());
        assertArrayEquals(new String[]{"-3"}, open("a", PASS));
    }

    @Test
    public void deviceIdIsStableAndTheDeviceCheckPasses() {
        // The id is 16 uppercase hex characters, the same on repeat calls and from a new bridge,
        // and checkDevice with an empty char array returns 0.
        assertTrue(deviceId, deviceId.matches("[0-9A-F]{16}"));
        assertEquals(deviceId, bridge.deviceId(context));
        assertEquals(deviceId, new DatabaseBridge(context).deviceId(context));
        assertEquals(0, bridge.checkDevice(context, new char[0]));
    }
}
