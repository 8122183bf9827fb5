/* A stand-in for the Paper server: runs and completes a command. */
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
