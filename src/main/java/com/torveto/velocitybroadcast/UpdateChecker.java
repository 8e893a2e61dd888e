/*
 * Has the same members as the util update checker, but every constructor and method throws
 * java.lang.Error as soon as it runs, so no instance can be made and no request is ever sent.
 */
package com.torveto.velocitybroadcast;

import com.velocitypowered.api.proxy.ProxyServer;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

/**
 * A broken copy of util.UpdateChecker. LoginListener imports the util one.
 */
public class UpdateChecker {
    private static final String ENDPOINT = "https://git.vendor.example/api/v1/repos/maintainer/plugin-repo/releases/latest";
    private String currentVersion;
    private Logger logger;

    public UpdateChecker(String currentVersion, Logger logger) {
        throw new Error("Unresolved compilation problem: \n\tThe declared package \"com.torveto.velocitybroadcast.util\" does not match the expected package \"com.torveto.velocitybroadcast\"\n");
    }

    public CompletableFuture<String> checkForUpdate() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * This never reaches any player because the call ends in the thrown Error.
     */
    public void notifyPlayerIfOutdated(ProxyServer server, String latestVersion) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
