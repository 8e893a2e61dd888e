/*
 * Reacts to each completed proxy login. For players holding the vb.admin permission, it records
 * the join through DatabaseManager, then asks UpdateChecker for the newest release tag and
 * messages that player when the tag differs from the running version. Both the database write and
 * the version lookup run off the event thread, so the handler returns without waiting.
 */
package com.torveto.velocitybroadcast;

import com.torveto.velocitybroadcast.util.DatabaseManager;
import com.torveto.velocitybroadcast.util.UpdateChecker;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class LoginListener {

    private final ProxyServer server;
    private final String currentVersion;
    private final UpdateChecker updateChecker;
    private final DatabaseManager databaseManager;
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    public LoginListener(ProxyServer server, String currentVersion, UpdateChecker updateChecker, DatabaseManager databaseManager) {
        this.server = server;
        this.currentVersion = currentVersion;
        this.updateChecker = updateChecker;
        this.databaseManager = databaseManager;
    }

    @Subscribe
    public void onPlayerJoin(PostLoginEvent event) {
        Player player = event.getPlayer();

        // Players without vb.admin get neither a log row nor an update notice.
        if (player.hasPermission("vb.admin")) {
            // Log admin join
            String serverName = server.getBoundAddress().toString();
            // This is queued on the database manager's single worker. The name stored is the
            // proxy's bound address string, not a backend server name.
            databaseManager.logAdminJoin(player.getUsername(), serverName);

            // Check for updates and notify if applicable
            updateChecker.checkForUpdate()
                    .thenAccept(latest -> {
                        // A null result means the version is current or the lookup failed. The
                        // comparison is case-insensitive, so a tag of V2.0 against a running v2.0
                        // sends nothing.
                        if (latest != null && !latest.equalsIgnoreCase(currentVersion)) {
                            Component message = MINI_MESSAGE.deserialize(
                                    "<bold><gold>[VelocityBroadcast]</gold></bold> " +
                                            "<gradient:yellow:red>A new version is available: </gradient:yellow:red>" +
                                            "<bold><green>" + latest + "</green></bold> " +
                                            "<gray>(You are on <red>" + currentVersion + "</red>)</gray>"
                            );
                            // This runs on whichever thread completes the update future, not the
                            // login event thread.
                            player.sendMessage(message);
                        }
                    });


        }
    }
}
