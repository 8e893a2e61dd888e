// Stand-in for the Velocity proxy itself: an example start that loads the plugin into the
// stand-in API, then reads logins from standard input, one a line ("name" or "name vb.admin").
package com.velocitypowered.proxy;

import com.torveto.velocitybroadcast.VelocityBroadcast;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Scanner;
import java.util.logging.Logger;

public class ExampleProxy {
    public static void main(String[] args) {
        ProxyServer server = new ProxyServer(new InetSocketAddress("0.0.0.0", 25577));
        VelocityBroadcast plugin = new VelocityBroadcast(server, Logger.getLogger("velocitybroadcast"),
                Path.of("plugins", "velocitybroadcast"));
        server.getEventManager().register(plugin, plugin);
        server.getEventManager().fire(new ProxyInitializeEvent());

        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) {
            String[] words = input.nextLine().trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            Player player = new Player(words[0], Arrays.copyOfRange(words, 1, words.length));
            server.getAllPlayers().add(player);
            server.getEventManager().fire(new PostLoginEvent(player));
        }
        server.getEventManager().fire(new ProxyShutdownEvent());
    }
}
