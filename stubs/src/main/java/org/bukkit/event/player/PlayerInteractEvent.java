/* A stand-in for the Paper server: a player uses or hits something. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    public PlayerInteractEvent(Player player) {
        super(player);
    }
}
