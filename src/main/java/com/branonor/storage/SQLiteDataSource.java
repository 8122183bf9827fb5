package com.branonor.storage;

import com.branonor.SecureAuth;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * SQLite implementation of the DataSource interface, the default backend. It shares the table and
 * every statement with H2DataSource and only opens its connection on another file.
 */
public class SQLiteDataSource extends H2DataSource {

    public SQLiteDataSource(SecureAuth plugin) {
        super(plugin);
    }

    @Override
    protected Connection openConnection(File dataFolder) throws SQLException {
        String fileName = plugin.getConfig().getString("database.sqlite.file", "auth.db");
        return DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, fileName).getAbsolutePath());
    }

    @Override
    protected String getBackendName() {
        return "SQLite";
    }
}
