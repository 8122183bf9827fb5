/*
 * Hashes and verifies passwords with BCrypt, using a work factor read from config (default 10).
 * Both operations run through CompletableFuture.supplyAsync, which uses the common ForkJoinPool,
 * so callers receive futures instead of blocking.
 */
package com.branonor.manager;

import com.branonor.SecureAuth;
import com.branonor.hash.BCryptHasher;
import com.branonor.hash.HashAlgorithm;

import java.util.concurrent.CompletableFuture;

public class PasswordManager {

    private final SecureAuth plugin;
    private final HashAlgorithm hasher;

    public PasswordManager(SecureAuth plugin) {
        this.plugin = plugin;
        int workFactor = plugin.getConfig().getInt("password.bcrypt-work-factor", 10);
        // The work factor is fixed at construction, so config changes take effect only with a new
        // instance.
        this.hasher = new BCryptHasher(workFactor);
    }

    public CompletableFuture<String> hashPassword(String rawPassword) {
        return CompletableFuture.supplyAsync(() -> hasher.hash(rawPassword));
    }

    public CompletableFuture<Boolean> checkPassword(String rawPassword, String hashedPassword) {
        return CompletableFuture.supplyAsync(() -> hasher.verify(rawPassword, hashedPassword));
    }
}
