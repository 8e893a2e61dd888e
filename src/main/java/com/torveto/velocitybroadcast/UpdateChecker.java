package com.torveto.velocitybroadcast;

import com.velocitypowered.api.proxy.ProxyServer;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

/**
 * LoginListener uses this class, not the util one, because it sits in the same package and has no
 * import for the other.
 */
public class UpdateChecker {
    /**
     * Same release endpoint as the util UpdateChecker.
     */
    private static final String ENDPOINT = "https://git.vendor.example/api/v1/repos/maintainer/plugin-repo/releases/latest";
    private String currentVersion;
    private Logger logger;

    public UpdateChecker(String currentVersion, Logger logger) {
        throw new Error("Unresolved compilation problem: \n\tThe declared package \"com.torveto.velocitybroadcast.util\" does not match the expected package \"com.torveto.velocitybroadcast\"\n");
    }

    public CompletableFuture<String> checkForUpdate() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void notifyPlayerIfOutdated(ProxyServer server, String latestVersion) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
