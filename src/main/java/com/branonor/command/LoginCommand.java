/*
 * Handles /login <password> for a player who is not yet authenticated. It loads the account and
 * verifies the password against the stored hash. On success it lifts the login restrictions, opens
 * a session for the player's IP and records the login time in storage. On failure it tells a
 * missing account apart from a wrong password.
 */
package com.branonor.command;

import com.branonor.manager.AuthManager;
import com.branonor.manager.SessionManager;

import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LoginCommand extends AuthCommand {

    private final AuthManager authManager;
    private final SessionManager sessionManager;

    public LoginCommand(AuthManager authManager, SessionManager sessionManager) {
        this.authManager = authManager;
        this.sessionManager = sessionManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(legacy(authManager.getMessages().get("login.usage")));
            return true;
        }

        if (authManager.isAuthenticated(player)) {
            player.sendMessage(legacy(authManager.getMessages().get("login.already-logged-in")));
            return true;
        }

        // Only the first argument is used, and any further words are ignored.
        String password = args[0];

        // A missing account and a wrong password both collapse to null here, so the failure branch
        // below has to tell them apart.
        authManager.getAccount(player.getName().toLowerCase()).thenCompose(account -> {
            if (account == null) {
                return CompletableFuture.completedFuture(null);
            }
            return authManager.getPasswordManager()
                .checkPassword(password, account.getPasswordHash())
                .thenApply(valid -> valid ? account : null);
        }).thenAccept(account -> {
            // The callback runs after the asynchronous check; a player who has left is not
            // touched.
            if (!player.isOnline()) {
                return;
            }

            if (account == null) {
                // A second lookup separates the cases: with no account the player gets the
                // not-registered message, and an existing account counts as a failed attempt
                // through handleFailedLogin.
                authManager.isRegistered(player.getName().toLowerCase()).thenAccept(registered -> {
                    if (!player.isOnline()) return;
                    
                    if (!registered) {
                        player.sendMessage(legacy(authManager.getMessages().get("login.not-registered")));
                    } else {
                        authManager.handleFailedLogin(player);
                    }
                });
                return;
            }

            // Authentication is marked first, then the timeout is cancelled and limbo restored.
            // The session is then created and persisted with the current IP and time.
            authManager.markAuthenticated(player);
            authManager.cancelTimeout(player);
            authManager.restoreLimbo(player);
            sessionManager.createSession(player.getName().toLowerCase(), authManager.getPlayerIp(player));
            authManager.getDataSource().updateSession(player.getName().toLowerCase(), authManager.getPlayerIp(player), System.currentTimeMillis());
            player.sendMessage(legacy(authManager.getMessages().get("login.success")));
        });

        return true;
    }

    private String legacy(String message) {
        return message.replace('&', '§');
    }
}
