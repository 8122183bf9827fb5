package com.branonor.hash;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Hashes with bcrypt and a fresh salt each time; the work factor is the log2 of the rounds.
 */
public class BCryptHasher implements HashAlgorithm {

    private final int workFactor;

    public BCryptHasher(int workFactor) {
        this.workFactor = workFactor;
    }

    @Override
    public String hash(String raw) {
        return BCrypt.hashpw(raw, BCrypt.gensalt(workFactor));
    }

    @Override
    public boolean verify(String raw, String hash) {
        return BCrypt.checkpw(raw, hash);
    }
}
