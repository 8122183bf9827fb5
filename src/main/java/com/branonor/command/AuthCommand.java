/*
 * Common base type for the player auth command executors, with no behaviour of its own.
 */
package com.branonor.command;

import org.bukkit.command.CommandExecutor;

public abstract class AuthCommand implements CommandExecutor {
}
