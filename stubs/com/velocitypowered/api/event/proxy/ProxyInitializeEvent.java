// Stand-in for the Velocity proxy API: fired when the proxy starts its plugins.
package com.velocitypowered.api.event.proxy;

public class ProxyInitializeEvent {
}
