/*
 * Work factor 4 keeps the test fast and shows in the $2a$04$ prefix; the hash accepts its own
 * password and rejects one that differs in the last character.
 */
package com.branonor.hash;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BCryptHasherTest {

    @Test
    void aHashVerifiesItsOwnPasswordAlone() {
        HashAlgorithm hasher = new BCryptHasher(4);
        String hash = hasher.hash("Tr0ub4dor&3");
        assertTrue(hash.startsWith("$2a$04$"));
        assertTrue(hasher.verify("Tr0ub4dor&3", hash));
        assertFalse(hasher.verify("Tr0ub4dor&4", hash));
    }
}
