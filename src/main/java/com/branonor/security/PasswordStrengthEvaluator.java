/*
 * Scores a password from 0 to 100 by adding points for length, character classes and entropy, then
 * subtracting penalties for patterns and dictionary matches. The clamped score maps to one of five
 * Strength bands, each 20 points wide. The class holds no state, so the same input always gives
 * the same result.
 */
package com.branonor.security;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PasswordStrengthEvaluator {

    public enum Strength {
        VERY_WEAK(0, "Very Weak"),
        WEAK(1, "Weak"),
        FAIR(2, "Fair"),
        STRONG(3, "Strong"),
        VERY_STRONG(4, "Very Strong");

        private final int level;
        private final String displayName;

        Strength(int level, String displayName) {
            this.level = level;
            this.displayName = displayName;
        }

        public int getLevel() { return level; }
        public String getDisplayName() { return displayName; }

        /**
         * Any level without a matching constant falls back to VERY_WEAK.
         */
        public static Strength fromLevel(int level) {
            for (Strength s : values()) {
                if (s.level == level) return s;
            }
            return VERY_WEAK;
        }
    }

    private static final Set<String> COMMON_PASSWORDS = Set.of(
            "password", "123456", "12345678", "qwerty", "abc123", "monkey", "1234567",
            "letmein", "trustno1", "dragon", "baseball", "iloveyou", "master",
            "sunshine", "ashley", "bailey", "passw0rd", "shadow", "123123",
            "654321", "superman", "qazwsx", "michael", "football", "password1",
            "password123", "123456789", "1234567890", "1234", "12345", "111111",
            "123456789a", "admin", "root", "welcome", "login", "princess",
            "starwars", "solo", "pass1", "pass12", "pass123", "test",
            "hello", "charlie", "donald", "qwerty123", "mustang", "access",
            "secret"
    );

    private static final String[] KEYBOARD_ROWS = {
            "qwertyuiop", "asdfghjkl", "zxcvbnm",
            "1234567890", "!@#$%^&*()"
    };

    /**
     * Example "Password1": length 9 gives 15 and three classes give 18. De-leeting '1' to 'i'
     * reveals "password" for a 5 penalty, and the exact dictionary match costs 30. Entropy of
     * about 2.95 adds 4, so the total is 2, which is VERY_WEAK.
     */
    public Strength evaluate(String password) {
        if (password == null || password.isEmpty()) return Strength.VERY_WEAK;

        int score = 0;

        score += lengthScore(password);
        score += charsetScore(password);
        score -= patternPenalty(password);
        score -= dictionaryPenalty(password);
        score += entropyBonus(password);

        // Clamping turns negative totals into 0 before banding.
        score = Math.max(0, Math.min(100, score));

        if (score < 20) return Strength.VERY_WEAK;
        if (score < 40) return Strength.WEAK;
        if (score < 60) return Strength.FAIR;
        if (score < 80) return Strength.STRONG;
        return Strength.VERY_STRONG;
    }

    private int lengthScore(String pw) {
        int len = pw.length();
        // Bands step up by 5 points for each two characters, from 4 characters to 12 and over.
        if (len < 4) return 0;
        if (len < 6) return 5;
        if (len < 8) return 10;
        if (len < 10) return 15;
        if (len < 12) return 20;
        return 25;
    }

    private int charsetScore(String pw) {
        int diversity = 0;
        if (pw.chars().anyMatch(Character::isLowerCase)) diversity++;
        if (pw.chars().anyMatch(Character::isUpperCase)) diversity++;
        if (pw.chars().anyMatch(Character::isDigit)) diversity++;
        if (pw.chars().anyMatch(c -> !Character.isLetterOrDigit(c))) diversity++;
        // Diversity can be 0 even for a non-empty password, for example one made only of letters
        // with no case, which scores 0 here.
        return switch (diversity) {
            case 1 -> 5;
            case 2 -> 10;
            case 3 -> 18;
            case 4 -> 25;
            default -> 0;
        };
    }

    private int patternPenalty(String pw) {
        int penalty = 0;
        // Lowercasing first lets "ABC" or "QWE" count as patterns; each of the four flags adds 5,
        // up to 20.
        String lower = pw.toLowerCase();

        if (hasSequentialChars(lower, 3)) penalty += 5;
        if (hasRepeatingChars(lower, 3)) penalty += 5;
        if (hasKeyboardPattern(lower)) penalty += 5;
        if (hasLeetSubstitution(lower)) penalty += 5;

        return penalty;
    }

    private int dictionaryPenalty(String pw) {
        String lower = pw.toLowerCase();
        // An exact match costs 30; otherwise the first listed word found inside the password costs
        // 15, so "mytest99" is penalized for "test".
        if (COMMON_PASSWORDS.contains(lower)) return 30;
        for (String common : COMMON_PASSWORDS) {
            if (lower.contains(common)) return 15;
        }
        return 0;
    }

    private int entropyBonus(String pw) {
        double entropy = calculateShannonEntropy(pw);
        // Thresholds are strict; 12 distinct characters used once each give about 3.58 bits and
        // earn 10, while "abcd" gives 2.0 and earns nothing.
        if (entropy > 3.5) return 10;
        if (entropy > 3.0) return 7;
        if (entropy > 2.5) return 4;
        return 0;
    }

    /**
     * Compares raw char codes, so ascending "abc" or "123" and descending "cba" or "321" all
     * count, including runs of symbols.
     */
    private boolean hasSequentialChars(String pw, int minLen) {
        int consecutive = 1;
        for (int i = 1; i < pw.length(); i++) {
            if (pw.charAt(i) == pw.charAt(i - 1) + 1) {
                consecutive++;
                if (consecutive >= minLen) return true;
            } else {
                consecutive = 1;
            }
        }
        consecutive = 1;
        for (int i = 1; i < pw.length(); i++) {
            if (pw.charAt(i) == pw.charAt(i - 1) - 1) {
                consecutive++;
                if (consecutive >= minLen) return true;
            } else {
                consecutive = 1;
            }
        }
        return false;
    }

    /**
     * True once the same character appears minLen times in a row, such as "aaa".
     */
    private boolean hasRepeatingChars(String pw, int minLen) {
        int consecutive = 1;
        for (int i = 1; i < pw.length(); i++) {
            if (pw.charAt(i) == pw.charAt(i - 1)) {
                consecutive++;
                if (consecutive >= minLen) return true;
            } else {
                consecutive = 1;
            }
        }
        return false;
    }

    private boolean hasKeyboardPattern(String pw) {
        for (String row : KEYBOARD_ROWS) {
            // Tests every 3-character window of each row, forwards and reversed, so "sdf" and
            // "fds" both match; only runs along a row count.
            for (int i = 0; i <= row.length() - 3; i++) {
                String forward = row.substring(i, i + 3);
                String backward = new StringBuilder(forward).reverse().toString();
                if (pw.contains(forward) || pw.contains(backward)) return true;
            }
        }
        return false;
    }

    private boolean hasLeetSubstitution(String pw) {
        Map<Character, Character> leetMap = new HashMap<>();
        leetMap.put('@', 'a'); leetMap.put('3', 'e'); leetMap.put('1', 'i');
        leetMap.put('0', 'o'); leetMap.put('$', 's'); leetMap.put('5', 's');
        leetMap.put('7', 't');

        StringBuilder deLeet = new StringBuilder();
        for (char c : pw.toCharArray()) {
            // Characters without a mapping pass through unchanged, so a plain match such as
            // "admin" also sets this flag.
            deLeet.append(leetMap.getOrDefault(c, c));
        }
        String deLeetStr = deLeet.toString();

        for (String common : COMMON_PASSWORDS) {
            if (deLeetStr.contains(common)) return true;
        }
        return false;
    }

    /**
     * Shannon entropy in bits per character over char frequencies; "aabb" gives 1.0 and a single
     * repeated character gives 0.
     */
    private double calculateShannonEntropy(String pw) {
        Map<Character, Integer> freq = new HashMap<>();
        for (char c : pw.toCharArray()) {
            freq.merge(c, 1, Integer::sum);
        }
        double entropy = 0.0;
        int len = pw.length();
        for (int count : freq.values()) {
            double p = (double) count / len;
            entropy -= p * (Math.log(p) / Math.log(2));
        }
        return entropy;
    }
}
