/*
 * On join, a player either resumes a stored session or is locked out until they log in. A session
 * valid for the lowercase name and current IP marks them authenticated. Otherwise they are marked
 * unauthenticated and their state is moved into limbo. They are then prompted to log in or
 * register, depending on whether the account exists, and given a login deadline.
 */
package com.branonor.listener;

import com.branonor.manager.AuthManager;
import com.branonor.manager.SessionManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final AuthManager authManager;
    private final SessionManager sessionManager;

    public PlayerJoinListener(AuthManager authManager, SessionManager sessionManager) {
        this.authManager = authManager;
        this.sessionManager = sessionManager;
    }

    /**
     * HIGHEST runs after handlers of lower priority for the same event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String name = player.getName().toLowerCase();
        String ip = authManager.getPlayerIp(player);

        // On a valid session, no limbo is made and no timeout is scheduled.
        if (sessionManager.hasValidSession(name, ip)) {
            authManager.markAuthenticated(player);
            player.sendMessage(legacy(authManager.getMessages().get("login.session-valid")));
            return;
        }

        authManager.markUnauthenticated(player);
        authManager.createLimbo(player);

        // The lookup completes later, possibly after the player has left, so the callback checks
        // isOnline before sending a prompt.
        authManager.isRegistered(name).thenAccept(registered -> {
            if (!player.isOnline()) return;
            if (registered) {
                player.sendMessage(legacy(authManager.getMessages().get("login-prompt")));
            } else {
                player.sendMessage(legacy(authManager.getMessages().get("register-prompt")));
            }
        });

        // The deadline starts at once and does not wait for the registration lookup above.
        authManager.scheduleLoginTimeout(player);
    }

    /**
     * Every '&' becomes the section-sign formatting prefix, including any meant literally.
     */
    private String legacy(String message) {
        return message.replace('&', '\u00A7');
    }
}
