package com.branonor;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;

/**
 * The plug-in on the stand-in server, in-process, loaded from plugin.yml on a fresh data folder.
 * Lines are console lines; replies are awaited with a bounded poll.
 */
public class TestServer implements AutoCloseable {

    public final Server server;
    public final Path dataFolder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Files maps a name in the data folder, such as config.yml, to what it holds before start. */
    public TestServer(Path directory, String... files) throws Exception {
        dataFolder = directory.resolve("plugins/Security");
        Files.createDirectories(dataFolder);
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(dataFolder.resolve(files[i]), files[i + 1]);
        }
        server = new Server(directory.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    public SecureAuth plugin() {
        return (SecureAuth) server.getPlugin();
    }

    public String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Runs a line and returns what it printed once that holds every expected text, in order. */
    public String run(String line, String... expected) {
        int from = output().length();
        server.run(line);
        until(() -> indexAfter(output().substring(from), expected) >= 0);
        return output().substring(from);
    }

    public void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out; the server printed:\n" + output());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int indexAfter(String text, String... expected) {
        int at = 0;
        for (String part : expected) {
            at = text.indexOf(part, at);
            if (at < 0) return -1;
            at += part.length();
        }
        return at;
    }

    @Override
    public void close() {
        server.stop();
    }
}
