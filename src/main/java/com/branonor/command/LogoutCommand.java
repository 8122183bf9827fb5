/*
 * Handles /logout by putting an authenticated player back into the same restricted state as
 * someone who has not logged in.
 */
package com.branonor.command;

import com.branonor.manager.AuthManager;
import com.branonor.manager.SessionManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LogoutCommand extends AuthCommand {

    private final AuthManager authManager;
    private final SessionManager sessionManager;

    public LogoutCommand(AuthManager authManager, SessionManager sessionManager) {
        this.authManager = authManager;
        this.sessionManager = sessionManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        // A player who is not logged in gets a message, and nothing else changes.
        if (!authManager.isAuthenticated(player)) {
            player.sendMessage(legacy(authManager.getMessages().get("logout.not-logged-in")));
            return true;
        }

        // Reverses a login: drop authentication, remove the session keyed by lower-cased name, put
        // the player back in limbo and start a new login timeout, then prompt them to log in
        // again.
        authManager.markUnauthenticated(player);
        sessionManager.removeSession(player.getName().toLowerCase());
        authManager.createLimbo(player);
        authManager.scheduleLoginTimeout(player);

        player.sendMessage(legacy(authManager.getMessages().get("logout.success")));
        player.sendMessage(legacy(authManager.getMessages().get("login-prompt")));

        return true;
    }

    private String legacy(String message) {
        return message.replace('&', '§');
    }
}
