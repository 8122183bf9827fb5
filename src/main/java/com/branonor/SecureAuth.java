/*
 * Bootstraps the authentication plugin. On enable it loads the config and messages, picks a
 * storage backend, and builds the password, auth and session managers around it. It then hands
 * those shared instances to the event listeners and command executors. The order matters:
 * AuthManager needs an initialized data source and the password manager, and every listener and
 * command needs the managers. On disable it shuts storage down and clears all sessions, and the
 * getters give other code the same single instances.
 */
package com.branonor;

import com.branonor.command.AuthMeCommand;
import com.branonor.command.ChangePasswordCommand;
import com.branonor.command.LoginCommand;
import com.branonor.command.LogoutCommand;
import com.branonor.command.RegisterCommand;
import com.branonor.command.UnregisterCommand;
import com.branonor.config.MessageConfig;
import com.branonor.listener.PlayerJoinListener;
import com.branonor.listener.PlayerQuitListener;
import com.branonor.listener.PlayerRestrictListener;
import com.branonor.manager.AuthManager;
import com.branonor.manager.PasswordManager;
import com.branonor.manager.SessionManager;
import com.branonor.storage.DataSource;
import com.branonor.storage.H2DataSource;
import com.branonor.storage.SQLiteDataSource;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class SecureAuth extends JavaPlugin {

    /**
     * These fields are assigned only in onEnable and stay null before that, which is why onDisable
     * checks them.
     */
    private AuthManager authManager;
    private SessionManager sessionManager;
    private PasswordManager passwordManager;
    private DataSource dataSource;
    private MessageConfig messageConfig;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so the reads below always find
        // a file to read from.
        saveDefaultConfig();
        messageConfig = new MessageConfig(this);

        // A missing key reads as "sqlite". The switch below treats any value other than "h2", in
        // any case, as SQLite.
        String dbType = getConfig().getString("database.type", "sqlite");
        dataSource = switch (dbType.toLowerCase()) {
            case "h2" -> new H2DataSource(this);
            default -> new SQLiteDataSource(this);
        };
        // The storage must be initialized before AuthManager is built and before any listener or
        // command can run a query.
        dataSource.initialize();

        passwordManager = new PasswordManager(this);
        authManager = new AuthManager(this, dataSource, passwordManager, messageConfig);
        sessionManager = new SessionManager(this);

        // Listeners are registered before the commands, and all of them share the same manager
        // instances built above.
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(authManager, sessionManager), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(authManager, sessionManager), this);
        getServer().getPluginManager().registerEvents(new PlayerRestrictListener(this, authManager), this);

        RegisterCommand registerCommand = new RegisterCommand(this, authManager, sessionManager);
        getCommand("register").setExecutor(registerCommand);
        
        LoginCommand loginCommand = new LoginCommand(authManager, sessionManager);
        getCommand("login").setExecutor(loginCommand);
        
        LogoutCommand logoutCommand = new LogoutCommand(authManager, sessionManager);
        getCommand("logout").setExecutor(logoutCommand);
        
        ChangePasswordCommand changePasswordCommand = new ChangePasswordCommand(this, authManager);
        getCommand("changepassword").setExecutor(changePasswordCommand);
        
        UnregisterCommand unregisterCommand = new UnregisterCommand(authManager, sessionManager);
        getCommand("unregister").setExecutor(unregisterCommand);

        AuthMeCommand authMeCommand = new AuthMeCommand(this, authManager);
        // Only authme goes through a null check, so a missing declaration skips it instead of
        // throwing. The same object serves as both executor and tab completer.
        PluginCommand authmeCmd = getCommand("authme");
        if (authmeCmd != null) {
            authmeCmd.setExecutor(authMeCommand);
            authmeCmd.setTabCompleter(authMeCommand);
        }

        getLogger().info("Let's Auth has been enabled!");
        // Logs the backend the switch chose, not the configured string.
        getLogger().info("Database: " + (dataSource instanceof SQLiteDataSource ? "SQLITE" : "H2"));
    }

    @Override
    public void onDisable() {
        // Either field can still be null if onEnable stopped before assigning it.
        if (dataSource != null) {
            dataSource.shutdown();
        }
        if (sessionManager != null) {
            sessionManager.clearAll();
        }
        getLogger().info("Let's Auth has been disabled!");
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public PasswordManager getPasswordManager() {
        return passwordManager;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public MessageConfig getMessageConfig() {
        return messageConfig;
    }
}
