/*
 * Implements the admin command, with subcommands register, unregister, changepassword, reload and
 * info, plus tab completion for them. onCommand checks the admin permission and then dispatches on
 * the first argument. Each handler validates its argument count, starts asynchronous work through
 * AuthManager, its PasswordManager and its DataSource, and replies to the sender from the future's
 * callback. Accounts are always keyed by the lower-cased player name, while the name as typed
 * appears in messages. Message templates from AuthManager pass through legacy before they are
 * sent.
 */
package com.branonor.command;

import com.branonor.SecureAuth;
import com.branonor.manager.AuthManager;
import com.branonor.model.UserAccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthMeCommand implements TabExecutor {

    private final SecureAuth plugin;
    private final AuthManager authManager;

    public AuthMeCommand(SecureAuth plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A refused sender gets a message, but the method still returns true, so Bukkit never
        // prints the plugin.yml usage text.
        if (!sender.hasPermission("secureauth.admin")) {
            sender.sendMessage(legacy(authManager.getMessages().get("admin.no-permission")));
            return true;
        }

        if (args.length < 1) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match in any case. An unknown subcommand shows the help list, just as no
        // arguments do.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "register" -> handleRegister(sender, args);
            case "unregister" -> handleUnregister(sender, args);
            case "changepassword" -> handleChangePassword(sender, args);
            case "reload" -> handleReload(sender);
            case "info" -> handleInfo(sender, args);
            default -> sendHelp(sender);
        }

        return true;
    }

    private void handleRegister(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(legacy(authManager.getMessages().get("admin.register-usage")));
            return;
        }

        String playerName = args[1];
        String password = args[2];

        // Existence is checked first. An existing account short-circuits to a completed false, so
        // no hash is computed and the final callback reports the account as already existing.
        authManager.isRegistered(playerName.toLowerCase()).thenCompose(registered -> {
            if (registered) {
                return CompletableFuture.completedFuture(false);
            }

            return authManager.getPasswordManager().hashPassword(password).thenCompose(hash -> {
                // The key is the lower-cased name and the real name is kept as typed. The IP is
                // empty, which info later shows as "Unknown", and both registration and last-login
                // times are set to now.
                UserAccount account = new UserAccount(
                    playerName.toLowerCase(),
                    playerName,
                    hash,
                    "",
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
                );
                return authManager.getDataSource().saveAccount(account);
            });
        }).thenAccept(success -> {
            if (success) {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.register-success")
                    .replace("{player}", playerName)));

                Player target = Bukkit.getPlayer(playerName);
                if (target != null && !authManager.isAuthenticated(target)) {
                    authManager.markAuthenticated(target);
                    authManager.cancelTimeout(target);
                    authManager.restoreLimbo(target);
                }
            } else {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.register-already-exists")
                    .replace("{player}", playerName)));
            }
        });
    }

    private void handleUnregister(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(legacy(authManager.getMessages().get("admin.unregister-usage")));
            return;
        }

        String playerName = args[1];

        // Deletes by lower-cased name. A false result is reported as player not found.
        authManager.getDataSource().deleteAccount(playerName.toLowerCase()).thenAccept(success -> {
            if (success) {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.unregister-success")
                    .replace("{player}", playerName)));

                // The session goes too, so a rejoin does not skip registering. If the player is
                // online, they lose authentication, go back into limbo and get a fresh login timeout.
                plugin.getSessionManager().removeSession(playerName);
                Player target = Bukkit.getPlayer(playerName);
                if (target != null) {
                    authManager.markUnauthenticated(target);
                    authManager.createLimbo(target);
                    authManager.scheduleLoginTimeout(target);
                }
            } else {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.player-not-found")));
            }
        });
    }

    private void handleChangePassword(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(legacy(authManager.getMessages().get("admin.changepassword-usage")));
            return;
        }

        String playerName = args[1];
        String newPassword = args[2];

        // Hashing runs before the update, so it happens even for a name with no account. A false
        // from updatePassword is reported as player not found. No length or strength rules apply
        // here, unlike the player's own command.
        authManager.getPasswordManager().hashPassword(newPassword).thenCompose(hash ->
            authManager.getDataSource().updatePassword(playerName.toLowerCase(), hash)
        ).thenAccept(success -> {
            if (success) {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.changepassword-success")
                    .replace("{player}", playerName)));
            } else {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.player-not-found")));
            }
        });
    }

    private void handleReload(CommandSender sender) {
        // Reloads only the plugin config. Limits that other command executors read in their
        // constructors keep the values they were built with.
        plugin.reloadConfig();
        sender.sendMessage(legacy(authManager.getMessages().get("admin.reload-success")));
    }

    private void handleInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            // This usage line is fixed text rather than a message key.
            sender.sendMessage("§cUsage: /authme info <player>");
            return;
        }

        String playerName = args[1];

        authManager.getAccount(playerName.toLowerCase()).thenAccept(account -> {
            if (account == null) {
                sender.sendMessage(legacy(authManager.getMessages().get("admin.player-not-found")));
                return;
            }

            // SimpleDateFormat is not thread-safe, so a new one is built for each call instead of
            // being shared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String info = authManager.getMessages().get("admin.info-format")
                .replace("{player}", account.getRealName())
                .replace("{date}", sdf.format(new Date(account.getRegistrationDate())))
                .replace("{lastLogin}", account.getLastLogin() > 0 ? sdf.format(new Date(account.getLastLogin())) : "Never")
                .replace("{ip}", account.getIp().isEmpty() ? "Unknown" : account.getIp());

            sender.sendMessage(legacy(info));
        });
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6=== Let's Auth Admin Commands ===");
        sender.sendMessage("§e/authme register <player> <password> §7- Register a player");
        sender.sendMessage("§e/authme unregister <player> §7- Unregister a player");
        sender.sendMessage("§e/authme changepassword <player> <newPassword> §7- Change player password");
        sender.sendMessage("§e/authme reload §7- Reload configuration");
        sender.sendMessage("§e/authme info <player> §7- View player info");
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // Senders without the admin permission get an empty list, not null.
        if (!sender.hasPermission("secureauth.admin")) {
            return completions;
        }

        // For the first argument, suggests subcommands that start with the lower-cased input. For
        // example, "ch" yields only changepassword, and empty input yields all five.
        if (args.length == 1) {
            List<String> subs = List.of("register", "unregister", "changepassword", "reload", "info");
            String input = args[0].toLowerCase();
            for (String sub : subs) {
                if (sub.startsWith(input)) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2 && !args[0].equalsIgnoreCase("reload")) {
            String input = args[1].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase().startsWith(input)) {
                    completions.add(player.getName());
                }
            }
        }

        return completions;
    }

    /**
     * Turns every '&' into the section sign used by legacy colour codes, including any '&' meant
     * literally.
     */
    private String legacy(String message) {
        return message.replace('&', '§');
    }
}
