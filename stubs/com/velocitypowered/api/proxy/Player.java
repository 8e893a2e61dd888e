// Stand-in for the Velocity proxy API: an online player with a fixed set of permissions, who
// prints each message received as plain text.
package com.velocitypowered.api.proxy;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Player {
    private final String username;
    private final List<String> permissions;

    public Player(String username, String... permissions) {
        this.username = username;
        this.permissions = List.of(permissions);
    }

    public String getUsername() {
        return username;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(Component message) {
        System.out.println("[to " + username + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
