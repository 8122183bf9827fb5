/* A stand-in for the Paper server: a player, whose state the server keeps while they are away. */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private volatile InetSocketAddress address;
    private volatile boolean online;
    private volatile boolean op;
    private volatile float exp;
    private volatile int level;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Location location = new Location(0, 64, 0);
    private volatile boolean allowFlight;
    private volatile boolean flying;
    private volatile double health = 20;
    private volatile int foodLevel = 20;
    private volatile float saturation = 5;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Called by the server when the player joins (an address) or leaves (null). */
    public void setAddress(InetSocketAddress address) {
        this.address = address;
        this.online = address != null;
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public InetSocketAddress getAddress() { return address; }
    public boolean isOnline() { return online; }
    public void setOp(boolean op) { this.op = op; }
    public PlayerInventory getInventory() { return inventory; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public GameMode getGameMode() { return gameMode; }
    /**
     * Leaves flight as it is; a real server allows flight in creative and spectator.
     */
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public Location getLocation() { return location.clone(); }
    public boolean getAllowFlight() { return allowFlight; }
    public boolean isFlying() { return flying; }
    public double getHealth() { return health; }
    public int getFoodLevel() { return foodLevel; }
    public float getSaturation() { return saturation; }
    /**
     * No range checks; Bukkit rejects health outside zero to the maximum.
     */
    public void setHealth(double health) { this.health = health; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        if (!allowFlight) flying = false;
    }

    public void setFlying(boolean flying) {
        // Without allowed flight this quietly stays false; Bukkit throws IllegalArgumentException.
        this.flying = flying && allowFlight;
    }

    public boolean teleport(Location location) {
        // Always moves and returns true, firing no teleport event; Bukkit fires
        // PlayerTeleportEvent and can return false.
        this.location = location.clone();
        return true;
    }

    /** Only an operator holds permissions: the plug-in's one permission is given to operators. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.tell(name, message);
    }

    /** The player leaves on the server's main thread, as any kick does. */
    public void kick(Component reason) {
        server.kick(this, LegacyComponentSerializer.legacySection().serialize(reason));
    }
}
