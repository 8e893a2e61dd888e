// Stand-in for the Velocity proxy API: fired when the proxy shuts down.
package com.velocitypowered.api.event.proxy;

public class ProxyShutdownEvent {
}
