package com.branonor.storage;

import com.branonor.model.UserAccount;

import java.util.concurrent.CompletableFuture;

/**
 * Interface for data storage backends.
 * All database operations return CompletableFutures to prevent blocking
 * the main thread.
 */
public interface DataSource {

    /**
     * Initialize the data source (create tables, establish connections, etc.)
     */
    void initialize();

    /**
     * Shutdown the data source (close connections, release resources)
     */
    void shutdown();

    // ============ ACCOUNT OPERATIONS ============

    /**
     * Check if a player is registered.
     * @param name Player's name
     * @return CompletableFuture<Boolean> true if registered
     */
    CompletableFuture<Boolean> isRegistered(String name);

    /**
     * Get a user account.
     * @param name Player's name
     * @return CompletableFuture<UserAccount> the account or null
     */
    CompletableFuture<UserAccount> getAccount(String name);

    /**
     * Save a new user account.
     * @param account the account to save
     * @return CompletableFuture<Boolean> true if saved successfully
     */
    CompletableFuture<Boolean> saveAccount(UserAccount account);

    /**
     * Update a user's password.
     * @param name Player's name
     * @param newPasswordHash the new password hash
     * @return CompletableFuture<Boolean> true if updated
     */
    CompletableFuture<Boolean> updatePassword(String name, String newPasswordHash);

    /**
     * Update a user's session data (IP, last login).
     * @param name Player's name
     * @param ip the current IP address
     * @param lastLogin the login timestamp
     * @return CompletableFuture<Boolean> true if updated
     */
    CompletableFuture<Boolean> updateSession(String name, String ip, long lastLogin);

    /**
     * Delete a user account.
     * @param name Player's name
     * @return CompletableFuture<Boolean> true if deleted
     */
    CompletableFuture<Boolean> deleteAccount(String name);

    /**
     * Get total count of registered users.
     * @return CompletableFuture<Integer> the count
     */
    CompletableFuture<Integer> getRegisteredCount();
}
