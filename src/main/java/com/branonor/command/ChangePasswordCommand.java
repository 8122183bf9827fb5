/*
 * Lets a logged-in player replace their own password with /changepassword <old> <new>. The old
 * password is checked against the stored hash first. Only then is the new one run through the
 * configured length and strength rules, hashed, and written through the data source. The limits
 * are read from config once, when the executor is built, and are held in final fields. Every
 * asynchronous callback checks that the player is still online before replying.
 */
package com.branonor.command;

import com.branonor.SecureAuth;
import com.branonor.manager.AuthManager;
import com.branonor.security.PasswordStrengthEvaluator;

import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ChangePasswordCommand extends AuthCommand {

    private final SecureAuth plugin;
    private final AuthManager authManager;
    private final PasswordStrengthEvaluator strengthEvaluator;
    private final PasswordStrengthEvaluator.Strength minStrength;
    private final int minPasswordLength;
    private final int maxPasswordLength;

    public ChangePasswordCommand(SecureAuth plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.strengthEvaluator = new PasswordStrengthEvaluator();
        // valueOf needs an exact constant name. An unknown or differently cased value throws
        // IllegalArgumentException, so the executor is never built. The default is FAIR.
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

        // The usage check comes before the authentication check, so an unauthenticated player with
        // too few arguments sees the usage message.
        if (args.length < 2) {
            player.sendMessage(legacy(authManager.getMessages().get("changepassword.usage")));
            return true;
        }

        if (!authManager.isAuthenticated(player)) {
            player.sendMessage(legacy(authManager.getMessages().get("must-login-first")));
            return true;
        }

        String oldPassword = args[0];
        String newPassword = args[1];

        // Looks up the account by lower-cased name, then maps it to null when it is missing or the
        // old password fails. Both cases therefore get the same wrong-old-password reply.
        authManager.getAccount(player.getName().toLowerCase()).thenCompose(account -> {
            if (account == null) {
                return CompletableFuture.completedFuture(null);
            }
            return authManager.getPasswordManager()
                .checkPassword(oldPassword, account.getPasswordHash())
                .thenApply(valid -> valid ? account : null);
        }).thenAccept(account -> {
            // The lookup and hash check finish later. If the player has left by then, nothing is
            // sent and nothing is changed.
            if (!player.isOnline()) {
                return;
            }

            if (account == null) {
                player.sendMessage(legacy(authManager.getMessages().get("changepassword.wrong-old-password")));
                return;
            }

            // The bounds are inclusive. With the defaults 6 and 128, "abc12" (length 5) fails with
            // {min} shown as 6. These checks reuse the register message keys.
            if (newPassword.length() < minPasswordLength) {
                player.sendMessage(legacy(authManager.getMessages().get("register.password-too-short")
                    .replace("{min}", String.valueOf(minPasswordLength))));
                return;
            }

            if (newPassword.length() > maxPasswordLength) {
                player.sendMessage(legacy(authManager.getMessages().get("register.password-too-long")
                    .replace("{max}", String.valueOf(maxPasswordLength))));
                return;
            }

            PasswordStrengthEvaluator.Strength strength = strengthEvaluator.evaluate(newPassword);
            // Strengths are compared by numeric level, so a strength equal to the configured
            // minimum passes.
            if (strength.getLevel() < minStrength.getLevel()) {
                player.sendMessage(legacy(authManager.getMessages().get("changepassword.password-weak")
                    .replace("{strength}", strength.getDisplayName())
                    .replace("{required}", minStrength.getDisplayName())));
                return;
            }

            // Reached only after every check passes. The update is keyed by lower-cased name, and
            // a false result gets a fixed fallback message.
            authManager.getPasswordManager().hashPassword(newPassword).thenCompose(hash ->
                authManager.getDataSource().updatePassword(player.getName().toLowerCase(), hash)
            ).thenAccept(success -> {
                if (!player.isOnline()) return;
                
                if (success) {
                    player.sendMessage(legacy(authManager.getMessages().get("changepassword.success")));
                } else {
                    player.sendMessage("§cFailed to change password. Please try again.");
                }
            });
        });

        return true;
    }

    private String legacy(String message) {
        return message.replace('&', '§');
    }
}
