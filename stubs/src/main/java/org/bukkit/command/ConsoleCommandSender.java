/* A stand-in for the Paper server: the server console, which holds every permission. */
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "console";
    }

    @Override
    public void sendMessage(String message) {
        server.tell(getName(), message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
