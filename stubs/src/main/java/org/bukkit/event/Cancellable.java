/* A stand-in for the Paper server: an event that a listener can stop. */
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
