/*
 * Drives the /authme admin command from the console and from a player: permission, usage replies,
 * each subcommand, reload and tab completion. The second test checks how an admin register or
 * unregister acts on an online player who is still in limbo.
 */
package com.branonor.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.TestServer;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthMeCommandTest {

    private static final String PASSWORD = "Tr0ub4dor&3";
    private static final String END = System.lineSeparator();

    @Test
    void subcommandsRepliesAndTabCompletion(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join alice", "Please register");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            // alice is logged in but not op, so the permission check gives this reply, not the
            // login restriction; after op the same command lists the help.
            s.run("as alice /authme", "[alice] You do not have permission to do that.");
            // Without permission the list is empty; END pins the end of the line, so an empty list
            // cannot match a longer one.
            s.run("tab alice authme ", "Completions for alice: " + END);
            s.run("op alice");
            s.run("as alice /authme", "[alice] === Let's Auth Admin Commands ===");
            s.run("/authme nothing", "[console] /authme info <player> - View player info");

            s.run("/authme register bob", "Usage: /authme register");
            s.run("/authme register bob Secr3t!xyz", "Registered bob.");
            // Bob differs from bob only in case and still counts as registered, since the
            // lower-cased name is the storage key.
            s.run("/authme register Bob x", "Bob is already registered.");
            s.run("/authme changepassword bob", "Usage: /authme changepassword");
            s.run("/authme changepassword bob N3wPass!", "Changed the password of bob.");
            s.run("/authme changepassword nobody x", "No such player.");
            s.run("/authme info", "Usage: /authme info <player>");
            // Only the start of each date is matched, so the test does not depend on the clock;
            // bob was registered from the console and has not logged in, so no IP is stored.
            s.run("/authme info bob", "Player: bob", "Registered: 20", "Last login: 20", "IP: Unknown");
            s.run("/authme info nobody", "No such player.");
            s.run("join bob 10.0.0.3", "Please log in");
            s.run("as bob /login N3wPass!", "You are logged in.");

            s.run("/authme unregister", "Usage: /authme unregister");
            s.run("/authme unregister bob", "Unregistered bob.");
            // Unregistering an online player logs them out asynchronously, so the test waits for
            // it before bob quits and rejoins as unregistered.
            s.until(() -> !s.plugin().getAuthManager().isAuthenticated(s.server.getPlayer("bob")));
            s.run("quit bob");
            s.run("join bob 10.0.0.3", "Please register");
            s.run("/authme unregister bob", "No such player.");
            s.run("/authme reload", "Configuration reloaded.");

            s.run("tab alice authme ", "Completions for alice: register, unregister, changepassword, reload, info" + END);
            // Prefix matching ignores case, so CH completes to changepassword.
            s.run("tab console authme CH", "Completions for console: changepassword" + END);
            // info completes online player names, here alice from A; reload takes no argument, so
            // nothing is offered.
            s.run("tab console authme info A", "Completions for console: alice" + END);
            s.run("tab console authme reload ", "Completions for console: " + END);
        }
    }

    @Test
    void onlinePlayersRegisteredOrUnregisteredByAnAdmin(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "config.yml", "security:\n  login-timeout-seconds: 2\n")) {
            // Registered while in limbo: let in.
            s.run("join carol", "Please register");
            s.run("/authme register carol " + PASSWORD, "Registered carol.");
            Player carol = s.server.getPlayer("carol");
            s.until(() -> s.plugin().getAuthManager().isAuthenticated(carol));

            // Unregistered while in limbo: the state limbo saved first and a fresh timeout.
            s.run("join alice", "Please register");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("give alice diamond 2");
            s.run("quit alice");
            s.run("join alice 10.0.0.2", "Please log in");
            Player alice = s.server.getPlayer("alice");
            s.run("wait 1");
            s.run("/authme unregister alice", "Unregistered alice.");
            // 1 + 1.3 seconds is past the 2-second timeout counted from the join, so alice still
            // being online shows that the unregister started a fresh timeout.
            s.run("wait 1.3");
            assertTrue(alice.isOnline());
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "You are registered and logged in.");
            // The diamonds saved when alice joined into limbo come back after registering, so the
            // unregister did not save the emptied inventory over them.
            s.run("status alice", "inventory [2 diamond]");
            assertTrue(carol.isOnline());
        }
    }
}
