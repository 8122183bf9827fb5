/*
 * Stores player accounts in an embedded H2 database file through one JDBC connection, which
 * initialize opens and shutdown closes. initialize also creates the accounts table if it is
 * absent. Each account method runs its statement asynchronously via supplyAsync on the default
 * executor. Any SQLException becomes a logged warning plus a fallback result (false, null or 0),
 * so SQL errors do not make the futures complete exceptionally. Every query lowercases the name
 * before binding it, so lookups ignore case while real_name keeps the spelling the player used.
 */
package com.branonor.storage;

import com.branonor.SecureAuth;
import com.branonor.model.UserAccount;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;

/**
 * H2 embedded database implementation of the DataSource interface.
 * Stores data in a database file within the plugin's data folder.
 * All account queries are asynchronous via CompletableFuture.
 */
public class H2DataSource implements DataSource {

    protected final SecureAuth plugin;
    /**
     * Shared by every async task; set only by initialize and closed by shutdown.
     */
    private Connection connection;

    public H2DataSource(SecureAuth plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        File dataFolder = plugin.getDataFolder();
        // The folder must exist before H2 can create its database file inside it.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        try {
            connection = openConnection(dataFolder);
            try (Statement stmt = connection.createStatement()) {
                // IF NOT EXISTS makes repeated initialization harmless and keeps existing rows.
                // The primary key is the lowercased name, and ip is sized 45 to hold the longest
                // textual IPv6 form.
                stmt.execute("""
                    CREATE TABLE IF NOT EXISTS accounts (
                        name VARCHAR(255) PRIMARY KEY,
                        real_name VARCHAR(255) NOT NULL,
                        password_hash TEXT NOT NULL,
                        ip VARCHAR(45) DEFAULT '',
                        last_login BIGINT DEFAULT 0,
                        registration_date BIGINT DEFAULT 0
                    )
                """);
            }
            plugin.getLogger().info(getBackendName() + " database initialized successfully.");
        } catch (SQLException e) {
            // Errors are logged, not thrown. If opening failed, connection remains null; if only
            // table creation failed, the opened connection stays in place.
            plugin.getLogger().severe("Failed to initialize " + getBackendName() + " database: " + e.getMessage());
        }
    }

    /**
     * Opens the database file in the data folder; a subclass opens another backend on the same
     * table and statements.
     */
    protected Connection openConnection(File dataFolder) throws SQLException {
        // The file name comes from the config key database.h2.file and falls back to auth.
        String fileName = plugin.getConfig().getString("database.h2.file", "auth");
        File dbFile = new File(dataFolder, fileName);
        // AUTO_SERVER=TRUE lets other processes open the same database file while this one has it
        // open.
        String url = "jdbc:h2:" + dbFile.getAbsolutePath() + ";AUTO_SERVER=TRUE";
        return DriverManager.getConnection(url, "sa", "");
    }

    /**
     * The backend's name in log lines.
     */
    protected String getBackendName() {
        return "H2";
    }

    @Override
    public void shutdown() {
        // The null check covers shutdown after initialize never ran or failed to connect.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                plugin.getLogger().warning("Error closing " + getBackendName() + " connection: " + e.getMessage());
            }
        }
    }

    @Override
    public CompletableFuture<Boolean> isRegistered(String name) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT 1 FROM accounts WHERE name = ?")) {
                // Lowercasing makes "Steve" and "steve" hit the same row. next() is true exactly
                // when a matching row exists.
                ps.setString(1, name.toLowerCase());
                return ps.executeQuery().next();
            } catch (SQLException e) {
                plugin.getLogger().warning("Error checking registration for " + name + ": " + e.getMessage());
                return false;
            }
        });
    }

    @Override
    public CompletableFuture<UserAccount> getAccount(String name) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT * FROM accounts WHERE name = ?")) {
                ps.setString(1, name.toLowerCase());
                // The result set is closed along with the prepared statement when the try block
                // ends.
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return new UserAccount(
                        rs.getString("name"),
                        rs.getString("real_name"),
                        rs.getString("password_hash"),
                        rs.getString("ip"),
                        rs.getLong("last_login"),
                        rs.getLong("registration_date")
                    );
                }
                // A missing account and an SQL error both yield null, so callers cannot tell them
                // apart.
                return null;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error getting account for " + name + ": " + e.getMessage());
                return null;
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> saveAccount(UserAccount account) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO accounts (name, real_name, password_hash, ip, last_login, registration_date) " +
                    "VALUES (?, ?, ?, ?, ?, ?)")) {
                // The key is stored lowercased. Saving "Steve" when "steve" already exists
                // violates the primary key, throws SQLException, and returns false.
                ps.setString(1, account.getName().toLowerCase());
                ps.setString(2, account.getRealName());
                ps.setString(3, account.getPasswordHash());
                ps.setString(4, account.getIp());
                ps.setLong(5, account.getLastLogin());
                ps.setLong(6, account.getRegistrationDate());
                // executeUpdate returns the number of rows inserted, 1 on success.
                return ps.executeUpdate() > 0;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error saving account for " + account.getName() + ": " + e.getMessage());
                return false;
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> updatePassword(String name, String newPasswordHash) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "UPDATE accounts SET password_hash = ? WHERE name = ?")) {
                ps.setString(1, newPasswordHash);
                // The name is lowercased to match the stored key. An unregistered name updates 0
                // rows and yields false.
                ps.setString(2, name.toLowerCase());
                return ps.executeUpdate() > 0;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error updating password for " + name + ": " + e.getMessage());
                return false;
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> updateSession(String name, String ip, long lastLogin) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "UPDATE accounts SET ip = ?, last_login = ? WHERE name = ?")) {
                ps.setString(1, ip);
                ps.setLong(2, lastLogin);
                // Only ip and last_login change; the password hash and registration date are left
                // as stored.
                ps.setString(3, name.toLowerCase());
                return ps.executeUpdate() > 0;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error updating session for " + name + ": " + e.getMessage());
                return false;
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> deleteAccount(String name) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "DELETE FROM accounts WHERE name = ?")) {
                ps.setString(1, name.toLowerCase());
                // Returns true only if a row was removed, so deleting an unknown name gives false.
                return ps.executeUpdate() > 0;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error deleting account for " + name + ": " + e.getMessage());
                return false;
            }
        });
    }

    @Override
    public CompletableFuture<Integer> getRegisteredCount() {
        return CompletableFuture.supplyAsync(() -> {
            try (Statement stmt = connection.createStatement()) {
                // COUNT(*) returns one row even for an empty table, which then reads as 0.
                ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM accounts");
                if (rs.next()) {
                    return rs.getInt(1);
                }
                return 0;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error getting registered count: " + e.getMessage());
                // An error also returns 0, the same value an empty table gives.
                return 0;
            }
        });
    }
}
