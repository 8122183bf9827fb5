/*
 * Runs each player command end to end as alice on a fresh server: register, login, logout,
 * changepassword and unregister. Each test walks through the usage and error replies to the
 * success path. It then checks the stored account, the login state and the session directly.
 */
package com.branonor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.TestServer;
import com.branonor.manager.AuthManager;
import com.branonor.model.UserAccount;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerCommandsTest {

    private static final String PASSWORD = "Tr0ub4dor&3";
    /**
     * Four characters repeated 33 times make 132 characters, just over the 128-character limit.
     */
    private static final String TOO_LONG = "Aa1!".repeat(33);

    @Test
    void register(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join alice", "Please register");
            s.run("as alice /register x", "Usage: /register");
            s.run("as alice /register Abcdef1! Abcdef1?", "do not match");
            s.run("as alice /register Ab1! Ab1!", "at least 6 characters");
            s.run("as alice /register " + TOO_LONG + " " + TOO_LONG, "at most 128 characters");
            // password has 8 characters, so it passes both length checks and fails only on
            // strength.
            s.run("as alice /register password password", "too weak (Very Weak); it must be at least Fair");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "You are registered and logged in.");
            UserAccount account = s.plugin().getDataSource().getAccount("alice").join();
            // $2a$10$ marks a bcrypt hash with work factor 10, that is 2^10 rounds, under the
            // config the test leaves untouched.
            assertTrue(account.getPasswordHash().startsWith("$2a$10$"));
            assertTrue(s.plugin().getAuthManager().isAuthenticated(s.server.getPlayer("alice")));
            assertTrue(s.plugin().getSessionManager().hasValidSession("alice", "127.0.0.1"));
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "You are already registered.");

            s.run("quit alice");
            s.run("join alice 10.0.0.2", "Please log in");
            // Once an account exists, register refuses before looking at its arguments, even a
            // mismatched pair.
            s.run("as alice /register a b", "You are already registered.");
        }
    }

    @Test
    void login(@TempDir Path dir) throws Exception {
        // Two attempts leave 1 after one wrong password, and the second wrong one kicks.
        try (TestServer s = new TestServer(dir, "config.yml", "security:\n  max-login-attempts: 2\n")) {
            s.run("join alice", "Please register");
            s.run("as alice /login", "Usage: /login");
            s.run("as alice /login " + PASSWORD, "You are not registered.");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("as alice /login " + PASSWORD, "You are already logged in.");
            s.run("quit alice");
            long before = System.currentTimeMillis();
            s.run("join alice 10.0.0.2", "Please log in");
            s.run("as alice /login wrong", "Wrong password. 1 attempts left.");
            s.run("as alice /login " + PASSWORD, "You are logged in.");
            assertTrue(s.plugin().getSessionManager().hasValidSession("alice", "10.0.0.2"));
            // The last-login write is asynchronous, so the test polls until it is at least the
            // time read before the join.
            s.until(() -> s.plugin().getDataSource().getAccount("alice").join().getLastLogin() >= before);
            assertEquals("10.0.0.2", s.plugin().getDataSource().getAccount("alice").join().getIp());

            // The wrong attempt from before the successful login does not carry over: one wrong
            // password again leaves 1.
            s.run("as alice /logout", "Please log in");
            s.run("as alice /login wrong", "1 attempts left");
            s.run("as alice /login wrong", "alice was kicked: Too many failed login attempts.", "alice left the game");
        }
    }

    @Test
    void logout(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "config.yml",
                "security:\n  login-timeout-seconds: 1\nrestrictions:\n  allowed-commands: [register, logout]\n")) {
            s.run("join alice", "Please register");
            s.run("as alice /logout", "You are not logged in.");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("give alice diamond");
            s.run("as alice /logout", "You are logged out.", "Please log in");
            assertFalse(s.plugin().getAuthManager().isAuthenticated(s.server.getPlayer("alice")));
            assertFalse(s.plugin().getSessionManager().hasValidSession("alice", "127.0.0.1"));
            // Logout puts alice back in limbo, which empties the inventory that held the diamond.
            s.run("status alice", "inventory []");
            // Logout schedules a new login timeout, so alice is kicked once the configured 1
            // second has passed.
            s.run("wait 0", "alice was kicked: You took too long to log in.");
        }
    }

    @Test
    void changePassword(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join alice", "Please register");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("as alice /changepassword x", "Usage: /changepassword");
            // A wrong old password is reported even though the new one would pass every check.
            s.run("as alice /changepassword wrong Kx9#mPw2", "The old password is wrong.");
            s.run("as alice /changepassword " + PASSWORD + " Ab1!", "at least 6 characters");
            s.run("as alice /changepassword " + PASSWORD + " " + TOO_LONG, "at most 128 characters");
            s.run("as alice /changepassword " + PASSWORD + " password", "too weak (Very Weak)");
            s.run("as alice /changepassword " + PASSWORD + " Kx9#mPw2", "Your password has been changed.");
            s.run("as alice /logout", "logged out");
            // After the change the old password no longer logs in and the new one does.
            s.run("as alice /login " + PASSWORD, "Wrong password.");
            s.run("as alice /login Kx9#mPw2", "You are logged in.");
        }
    }

    @Test
    void unregister(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join alice", "Please register");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "logged in");
            s.run("as alice /unregister", "Usage: /unregister");
            // The [alice] prefix checks that the reply goes to the player, not the console.
            s.run("as alice /unregister wrong", "[alice] Wrong password.");
            // The success reply comes first, then the register prompt.
            s.run("as alice /unregister " + PASSWORD, "Your account has been deleted.", "Please register");
            Player alice = s.server.getPlayer("alice");
            AuthManager auth = s.plugin().getAuthManager();
            assertFalse(auth.isAuthenticated(alice));
            assertFalse(s.plugin().getSessionManager().hasValidSession("alice", "127.0.0.1"));
            // The account is gone from storage, so login reports not registered and register works
            // again.
            s.run("as alice /login " + PASSWORD, "You are not registered.");
            s.run("as alice /register " + PASSWORD + " " + PASSWORD, "You are registered and logged in.");
        }
    }
}
