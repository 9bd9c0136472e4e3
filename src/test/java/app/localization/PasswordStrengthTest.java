/*
 * Pins PasswordStrength.scorePassword. A null password, one under eight characters, or a straight
 * ascending or descending run of letters or digits (mixed case or not) scores 0. Otherwise each
 * class present adds one point: lowercase, uppercase, digit and one of the listed specials.
 */
package app.localization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordStrengthTest {

    /**
     * Converts to the char[] the method takes, passing null through so the null case reaches
     * scorePassword itself.
     */
    private static int score(String pwd) {
        return PasswordStrength.scorePassword(pwd == null ? null : pwd.toCharArray());
    }

    @Test
    public void shortOrRunPasswordsScoreZero() {
        assertEquals(0, score(null));
        assertEquals(0, score("Ab1!xyz"));
        assertEquals(0, score("abcdefgh"));
        assertEquals(0, score("AbCdEfGh"));
        assertEquals(0, score("87654321"));
        // One break in the run is enough.
        assertEquals(1, score("12345679"));
    }

    @Test
    public void eachClassAddsOnePoint() {
        assertEquals(1, score("aaaaaaaa"));
        assertEquals(1, score("AAAAAAAA"));
        assertEquals(2, score("Aaaaaaaa"));
        assertEquals(3, score("Aaaaaaa1"));
        assertEquals(4, score("Aaaaaa1!"));
    }

    @Test
    public void onlyListedSpecialsCount() {
        for (char c : "!@#$%^&+=?_-".toCharArray()) {
            // The character is the assertion message, so a failure names the special that was not
            // counted.
            assertEquals(String.valueOf(c), 2, score("aaaaaaa" + c));
        }
        assertEquals(1, score("aaaaaaa*"));
        assertEquals(1, score("aaaaaaa "));
    }
}
