/*
 * Handles /register <password> <confirm> for a player with no account. After confirming that no
 * account exists, it applies the match, length and strength checks in that order. It then hashes
 * the password and saves the account through AuthManager. Success logs the player straight in:
 * restrictions are lifted, a session is opened for their IP and the login time is stored. Limits
 * are read from config once, when the executor is built.
 */
package com.branonor.command;

import com.branonor.SecureAuth;
import com.branonor.manager.AuthManager;
import com.branonor.manager.SessionManager;
import com.branonor.security.PasswordStrengthEvaluator;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RegisterCommand extends AuthCommand {

    private final SecureAuth plugin;
    private final AuthManager authManager;
    private final SessionManager sessionManager;
    private final PasswordStrengthEvaluator strengthEvaluator;
    private final PasswordStrengthEvaluator.Strength minStrength;
    private final int minPasswordLength;
    private final int maxPasswordLength;

    public RegisterCommand(SecureAuth plugin, AuthManager authManager, SessionManager sessionManager) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.sessionManager = sessionManager;
        this.strengthEvaluator = new PasswordStrengthEvaluator();
        // An unknown or wrongly cased strength name makes valueOf throw IllegalArgumentException,
        // so construction fails.
        this.minStrength = PasswordStrengthEvaluator.Strength.valueOf(
            plugin.getConfig().getString("password.min-strength", "FAIR"));
        this.minPasswordLength = plugin.getConfig().getInt("password.min-length", 6);
        this.maxPasswordLength = plugin.getConfig().getInt("password.max-length", 128);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(legacy(authManager.getMessages().get("register.usage")));
            return true;
        }

        String password = args[0];
        // The two arguments are compared with equals below, so they must match exactly, case
        // included.
        String confirmPassword = args[1];

        // An already authenticated player is never registered again. They get a reply only when an
        // account exists; otherwise the command ends without a message.
        if (authManager.isAuthenticated(player)) {
            authManager.isRegistered(player.getName().toLowerCase()).thenAccept(registered -> {
                if (registered) {
                    player.sendMessage(legacy(authManager.getMessages().get("register.already-registered")));
                }
            });
            return true;
        }

        authManager.isRegistered(player.getName().toLowerCase()).thenAccept(registered -> {
            // This runs after the existence lookup completes; if the player has left, nothing
            // happens.
            if (!player.isOnline()) {
                return;
            }

            if (registered) {
                player.sendMessage(legacy(authManager.getMessages().get("register.already-registered")));
                return;
            }

            if (!password.equals(confirmPassword)) {
                player.sendMessage(legacy(authManager.getMessages().get("register.password-mismatch")));
                return;
            }

            // The bounds are inclusive. With the defaults 6 and 128, "abc12" (length 5) gets the
            // too-short message with {min} as 6, and a 129-character password is too long.
            if (password.length() < minPasswordLength) {
                player.sendMessage(legacy(authManager.getMessages().get("register.password-too-short")
                    .replace("{min}", String.valueOf(minPasswordLength))));
                return;
            }

            if (password.length() > maxPasswordLength) {
                player.sendMessage(legacy(authManager.getMessages().get("register.password-too-long")
                    .replace("{max}", String.valueOf(maxPasswordLength))));
                return;
            }

            PasswordStrengthEvaluator.Strength strength = strengthEvaluator.evaluate(password);
            // Strengths are compared by numeric level, so a password exactly at the configured
            // minimum passes.
            if (strength.getLevel() < minStrength.getLevel()) {
                player.sendMessage(legacy(authManager.getMessages().get("register.password-weak")
                    .replace("{strength}", strength.getDisplayName())
                    .replace("{required}", minStrength.getDisplayName())));
                return;
            }

            // registerAccount receives only the hash. A false result gives a fixed failure message
            // rather than a message key.
            authManager.getPasswordManager().hashPassword(password).thenCompose(hash ->
                authManager.registerAccount(player, hash)
            ).thenAccept(success -> {
                if (!player.isOnline()) return;
                
                if (success) {
                    // This follows the same sequence as a successful login, so a new player does
                    // not have to log in separately after registering.
                    authManager.markAuthenticated(player);
                    authManager.cancelTimeout(player);
                    authManager.restoreLimbo(player);
                    sessionManager.createSession(player.getName().toLowerCase(), authManager.getPlayerIp(player));
                    authManager.getDataSource().updateSession(player.getName().toLowerCase(), authManager.getPlayerIp(player), System.currentTimeMillis());
                    player.sendMessage(legacy(authManager.getMessages().get("register.success")));
                } else {
                    player.sendMessage("§cRegistration failed. Please try again.");
                }
            });
        });

        return true;
    }

    private String legacy(String message) {
        return message.replace('&', '§');
    }
}
