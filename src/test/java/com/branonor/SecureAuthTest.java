/*
 * Starts the plug-in on a fresh data folder and checks start-up and shutdown: the log lines, the
 * files written on first start, and that every command has an executor. It then checks that
 * stopping clears sessions and storage. A second test shows that database.type picks H2 or falls
 * back to SQLite, as the log line reports.
 */
package com.branonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.model.UserAccount;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecureAuthTest {

    @Test
    void startWritesFilesRegistersCommandsAndStopClosesStorage(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir);
        SecureAuth plugin = s.plugin();
        assertTrue(s.output().contains("Let's Auth has been enabled!"));
        assertTrue(s.output().contains("Database: SQLITE"));
        for (String file : List.of("config.yml", "messages.yml", "auth.db")) {
            assertTrue(Files.exists(s.dataFolder.resolve(file)), file);
        }
        for (String command : List.of("register", "login", "logout", "changepassword", "unregister", "authme")) {
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
        }
        assertNotNull(plugin.getCommand("authme").getTabCompleter());
        s.run("join alice", "Please register");

        // bob is saved and given a session just before close, so the two checks after close see
        // what stopping did to a known account and session.
        plugin.getDataSource().saveAccount(new UserAccount("bob", "Bob", "hash", "", 0, 0)).join();
        plugin.getSessionManager().createSession("bob", "127.0.0.1");
        s.close();
        assertFalse(plugin.getSessionManager().hasValidSession("bob", "127.0.0.1"));
        assertEquals(0, plugin.getDataSource().getRegisteredCount().join());
        assertTrue(s.output().contains("Let's Auth has been disabled!"));
    }

    @Test
    void databaseTypePicksTheBackendAndLogsIt(@TempDir Path dir) throws Exception {
        // Each backend gets its own folder under the temp directory, so the H2 file check cannot
        // see the other run's SQLite file.
        try (TestServer s = new TestServer(dir.resolve("h2"), "config.yml", "database:\n  type: H2\n")) {
            assertTrue(s.output().contains("H2 database initialized successfully."));
            assertTrue(s.output().contains("Database: H2"));
            assertTrue(Files.exists(s.dataFolder.resolve("auth.mv.db")));
        }
        // An unknown type such as mysql falls back to SQLite rather than failing start-up.
        try (TestServer s = new TestServer(dir.resolve("other"), "config.yml", "database:\n  type: mysql\n")) {
            assertTrue(s.output().contains("Database: SQLITE"));
        }
    }
}
