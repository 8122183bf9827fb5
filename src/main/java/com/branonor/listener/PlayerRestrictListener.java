package com.branonor.listener;

import com.branonor.SecureAuth;
import com.branonor.manager.AuthManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Keeps a player who is not logged in from chatting, running commands other than the allowed
 * ones, moving off the spot and interacting. A logged-in player is never restricted.
 */
public class PlayerRestrictListener implements Listener {

    private final SecureAuth plugin;
    private final AuthManager authManager;

    public PlayerRestrictListener(SecureAuth plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (authManager.isAuthenticated(event.getPlayer())) return;
        event.setCancelled(true);
        event.getPlayer().sendMessage(legacy(authManager.getMessages().get("must-login-first")));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (authManager.isAuthenticated(player)) return;
        // The list is read from the config at each command, so /authme reload changes it.
        String name = event.getMessage().substring(1).split(" ")[0];
        if (plugin.getConfig().getStringList("restrictions.allowed-commands").stream().anyMatch(name::equalsIgnoreCase)) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(legacy(authManager.getMessages().get("must-login-first")));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent event) {
        if (authManager.isAuthenticated(event.getPlayer())) return;
        // Only a change of position is stopped, so turning on the spot stays free.
        Location from = event.getFrom();
        Location to = event.getTo();
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        if (!authManager.isAuthenticated(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    private String legacy(String message) {
        return message.replace('&', '\u00A7');
    }
}
