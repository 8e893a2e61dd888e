/*
 * Tests that DatabaseManager stores one broadcast, one command and one admin join: in SQLite when
 * the configuration keeps its defaults, and in MySQL when db.type asks for it. A third test checks
 * that a refused MySQL login is logged. Each test writes the config file, or leaves it unwritten,
 * in a fresh temporary directory and runs logAll through a full initialize, log and close cycle.
 * The tables are then read back with rows and compared against ROWS.
 */
package com.torveto.velocitybroadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torveto.velocitybroadcast.util.DatabaseManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseManagerTest {

    private static final String[] TABLES = {"SELECT sender, message, source_server FROM vb_broadcast_logs",
            "SELECT user, command, success FROM vb_command_logs", "SELECT username, server FROM vb_admin_joins"};
    /**
     * The values of the three logAll calls in TABLES order; the command's success flag true reads
     * back as 1.
     */
    private static final String ROWS = "Alice|Restart in 5|lobby|Bob|vb reload|1|Carol|/0.0.0.0:25577|";
    @TempDir
    Path dataDirectory;

    /** Every value of every row that the queries return, each followed by |. */
    static String rows(Connection connection, String... queries) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (String query : queries) {
            try (ResultSet rs = connection.createStatement().executeQuery(query)) {
                while (rs.next()) {
                    // JDBC columns start at 1, and every selected column is appended, so the
                    // expected string depends on the SELECT lists in TABLES.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        rows.append(rs.getString(i)).append('|');
                    }
                }
            }
        }
        return rows.toString();
    }

    private void logAll(Logger logger) {
        // A fresh ConfigHandler on each call, so it reads whatever the test wrote to
        // config.properties just before.
        DatabaseManager db = new DatabaseManager(new ConfigHandler(dataDirectory, logger), logger, dataDirectory);
        db.initialize();
        db.logBroadcast("Alice", "Restart in 5", "lobby");
        db.logCommand("Bob", "vb reload", true);
        db.logAdminJoin("Carol", "/0.0.0.0:25577");
        db.close();
    }

    @Test
    void sqliteIsTheDefault() throws Exception {
        logAll(Logger.getAnonymousLogger());
        assertTrue(Files.exists(dataDirectory.resolve("config.properties")));
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataDirectory.resolve("velocitybroadcast.db"))) {
            assertEquals(ROWS, rows(connection, TABLES));
        }
    }

    @Test
    void mysqlInAnyCase() throws Exception {
        // db.host and db.port are left to the shipped defaults
        Files.writeString(dataDirectory.resolve("config.properties"), "db.type=MySQL\ndb.password=velocitybroadcast\n");
        // Needs a MySQL server on localhost:3306 with this database and user; dropping the tables
        // first keeps rows from earlier runs out of the comparison.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/velocitybroadcast", "velocitybroadcast", "velocitybroadcast")) {
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS vb_broadcast_logs, vb_command_logs, vb_admin_joins");
            logAll(Logger.getAnonymousLogger());
            assertEquals(ROWS, rows(connection, TABLES));
        }
    }

    @Test
    void wrongPasswordIsLogged() throws Exception {
        Files.writeString(dataDirectory.resolve("config.properties"), "db.type=mysql\ndb.password=wrong\n");
        List<String> messages = new CopyOnWriteArrayList<>();
        logAll(VelocityBroadcastTest.recordingLogger(messages));
        // The connection failure must be the very first message logged.
        assertTrue(messages.get(0).startsWith("[VelocityBroadcast] Failed to connect to database"), messages.toString());
    }
}
