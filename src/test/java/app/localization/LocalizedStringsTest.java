/*
 * Checks LocalizedStrings.localizedString against the JVM default locale. Arabic-language locales
 * from two countries get Arabic text, while the US and French locales get English. Both "DevID"
 * and "DEVID" find the device-identifier entry, and an unknown key returns an empty string.
 */
package app.localization;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LocalizedStringsTest {

    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreLocale can put it back and later tests see the original locale.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void arabicLocalesGetArabicText() {
        Locale.setDefault(new Locale("ar", "EG"));
        assertEquals("موافقة", LocalizedStrings.localizedString("ok"));
        Locale.setDefault(new Locale("ar", "SA"));
        assertEquals("رقم تعريف الجهاز", LocalizedStrings.localizedString("DevID"));
    }

    @Test
    public void otherLocalesGetEnglishText() {
        Locale.setDefault(Locale.US);
        assertEquals("Ok", LocalizedStrings.localizedString("ok"));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("Device Identifier", LocalizedStrings.localizedString("DEVID"));
        assertEquals("", LocalizedStrings.localizedString("nosuchkey"));
    }
}
