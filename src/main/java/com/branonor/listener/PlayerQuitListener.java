package com.branonor.listener;

import com.branonor.manager.AuthManager;
import com.branonor.manager.SessionManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Drops a leaving player's login state. Sessions are kept, so a rejoin from the same IP within the
 * session timeout lets the player straight in.
 */
public class PlayerQuitListener implements Listener {

    private final AuthManager authManager;
    private final SessionManager sessionManager;

    public PlayerQuitListener(AuthManager authManager, SessionManager sessionManager) {
        this.authManager = authManager;
        this.sessionManager = sessionManager;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // A player still in limbo gets the saved state back before the server saves them, else
        // the cleared inventory would be saved and the items lost.
        authManager.restoreLimbo(player);
        authManager.cleanup(player);
    }
}
