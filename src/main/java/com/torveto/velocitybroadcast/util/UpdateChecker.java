/*
 * Asks a release API for the latest release tag and compares it with the running version,
 * completing with the new tag or null. The lookup runs asynchronously with short timeouts, and any
 * failure is logged and turned into null, so callers never see an exception.
 * notifyPlayerIfOutdated takes such a tag and sends a plain-text notice to online holders of
 * vb.admin.
 */
package com.torveto.velocitybroadcast.util;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateChecker {

    private static final String ENDPOINT = "https://git.vendor.example/api/v1/repos/maintainer/plugin-repo/releases/latest";
    private final String currentVersion;
    private final Logger logger;

    public UpdateChecker(String currentVersion, Logger logger) {
        this.currentVersion = currentVersion;
        this.logger = logger;
    }

    public CompletableFuture<String> checkForUpdate() {
        // No executor is passed, so the request runs on the common ForkJoinPool.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The velocitybroadcast.updateEndpoint system property, when set, replaces the
                // built-in URL.
                URL url = new URL(System.getProperty("velocitybroadcast.updateEndpoint", ENDPOINT));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept", "application/json");
                // Connecting and reading each give up after 3000 ms, and the timeout ends in the
                // catch below.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);

                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
                    JSONObject json = new JSONObject(new JSONTokener(reader));
                    // A response without tag_name throws and yields null. Surrounding whitespace
                    // is trimmed before the comparison.
                    String latestVersion = json.getString("tag_name").trim();

                    // The comparison is case-insensitive, so V1.4 matches v1.4. A null result
                    // therefore means either current or failed, and callers cannot tell the two
                    // apart.
                    if (!latestVersion.equalsIgnoreCase(currentVersion)) {
                        logger.info("[VelocityBroadcast] Update available: " + latestVersion + " (you are on " + currentVersion + ")");
                        return latestVersion;
                    } else {
                        logger.info("[VelocityBroadcast] You are running the latest version (" + currentVersion + ").");
                        return null;
                    }
                }

            } catch (Exception e) {
                logger.warning("[VelocityBroadcast] Failed to check for updates: " + e.getMessage());
                return null;
            }
        });
    }

    /**
     * A null tag or one equal to the running version sends nothing.
     */
    public void notifyPlayerIfOutdated(ProxyServer server, String latestVersion) {
        if (latestVersion == null || latestVersion.equalsIgnoreCase(currentVersion)) return;

        String message = String.format(
                "[VelocityBroadcast] A new version (%s) is available! You are running %s.",
                latestVersion, currentVersion
        );

        Component component = Component.text(message);

        // Only players online at the moment of the call are checked, and each one with vb.admin
        // gets the same component.
        for (Player player : server.getAllPlayers()) {
            if (player.hasPermission("vb.admin")) {
                player.sendMessage(component);
            }
        }
    }

}
