package com.alderix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server, in-process, with AldeRix loaded from its plugin.yml; keeps all it prints.
 */
final class StandIn implements AutoCloseable {
    final List<String> output = new ArrayList<>();
    final Server server;
    final AldeRix plugin;
    final World world;
    final File configFile;

    /**
     * @param rawConfig config.yml text to start with; null writes none, so the plug-in saves its own
     */
    StandIn(String rawConfig, List<String> hosted) throws Exception {
        Path run = Files.createTempDirectory("alderix");
        configFile = run.resolve("plugins/AldeRix/config.yml").toFile();
        if (rawConfig != null) {
            configFile.getParentFile().mkdirs();
            Files.writeString(configFile.toPath(), rawConfig);
        }
        server = new Server(run.toFile(), output::add);
        for (String name : hosted) {
            server.enable(new JavaPlugin(), name);
        }
        plugin = (AldeRix) server.loadPlugin(StandIn.class.getClassLoader());
        world = server.world("world");
    }

    /** The shipped config.yml with limit_trigger always, then each path/value pair given. */
    static StandIn start(Object... settings) throws Exception {
        return start(List.of(), settings);
    }

    static StandIn start(List<String> hosted, Object... settings) throws Exception {
        return new StandIn(config(settings), hosted);
    }

    static String config(Object... settings) throws Exception {
        File file = Files.createTempFile("alderix", ".yml").toFile();
        try (InputStream in = StandIn.class.getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("limit_trigger", "always");
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(file);
        return Files.readString(file.toPath());
    }

    Block place(Material type, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    boolean move(Block from, Block to) {
        return server.moveItem(from, to);
    }

    /** True when a dropper fed from the chest at once refuses its output: limiting is on there. */
    boolean limited(Block chest, Block dropper) {
        assertTrue(move(chest, dropper));
        return !move(dropper, chest);
    }

    /** Ticks without waiting, for what counts ticks rather than time. */
    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * With hopper_blocks above 8: a dropper in chunk 0,0 receives an item, then is refused an output
     * and an input; a hopper in chunk 2,0 receives twice, its cooldown raised the second time.
     */
    void activity() {
        Block chest = place(Material.CHEST, 0, 65, 0);
        Block dropper = place(Material.DROPPER, 0, 64, 0);
        Block hopper = place(Material.HOPPER, 40, 64, 0);
        for (Block[] move : new Block[][] {{chest, dropper}, {dropper, chest}, {chest, dropper}, {chest, hopper}, {chest, hopper}}) {
            move(move[0], move[1]);
        }
    }

    void command(String line) {
        server.dispatchCommand(server.console(), line);
    }

    boolean printed(String fragment) {
        return output.stream().anyMatch(line -> line.contains(fragment));
    }

    long count(String fragment) {
        return output.stream().filter(line -> line.contains(fragment)).count();
    }

    @Override
    public void close() {
        server.stop();
    }
}
