/*
 * Plugin entry point: the proxy injects the server, logger and data directory, and all real work
 * waits for the initialize event. That event builds the configuration, database, update checker
 * and login listener in that order, and the listener shares the opened database. The shutdown
 * event closes the database and relies on initialize having run first.
 */
package com.torveto.velocitybroadcast;

import com.google.inject.Inject;
import com.torveto.velocitybroadcast.util.DatabaseManager;
import com.torveto.velocitybroadcast.util.UpdateChecker;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.logging.Logger;

/**
 * Opens the database, registers the login listener and checks once at start for a newer release.
 */
@Plugin(id = "velocitybroadcast", name = "VelocityBroadcast", version = VelocityBroadcast.VERSION, authors = {"torveto"})
public class VelocityBroadcast {

    // Also used in the @Plugin annotation, so it must stay a compile-time constant; the checker
    // and the listener compare releases against it.
    static final String VERSION = "1.0.0";
    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    private DatabaseManager databaseManager;

    @Inject
    public VelocityBroadcast(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onProxyInitialize(ProxyInitializeEvent event) {
        ConfigHandler config = new ConfigHandler(dataDirectory, logger);
        databaseManager = new DatabaseManager(config, logger, dataDirectory);
        databaseManager.initialize();
        UpdateChecker updateChecker = new UpdateChecker(VERSION, logger);
        server.getEventManager().register(this, new LoginListener(server, VERSION, updateChecker, databaseManager));
        // Handled when the check completes, so the initialize event does not wait on the network;
        // the tests show null here when no newer release is found or the check fails.
        updateChecker.checkForUpdate().thenAccept(latest -> updateChecker.notifyPlayerIfOutdated(server, latest));
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        databaseManager.close();
    }
}
