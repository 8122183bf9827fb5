/*
 * Tracks per-player login state in concurrent collections keyed by UUID: who is authenticated,
 * failed-attempt counts, pending timeout kicks and saved limbo state. createLimbo snapshots the
 * player and strips inventory, XP, game mode and flight, and restoreLimbo puts that snapshot back.
 * cleanup drops every per-player entry and cancels any pending kick. Account lookups and saves are
 * forwarded to the DataSource as futures, and the attempt limit and timeout are read from config
 * once, in the constructor.
 */
package com.branonor.manager;

import com.branonor.SecureAuth;
import com.branonor.config.MessageConfig;
import com.branonor.model.UserAccount;
import com.branonor.storage.DataSource;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class AuthManager {

    private final SecureAuth plugin;
    private final DataSource dataSource;
    private final PasswordManager passwordManager;
    private final MessageConfig messages;
    private final Set<UUID> authenticatedPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Integer> loginAttempts = new ConcurrentHashMap<>();
    private final Map<UUID, BukkitTask> timeoutTasks = new ConcurrentHashMap<>();
    private final Map<UUID, LimboPlayer> limboPlayers = new ConcurrentHashMap<>();

    private final int maxLoginAttempts;
    private final int loginTimeoutSeconds;

    public AuthManager(SecureAuth plugin, DataSource dataSource, PasswordManager passwordManager, MessageConfig messages) {
        this.plugin = plugin;
        this.dataSource = dataSource;
        this.passwordManager = passwordManager;
        this.messages = messages;
        // Defaults are 5 attempts and 60 seconds when the keys are absent; later config edits need
        // a new instance.
        this.maxLoginAttempts = plugin.getConfig().getInt("security.max-login-attempts", 5);
        this.loginTimeoutSeconds = plugin.getConfig().getInt("security.login-timeout-seconds", 60);
    }

    public boolean isAuthenticated(Player player) {
        return authenticatedPlayers.contains(player.getUniqueId());
    }

    public boolean isAuthenticated(UUID uuid) {
        return authenticatedPlayers.contains(uuid);
    }

    /**
     * Also clears the failed-attempt count, so a later failure starts again from 1.
     */
    public void markAuthenticated(Player player) {
        authenticatedPlayers.add(player.getUniqueId());
        loginAttempts.remove(player.getUniqueId());
    }

    /**
     * Only removes the flag; attempts, limbo and any timeout task are left as they are.
     */
    public void markUnauthenticated(Player player) {
        authenticatedPlayers.remove(player.getUniqueId());
    }

    /**
     * The content arrays and location are cloned, so the snapshot does not follow later inventory
     * changes or movement. Array clones are shallow, so the ItemStack objects themselves are
     * shared.
     */
    public void createLimbo(Player player) {
        LimboPlayer limbo = new LimboPlayer(
                player.getInventory().getContents().clone(),
                player.getInventory().getArmorContents().clone(),
                player.getExp(),
                player.getLevel(),
                player.getGameMode(),
                player.getLocation().clone(),
                player.getAllowFlight()
        );
        // A second call before restore keeps the state saved first, not the already-cleared one.
        limboPlayers.putIfAbsent(player.getUniqueId(), limbo);

        player.getInventory().clear();
        player.setExp(0);
        player.setLevel(0);
        player.setGameMode(GameMode.SURVIVAL);
        player.setAllowFlight(false);
        player.setFlying(false);
        // Health, food and saturation are reset here but not saved, so restoreLimbo leaves them at
        // these values.
        player.setHealth(20.0);
        player.setFoodLevel(20);
        player.setSaturation(20.0f);
    }

    /**
     * Removing the entry makes a second call a no-op; this does not mark the player authenticated
     * or cancel the timeout.
     */
    public void restoreLimbo(Player player) {
        LimboPlayer limbo = limboPlayers.remove(player.getUniqueId());
        if (limbo == null) return;

        player.getInventory().setContents(limbo.inventory);
        player.getInventory().setArmorContents(limbo.armor);
        player.setExp(limbo.exp);
        player.setLevel(limbo.level);
        player.setGameMode(limbo.gameMode);
        player.setAllowFlight(limbo.allowFlight);
        // The player is teleported back to where they stood when limbo was created.
        player.teleport(limbo.location);
    }

    public void handleFailedLogin(Player player) {
        // merge counts atomically from 1. With the limit at 5, the first failure yields 1 and
        // reports 4 left, and the fifth failure kicks.
        int attempts = loginAttempts.merge(player.getUniqueId(), 1, Integer::sum);
        if (attempts >= maxLoginAttempts) {
            player.kick(LegacyComponentSerializer.legacyAmpersand().deserialize(
                    messages.get("kick-too-many-attempts")));
            // The count is reset after the kick, so a rejoining player starts from zero.
            loginAttempts.remove(player.getUniqueId());
        } else {
            // {attempts} shows the number of tries still left, not the number used.
            player.sendMessage(legacy(messages.get("login.wrong-password")
                    .replace("{attempts}", String.valueOf(maxLoginAttempts - attempts))));
        }
    }

    /**
     * Delay is in ticks at 20 per second, so 60 seconds becomes 1200 ticks. The task rechecks
     * authentication when it fires, so a player who logs in is not kicked even if the task is
     * never cancelled.
     */
    public void scheduleLoginTimeout(Player player) {
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isAuthenticated(player) && player.isOnline()) {
                player.kick(LegacyComponentSerializer.legacyAmpersand().deserialize(messages.get("login-timeout")));
            }
        }, 20L * loginTimeoutSeconds);
        // A later call replaces the stored task and cancels the earlier one.
        BukkitTask earlier = timeoutTasks.put(player.getUniqueId(), task);
        if (earlier != null) earlier.cancel();
    }

    /**
     * Does nothing when no task is stored.
     */
    public void cancelTimeout(Player player) {
        BukkitTask task = timeoutTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    /**
     * Saved limbo state is discarded here without being applied to the player.
     */
    public void cleanup(Player player) {
        authenticatedPlayers.remove(player.getUniqueId());
        loginAttempts.remove(player.getUniqueId());
        limboPlayers.remove(player.getUniqueId());
        BukkitTask task = timeoutTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    public CompletableFuture<Boolean> isRegistered(String name) {
        return dataSource.isRegistered(name);
    }

    public CompletableFuture<UserAccount> getAccount(String name) {
        return dataSource.getAccount(name);
    }

    /**
     * The lowercase name is the key field and the original-case name is kept beside it; both
     * timestamps come from the clock at creation.
     */
    public CompletableFuture<Boolean> registerAccount(Player player, String passwordHash) {
        UserAccount account = new UserAccount(
                player.getName().toLowerCase(),
                player.getName(),
                passwordHash,
                getPlayerIp(player),
                System.currentTimeMillis(),
                System.currentTimeMillis()
        );
        return dataSource.saveAccount(account);
    }

    public PasswordManager getPasswordManager() {
        return passwordManager;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public MessageConfig getMessages() {
        return messages;
    }

    public String getPlayerIp(Player player) {
        if (player.getAddress() != null) {
            // Returns the textual host address, without the port.
            return player.getAddress().getAddress().getHostAddress();
        }
        return "";
    }

    /**
     * Same '&' conversion as the join listener; used for chat messages, while kicks go through the
     * Adventure ampersand serializer instead.
     */
    private String legacy(String message) {
        return message.replace('&', '\u00A7');
    }

    /**
     * Snapshot held between createLimbo and restoreLimbo.
     */
    private record LimboPlayer(
            ItemStack[] inventory,
            ItemStack[] armor,
            float exp,
            int level,
            GameMode gameMode,
            Location location,
            boolean allowFlight
    ) {}
}
