package com.torveto.velocitybroadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torveto.velocitybroadcast.util.UpdateChecker;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VelocityBroadcastTest {

    /** The body that the local release server answers. */
    private static volatile String release;
    @TempDir
    Path dataDirectory;
    private final List<String> logged = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void serveReleases() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the endpoint URL
        // put in the velocitybroadcast.updateEndpoint system property.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = release.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("velocitybroadcast.updateEndpoint", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    static Logger recordingLogger(List<String> messages) {
        Logger logger = Logger.getAnonymousLogger();
        // The filter records every message and returns the result of add, which is always true for
        // this list, so the records are still published.
        logger.setFilter(record -> messages.add(record.getMessage()));
        return logger;
    }

    @Test
    void checkForUpdate() throws Exception {
        // Three cases against v1.0.0: a padded tag comes back trimmed, V1.0.0 counts as the same
        // version despite its case and gives null, and a body without tag_name gives null and logs
        // a failure as the third message.
        UpdateChecker checker = new UpdateChecker("v1.0.0", recordingLogger(logged));
        release = "{\"tag_name\": \" v1.1.0 \"}";
        assertEquals("v1.1.0", checker.checkForUpdate().get());
        release = "{\"tag_name\": \"V1.0.0\"}";
        assertNull(checker.checkForUpdate().get());
        release = "{\"name\": \"v1.1.0\"}";
        assertNull(checker.checkForUpdate().get());
        assertTrue(logged.get(2).startsWith("[VelocityBroadcast] Failed to check for updates"));
    }

    /** Starts the plugin, logs an admin and a guest in, waits until what they were sent meets the condition, shuts down. */
    private String run(String releasedTag, Predicate<String> until) throws Exception {
        release = "{\"tag_name\": \"" + releasedTag + "\"}";
        ProxyServer server = new ProxyServer(new InetSocketAddress("0.0.0.0", 25577));
        Player admin = new Player("Admin", "vb.admin");
        Player guest = new Player("Guest");
        server.getAllPlayers().addAll(List.of(admin, guest));
        VelocityBroadcast plugin = new VelocityBroadcast(server, recordingLogger(logged), dataDirectory);
        EventManager events = server.getEventManager();
        events.register(plugin, plugin);
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            events.fire(new ProxyInitializeEvent());
            events.fire(new PostLoginEvent(admin));
            events.fire(new PostLoginEvent(guest));
            // Polls every 10 ms for up to 10 seconds, since the update check completes on another
            // thread.
            for (long end = System.currentTimeMillis() + 10_000; !until.test(sent.toString()); Thread.sleep(10)) {
                assertTrue(System.currentTimeMillis() < end, "timed out");
            }
            events.fire(new ProxyShutdownEvent());
        } finally {
            System.setOut(out);
        }
        return sent.toString();
    }

    @Test
    void adminJoinIsLoggedAndUpToDateAdminIsNotTold() throws Exception {
        // With 1.0.0 released nothing may be sent. The wait ends once two logged messages mention
        // the latest version, and only the admin's join is stored, with the proxy's bound address
        // as text.
        assertEquals("", run("1.0.0", s -> logged.stream().filter(m -> m.contains("latest version")).count() == 2));
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataDirectory.resolve("velocitybroadcast.db"))) {
            assertEquals("Admin|/0.0.0.0:25577|", DatabaseManagerTest.rows(connection, "SELECT username, server FROM vb_admin_joins"));
        }
    }

    @Test
    void adminIsToldOfNewerRelease() throws Exception {
        String sent = run("1.2.0", s -> s.contains("[to Admin] [VelocityBroadcast] A new version (1.2.0) is available! You are running 1.0.0.")
                && s.contains("[to Admin] [VelocityBroadcast] A new version is available: 1.2.0 (You are on 1.0.0)"));
        // The guest lacks vb.admin, so neither notice may reach them.
        assertFalse(sent.contains("[to Guest]"), sent);
    }
}
