// Stand-in for a Paper server (stubs/, see README.md). It hosts plug-ins, holds worlds, online
// players and a settable TPS, runs the scheduler tick by tick and fires the events that the game
// would fire for item moves, dispenses and hopper searches. It is no game: nothing is generated,
// items are not really carried, and what a sender is sent or a plug-in logs is printed as text.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.HopperInventorySearchEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** The game's own transfer cooldown for a hopper that took part in an item move. */
    public static final int HOPPER_TRANSFER_COOLDOWN = 8;

    private final File pluginsFolder;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE", Set.of("*"));
    private double tps = 20.0;

    /** Plug-in data folders go under runFolder/plugins; every line the server prints goes to out. */
    public Server(File runFolder, Consumer<String> out) {
        this.pluginsFolder = new File(runFolder, "plugins");
        this.out = out;
        Bukkit.setServer(this);
    }

    public String getName() {
        return "Paper";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(UUID uid) {
        return worlds.values().stream().filter(w -> w.getUID().equals(uid)).findFirst().orElse(null);
    }

    /** The world of that name, made empty on first use. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public double[] getTPS() {
        return new double[] {tps, tps, tps};
    }

    public void setTps(double tps) {
        this.tps = tps;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player addPlayer(String name, Location location, Set<String> permissions) {
        Player player = new Player(name, location, permissions);
        players.put(name, player);
        return player;
    }

    public Player player(String name) {
        return players.get(name);
    }

    public CommandSender console() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void print(String line) {
        out.accept(line);
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, as a server does: makes its main
     * class, gives it its data folder and logger, registers its commands and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml");
            }
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        if (description.get("commands") instanceof Map<?, ?> named) {
            named.keySet().forEach(name -> commands.put(String.valueOf(name), new PluginCommand(String.valueOf(name), plugin)));
        }
        enable(plugin, (String) description.get("name"));
        return plugin;
    }

    /** Enables a plug-in entry of that name, such as a stand-in for WorldGuard or spark. */
    public void enable(JavaPlugin plugin, String name) {
        plugin.init(this, name, new File(pluginsFolder, name));
        print("[INFO] Enabling " + name);
        pluginManager.enablePlugin(plugin);
    }

    /** Runs a command line ("hfl status") for the sender, as typed without its slash. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** One tick: scheduled tasks run, then each running hopper cooldown goes down by one. */
    public void tick() {
        scheduler.tick();
        worlds.values().forEach(World::tick);
    }

    /** Ticks at 20 a second, as a server at full speed does, for the given number of ticks. */
    public void waitTicks(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(50L);
            tick();
        }
    }

    /**
     * Moves an item from one block's inventory to another's. After a move that was not cancelled,
     * each hopper that took part gets the game's transfer cooldown, unless a longer one is running.
     *
     * @return false if the move was cancelled
     */
    public boolean moveItem(Block from, Block to) {
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(inventory(from), inventory(to));
        if (!call(event)) {
            return false;
        }
        for (Block block : new Block[] {from, to}) {
            if (block.getType() == Material.HOPPER) {
                block.transferCooldown(Math.max(block.transferCooldown(), HOPPER_TRANSFER_COOLDOWN));
            }
        }
        return true;
    }

    /** @return false if the dispense was cancelled */
    public boolean dispense(Block block) {
        inventory(block);
        return call(new BlockDispenseEvent(block));
    }

    /**
     * A hopper looks for the inventory above it to pull from.
     *
     * @return whether it found one
     */
    public boolean searchSource(Block hopper) {
        if (hopper.getType() != Material.HOPPER) {
            throw new IllegalArgumentException(hopper + " is no hopper");
        }
        Inventory source = hopper.getWorld().getBlockAt(hopper.getX(), hopper.getY() + 1, hopper.getZ()).inventory();
        call(new HopperInventorySearchEvent(source, HopperInventorySearchEvent.ContainerType.SOURCE, hopper));
        return source != null;
    }

    /** Disables every plug-in. */
    public void stop() {
        pluginManager.disablePlugins();
        print("[INFO] Server stopped");
    }

    /** @return false if the event was cancelled */
    private boolean call(Event event) {
        pluginManager.callEvent(event);
        return !event.isCancelled();
    }

    private static Inventory inventory(Block block) {
        if (block.inventory() == null) {
            throw new IllegalArgumentException(block + " has no inventory");
        }
        return block.inventory();
    }
}
