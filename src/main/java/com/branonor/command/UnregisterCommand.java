/*
 * Handles /unregister <password>, with which a logged-in player deletes their own account. The
 * password is checked against the stored hash first. The player then goes back into the same
 * restricted state as someone who has not registered, and is prompted to register again. Every
 * asynchronous callback checks that the player is still online before replying.
 */
package com.branonor.command;

import com.branonor.manager.AuthManager;
import com.branonor.manager.SessionManager;

import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class UnregisterCommand extends AuthCommand {

    private final AuthManager authManager;
    private final SessionManager sessionManager;

    public UnregisterCommand(AuthManager authManager, SessionManager sessionManager) {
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
            player.sendMessage(legacy(authManager.getMessages().get("unregister.usage")));
            return true;
        }

        if (!authManager.isAuthenticated(player)) {
            player.sendMessage(legacy(authManager.getMessages().get("must-login-first")));
            return true;
        }

        String password = args[0];
        String name = player.getName().toLowerCase();

        // A missing account and a wrong password both give false, and so the same reply.
        authManager.getAccount(name).thenCompose(account -> {
            if (account == null) {
                return CompletableFuture.completedFuture(false);
            }
            return authManager.getPasswordManager().checkPassword(password, account.getPasswordHash());
        }).thenAccept(valid -> {
            if (!player.isOnline()) {
                return;
            }

            if (!valid) {
                player.sendMessage(legacy(authManager.getMessages().get("unregister.wrong-password")));
                return;
            }

            authManager.getDataSource().deleteAccount(name).thenAccept(success -> {
                if (!player.isOnline()) return;

                if (success) {
                    // The same reversal as a logout, with the register prompt instead.
                    authManager.markUnauthenticated(player);
                    sessionManager.removeSession(name);
                    authManager.createLimbo(player);
                    authManager.scheduleLoginTimeout(player);
                    player.sendMessage(legacy(authManager.getMessages().get("unregister.success")));
                    player.sendMessage(legacy(authManager.getMessages().get("register-prompt")));
                } else {
                    player.sendMessage("§cFailed to unregister. Please try again.");
                }
            });
        });

        return true;
    }

    private String legacy(String message) {
        return message.replace('&', '§');
    }
}
