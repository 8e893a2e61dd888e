/*
 * Exposes the proxy's database settings as raw strings read from config.properties in the data
 * directory, layered over the copy bundled on the classpath. The constructor does all the file
 * work once. The getters only look keys up, return null when neither file has the key, and leave
 * parsing, such as of the port, to the caller.
 */
package com.torveto.velocitybroadcast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Reads config.properties from the plugin data directory. On first start the shipped default is
 * written there, and a key missing from the file falls back to that default.
 */
public class ConfigHandler {
    private final Properties defaults = new Properties();
    private final Properties properties = new Properties(defaults);

    public ConfigHandler(Path dataDirectory, Logger logger) {
        Path file = dataDirectory.resolve("config.properties");
        try (InputStream shippedStream = ConfigHandler.class.getResourceAsStream("/config.properties")) {
            // The bundled bytes are read once and used twice: parsed as the defaults and written
            // out unchanged as a new user file, so that file keeps the bundled comments and
            // layout.
            byte[] shipped = shippedStream.readAllBytes();
            defaults.load(new ByteArrayInputStream(shipped));
            Files.createDirectories(dataDirectory);
            if (Files.notExists(file)) {
                Files.write(file, shipped);
            }
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            }
        } catch (IOException e) {
            // An I/O failure is only logged and the handler is still built, so the getters return
            // whatever was loaded before the failure, such as the defaults alone or null.
            logger.warning("[VelocityBroadcast] Failed to load config.properties: " + e.getMessage());
        }
    }

    public String getDbType() {
        return properties.getProperty("db.type");
    }

    public String getDbHost() {
        return properties.getProperty("db.host");
    }

    public String getDbPort() {
        return properties.getProperty("db.port");
    }

    public String getDbName() {
        return properties.getProperty("db.name");
    }

    public String getDbUser() {
        return properties.getProperty("db.user");
    }

    public String getDbPassword() {
        return properties.getProperty("db.password");
    }
}
