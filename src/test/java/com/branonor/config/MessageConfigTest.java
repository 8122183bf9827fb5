/*
 * A messages.yml written before start is used instead of the bundled one: the join reply shows its
 * text with {player} left as written. Chat from alice, who is not logged in, gets the missing key
 * must-login-first itself.
 */
package com.branonor.config;

import com.branonor.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageConfigTest {

    @Test
    void repliesComeFromTheDataFolderAndAMissingKeyIsItself(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "messages.yml", "register-prompt: \"&eSign up, {player}!\"\n")) {
            s.run("join alice", "[alice] Sign up, {player}!");
            s.run("as alice hello", "[alice] must-login-first");
        }
    }
}
