package com.branonor.security;

import static com.branonor.security.PasswordStrengthEvaluator.Strength.FAIR;
import static com.branonor.security.PasswordStrengthEvaluator.Strength.STRONG;
import static com.branonor.security.PasswordStrengthEvaluator.Strength.VERY_WEAK;
import static com.branonor.security.PasswordStrengthEvaluator.Strength.WEAK;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PasswordStrengthEvaluatorTest {

    private final PasswordStrengthEvaluator evaluator = new PasswordStrengthEvaluator();

    @Test
    void bandsAndPenalties() {
        assertEquals(VERY_WEAK, evaluator.evaluate(""));
        // The example in the evaluator's comment scores 52.
        assertEquals(FAIR, evaluator.evaluate("Tr0ub4dor&3"));
        assertEquals(STRONG, evaluator.evaluate("Zq8$Lm3!Rv7@Xp"));
        assertEquals(VERY_WEAK, evaluator.evaluate("password"));
        // 44 without a pattern; a keyboard run or a repeated run costs 5 and drops it a band.
        assertEquals(FAIR, evaluator.evaluate("Kx9#mPw2"));
        assertEquals(WEAK, evaluator.evaluate("Kx9#qwe2"));
        assertEquals(WEAK, evaluator.evaluate("Kx9#mwww2"));
    }
}
