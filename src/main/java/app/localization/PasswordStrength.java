/*
 * Scores a password from 0 to 4. Null, fewer than 8 characters, or a whole password forming one
 * run of neighbouring characters scores 0. Otherwise it earns one point each for an uppercase
 * letter, a lowercase letter, a digit and one of twelve listed symbols. For example "Passw0rd!"
 * scores 4 and "Password" scores 2.
 */
package app.localization;

public class PasswordStrength {

    public static int scorePassword(char[] pwd) {
        // The length test comes first, so the run checks never see an empty array, which they
        // would report as a run.
        if (pwd == null || pwd.length < 8) return 0;

        // Criteria 0: reject passwords that are one consecutive ascending or descending run
        if (hasConsecutiveAscending(pwd) || hasConsecutiveDescending(pwd)) {
            // Both checks look at the entire array, so "abcdefgh" or "87654321" score 0, while
            // "abcdefgz" passes on to the criteria.
            return 0;  // Immediately return 0 if any sequence found
        }

        // Criteria 1-4: Basic requirements
        int score = 0;
        if (hasUppercase(pwd)) score++;
        if (hasLowercase(pwd)) score++;
        if (hasNumbers(pwd)) score++;
        if (hasSpecialChars(pwd)) score++;

        return score;
    }

    private static boolean hasConsecutiveAscending(char[] pwd) {
        // 0 marks that no character has been seen yet; the first character only sets prev.
        char prev = 0;
        for (char c : pwd) {
            // Lowercasing first makes mixed case still count as a run: "AbCdEfGh" becomes
            // "abcdefgh" and scores 0.
            char currentChar = Character.toLowerCase(c);
            if (prev != 0 && currentChar - prev != 1) return false;
            prev = currentChar;
        }
        return true;
    }

    private static boolean hasConsecutiveDescending(char[] pwd) {
        char prev = 0;
        for (char c : pwd) {
            char currentChar = Character.toLowerCase(c);
            if (prev != 0 && prev - currentChar != 1) return false;
            prev = currentChar;
        }
        return true;
    }

    private static boolean hasUppercase(char[] pwd) {
        boolean hasUppercase = false;
        for (char c : pwd) {
            if (Character.isUpperCase(c)) {
                hasUppercase = true;
                break;
            }
        }
        return hasUppercase;
    }

    private static boolean hasLowercase(char[] pwd) {
        boolean hasLowercase = false;
        for (char c : pwd) {
            if (Character.isLowerCase(c)) {
                hasLowercase = true;
                break;
            }
        }
        return hasLowercase;
    }

    private static boolean hasNumbers(char[] pwd) {
        boolean hasNumbers = false;
        for (char c : pwd) {
            // Character.isDigit also accepts digits from other scripts, not only '0' to '9'.
            if (Character.isDigit(c)) {
                hasNumbers = true;
                break;
            }
        }
        return hasNumbers;
    }

    private static boolean hasSpecialChars(char[] pwd) {
        boolean hasSpecial = false;
        for (char c : pwd) {
            // Characters outside the listed twelve, such as '*', '.' or a space, earn no symbol
            // point.
            switch (c) {
                case '!':
                case '@':
                case '#':
                case '$':
                case '%':
                case '^':
                case '&':
                case '+':
                case '=':
                case '?':
                case '_':
                case '-':
                    hasSpecial = true;
                    break;
            }
            if (hasSpecial) break;
        }
        return hasSpecial;
    }
}
