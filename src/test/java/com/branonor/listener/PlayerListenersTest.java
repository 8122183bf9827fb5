/*
 * Checks the join, quit and restriction listeners through console lines. A join without a valid
 * session puts the player in limbo, with survival mode and an empty inventory, until login gives
 * the saved state back. Quitting in limbo gives that state back before the player leaves. Only a
 * player who is not logged in is held.
 */
package com.branonor.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.branonor.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerListenersTest {

    private static final String PASSWORD = "Tr0ub4dor&3";

    @Test
    void joinTakesLimboUntilLoginOrLetsASessionIn(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "config.yml", "security:\n  login-timeout-seconds: 1\n")) {
            s.run("join alice", "Please register");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("give alice diamond 2");
            s.run("gamemode alice creative");
            s.run("quit alice");
            s.run("join alice 10.0.0.2", "Please log in");
            s.run("status alice", "SURVIVAL", "inventory []");
            s.run("as alice /login " + PASSWORD, "You are logged in.");
            s.run("status alice", "CREATIVE", "inventory [2 diamond]");
            s.run("quit alice");
            // Same IP within the session timeout, so she is let straight in.
            s.run("join alice 10.0.0.2", "Welcome back, your session is still valid.");
            // bob never registers, so the 1-second timeout kicks him.
            s.run("join bob", "Please register", "bob was kicked: You took too long to log in.");
        }
    }

    @Test
    void quitGivesLimboBackAndDropsLoginState(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join alice", "Please register");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("give alice diamond 2");
            s.run("gamemode alice creative");
            s.run("move alice 5 64 5", "alice moved");
            s.run("as alice /logout", "Please log in");
            // One wrong password leaves 4 attempts under the untouched config.
            s.run("as alice /login wrong", "4 attempts left");
            Player alice = s.server.getPlayer("alice");
            // Quitting from limbo puts game mode, inventory and position back on the player
            // object, which the three checks read after the quit.
            s.run("quit alice");
            assertEquals(GameMode.CREATIVE, alice.getGameMode());
            assertEquals("2 diamond", String.valueOf(alice.getInventory().getContents()[0]));
            assertEquals(5, alice.getLocation().getX());
            s.run("join alice 10.0.0.2", "Please log in");
            // The failed attempt from before the quit is forgotten, so the count starts at 4
            // again.
            s.run("as alice /login wrong", "4 attempts left");
        }
    }

    @Test
    void onlyAPlayerNotLoggedInIsRestricted(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join alice", "Please register");
            // The chat is cancelled, so alice's line never appears as <alice>.
            assertFalse(s.run("as alice hello", "[alice] You must log in first.").contains("<alice>"));
            s.run("as alice /authme", "[alice] You must log in first.");
            s.run("move alice 5 64 5", "alice could not move");
            s.run("move alice 0 64 0", "alice moved");
            s.run("interact alice", "alice could not interact");
            // Allowed commands match case-insensitively, so /LOGIN still reaches the login
            // command.
            s.run("as alice /LOGIN x", "You are not registered.");
            Files.writeString(s.dataFolder.resolve("config.yml"), "restrictions:\n  allowed-commands: [register, logout]\n");
            s.run("/authme reload", "reloaded");
            // After reload logout is allowed, so /logout reaches its command and answers instead
            // of being blocked.
            s.run("as alice /logout", "You are not logged in.");

            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("as alice hello", "<alice> hello");
            s.run("as alice /authme", "You do not have permission to do that.");
            s.run("move alice 5 64 5", "alice moved to 5.0 64.0 5.0");
            s.run("interact alice", "alice interacts");
        }
    }
}
