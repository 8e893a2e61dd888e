// Stand-in for the Velocity proxy API: the proxy's bound address, online players and events.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.event.EventManager;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyServer {
    private final InetSocketAddress boundAddress;
    private final Collection<Player> players = new CopyOnWriteArrayList<>();
    private final EventManager eventManager = new EventManager();

    public ProxyServer(InetSocketAddress boundAddress) {
        this.boundAddress = boundAddress;
    }

    public InetSocketAddress getBoundAddress() {
        return boundAddress;
    }

    /** The online players; the proxy adds each one that logs in. */
    public Collection<Player> getAllPlayers() {
        return players;
    }

    public EventManager getEventManager() {
        return eventManager;
    }
}
