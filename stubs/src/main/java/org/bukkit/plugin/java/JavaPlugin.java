// Stand-in for the Paper API (stubs/, see README.md): a plug-in as the stand-in server hosts it,
// with its data folder, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the stand-in server before it enables the plug-in. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                            + (record.getThrown() == null ? "" : " " + record.getThrown()));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // Unlike Bukkit, the name is not lower-cased and a command owned by another plug-in is not
        // turned away.
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again; a file that cannot be read gives an empty one. */
    public void reloadConfig() {
        try {
            // Unlike Bukkit, the packed config.yml is not set as defaults, so a key missing from
            // the file reads as the caller's default.
            config = YamlConfiguration.loadConfiguration(configFile());
        } catch (IOException | RuntimeException ex) {
            logger.log(Level.SEVERE, "Cannot load " + configFile(), ex);
            config = new YamlConfiguration();
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile(), ex);
        }
    }

    /** Copies the config.yml packed with the plug-in to the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) {
            return;
        }
        // A missing packed config.yml is logged here, unlike Bukkit, whose saveResource throws an
        // IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException | NullPointerException ex) {
            logger.log(Level.SEVERE, "Could not save the default config.yml", ex);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
