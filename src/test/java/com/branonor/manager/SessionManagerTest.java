/*
 * Checks that a session is bound to its IP and expires after its timeout, here 1 second from
 * config.
 */
package com.branonor.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionManagerTest {

    @Test
    void aSessionHoldsForItsIpUntilItExpires(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "config.yml", "session:\n  timeout-seconds: 1\n")) {
            SessionManager sessions = s.plugin().getSessionManager();
            // Created as Alice and looked up as alice, so the name's case does not matter.
            sessions.createSession("Alice", "1.2.3.4");
            assertTrue(sessions.hasValidSession("alice", "1.2.3.4"));
            // Another IP rejects the session and removes it.
            assertFalse(sessions.hasValidSession("alice", "5.6.7.8"));
            assertFalse(sessions.hasValidSession("alice", "1.2.3.4"));

            sessions.createSession("alice", "1.2.3.4");
            // 1.1 seconds is past the 1-second timeout, so the session has expired.
            Thread.sleep(1100);
            assertFalse(sessions.hasValidSession("alice", "1.2.3.4"));
        }
    }
}
