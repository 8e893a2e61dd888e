/*
 * Writes audit rows for broadcasts, commands and admin joins to either MySQL or a SQLite file, as
 * chosen by ConfigHandler. initialize opens one shared Connection and queues the CREATE TABLE
 * statements. Each log method then queues a parameterised INSERT on the same single-thread
 * executor, so statements run one at a time in submission order and callers never block. close
 * drains that queue before closing the connection, so it must be called last.
 */
package com.torveto.velocitybroadcast.util;

import com.torveto.velocitybroadcast.ConfigHandler;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class DatabaseManager {
    private final Logger logger;
    private final ConfigHandler config;
    private final Path dataDirectory;
    /**
     * Every queued task uses this. Only initialize sets it, and it stays null if initialize fails
     * or is never called.
     */
    private Connection connection;
    /**
     * With one worker thread, the table creation submitted in initialize runs before any insert
     * submitted afterwards.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DatabaseManager(ConfigHandler config, Logger logger, Path dataDirectory) {
        this.config = config;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    public void initialize() {
        try {
            // Any type other than mysql, in any letter case, selects SQLite. A null type throws
            // and ends in the warning below.
            if (config.getDbType().equalsIgnoreCase("mysql")) {
                Class.forName("com.mysql.cj.jdbc.Driver");
                connection = DriverManager.getConnection(
                        "jdbc:mysql://" + config.getDbHost() + ":" + config.getDbPort() + "/" +
                                config.getDbName() + "?autoReconnect=true",
                        config.getDbUser(), config.getDbPassword()
                );
            } else {
                Class.forName("org.sqlite.JDBC");
                // For a database name of broadcast, the file is broadcast.db inside dataDirectory,
                // passed to the driver as an absolute path.
                Path dbFile = dataDirectory.resolve(config.getDbName() + ".db");
                connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.toAbsolutePath());
            }
            logger.info("[VelocityBroadcast] Connected to " + config.getDbType().toUpperCase() + " database.");
            // This is reached only after a connection opens, so no tables are queued when
            // connecting fails.
            initializeTables();
        } catch (Exception e) {
            logger.warning("[VelocityBroadcast] Failed to connect to database: " + e.getMessage());
        }
    }

    private void initializeTables() {
        boolean isMySQL = config.getDbType().equalsIgnoreCase("mysql");
        // The two engines spell an auto-incrementing key differently, while the other column types
        // are shared.
        String idSyntax = isMySQL ? "INT AUTO_INCREMENT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";

        String broadcastTable = "CREATE TABLE IF NOT EXISTS vb_broadcast_logs (" +
                "id " + idSyntax + "," +
                "timestamp DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "sender VARCHAR(64) NOT NULL," +
                "message TEXT NOT NULL," +
                "source_server VARCHAR(64)" +
                ");";

        String commandTable = "CREATE TABLE IF NOT EXISTS vb_command_logs (" +
                "id " + idSyntax + "," +
                "timestamp DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "user VARCHAR(64) NOT NULL," +
                "command TEXT NOT NULL," +
                "success BOOLEAN" +
                ");";

        String joinTable = "CREATE TABLE IF NOT EXISTS vb_admin_joins (" +
                "id " + idSyntax + "," +
                "timestamp DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "username VARCHAR(64) NOT NULL," +
                "server VARCHAR(64)" +
                ");";

        // Each statement is queued rather than run here, so initialize returns before the tables
        // exist. A failure is logged per table, and the remaining statements still run.
        executeUpdate(broadcastTable);
        executeUpdate(commandTable);
        executeUpdate(joinTable);
    }

    public void logBroadcast(String sender, String message, String sourceServer) {
        String sql = "INSERT INTO vb_broadcast_logs (sender, message, source_server) VALUES (?, ?, ?)";
        executeAsync(sql, sender, message, sourceServer);
    }

    public void logCommand(String user, String command, boolean success) {
        String sql = "INSERT INTO vb_command_logs (user, command, success) VALUES (?, ?, ?)";
        executeAsync(sql, user, command, success);
    }

    public void logAdminJoin(String username, String serverName) {
        String sql = "INSERT INTO vb_admin_joins (username, server) VALUES (?, ?)";
        executeAsync(sql, username, serverName);
    }

    /**
     * Parameters bind 1-based in the order given, so their count and order must match the ?
     * placeholders. Any exception is logged and the row is dropped.
     */
    private void executeAsync(String sql, Object... params) {
        executor.submit(() -> {
            // A new statement is prepared per call and closed by try-with-resources, while the
            // shared connection stays open.
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    // setObject leaves type mapping to the driver; logCommand's boolean arrives
                    // here boxed as a Boolean.
                    stmt.setObject(i + 1, params[i]);
                }
                stmt.executeUpdate();
            } catch (Exception e) {
                logger.warning("[VelocityBroadcast] Database query failed: " + e.getMessage());
            }
        });
    }

    private void executeUpdate(String sql) {
        executor.submit(() -> {
            try (Statement stmt = connection.createStatement()) {
                stmt.executeUpdate(sql);
            } catch (Exception e) {
                logger.warning("[VelocityBroadcast] Failed to initialize table: " + e.getMessage());
            }
        });
    }

    /**
     * Lets the queued statements finish (for up to 10 s), then closes the connection. The executor
     * always shuts down.
     */
    public void close() {
        try {
            executor.shutdown();
            executor.awaitTermination(10, TimeUnit.SECONDS);
            // Guards the case where initialize never opened a connection.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException | InterruptedException e) {
            logger.warning("[VelocityBroadcast] Failed to close database: " + e.getMessage());
        }
    }
}
