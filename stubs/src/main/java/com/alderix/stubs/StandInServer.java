// The stand-in server's start (stubs/, see README.md): it stands in for a Paper server with no game
// in it. It loads the plug-in jar named on the command line (after any "--with NAME" stand-in
// entries, such as WorldGuard or spark), ticks 20 times a second, and runs each console line from
// standard input between ticks: a server command, or one of the verbs below for what the game
// would do.
package com.alderix.stubs;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.lucko.spark.api.SparkProvider;
import me.lucko.spark.api.statistic.Statistic;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    private static final String HELP = """
            Console verbs (coordinates are block x y z):
              place <chest|dispenser|dropper|hopper|air> <world> <x> <y> <z>
              player <name> <world> <x> <y> <z> [permission,permission...]
              as <player> <command...>          run a command as that player
              move <world> <x> <y> <z> <x2> <y2> <z2>   move an item from the first block to the second
              dispense <world> <x> <y> <z>
              search <world> <x> <y> <z>        a hopper searches the block above it for a source
              show <world> <x> <y> <z>          a block's type and transfer cooldown
              tps <value>                       set the server's TPS
              wait <ticks>
              region <id> <world> <x1> <y1> <z1> <x2> <y2> <z2>   a WorldGuard stand-in region
              spark                             the spark stand-in's statistics
              stop
            Anything else is a server command run by the console, such as: hfl status""";

    private final Server server;

    private StandInServer(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run"), System.out::println);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--with") && i + 1 < args.length) {
                server.enable(new JavaPlugin(), args[++i]);
            } else {
                URL jar = new File(args[i]).toURI().toURL();
                server.loadPlugin(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()));
            }
        }
        server.print("[INFO] Done; type \"help\" for the console verbs");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
                // End of input stops the server like "stop".
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        StandInServer console = new StandInServer(server);
        long nextTick = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
        while (true) {
            // Console lines run between ticks on the ticking thread, whereas a Paper server takes
            // queued console input inside a tick. A line that arrives before the 50 ms deadline
            // delays that tick. After a line, the schedule restarts from the current time, so
            // ticks missed while the line ran are not caught up.
            String line = lines.poll(Math.max(0L, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick();
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            } else if (!console.run(line.trim())) {
                break;
            } else {
                nextTick = Math.max(nextTick, System.nanoTime());
            }
        }
        server.stop();
        System.exit(0);
    }

    /** @return false on "stop" */
    private boolean run(String line) {
        if (line.isEmpty()) {
            return true;
        }
        String[] w = line.split("\\s+");
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "stop" -> {
                    return false;
                }
                case "help" -> server.print(HELP);
                case "place" -> {
                    Block block = block(w, 2);
                    block.setType(Material.valueOf(w[1].toUpperCase(Locale.ROOT)));
                    server.print("placed " + block);
                }
                case "player" -> {
                    World world = server.world(w[2]);
                    Set<String> permissions = w.length > 6 ? Set.of(w[6].split(",")) : Set.of();
                    server.addPlayer(w[1], new Location(world, num(w[3]), num(w[4]), num(w[5])), permissions);
                    server.print("player " + w[1] + " online in " + w[2] + " with " + permissions);
                }
                case "as" -> server.dispatchCommand(server.player(w[1]), line.split("\\s+", 3)[2]);
                case "move" -> {
                    Block from = block(w, 1);
                    Block to = from.getWorld().getBlockAt(num(w[5]), num(w[6]), num(w[7]));
                    server.print("move " + from + " -> " + to + ": " + result(server.moveItem(from, to)));
                }
                case "dispense" -> {
                    Block block = block(w, 1);
                    server.print("dispense " + block + ": " + result(server.dispense(block)));
                }
                case "search" -> {
                    Block block = block(w, 1);
                    server.print("search " + block + ": " + (server.searchSource(block) ? "source found" : "no source"));
                }
                case "show" -> {
                    Block block = block(w, 1);
                    server.print(block + ": transfer cooldown " + block.transferCooldown());
                }
                case "tps" -> {
                    server.setTps(Double.parseDouble(w[1]));
                    server.print("TPS set to " + w[1]);
                }
                case "wait" -> {
                    // The wait verb sleeps 50 ms per tick on this same thread, so no console line
                    // runs until it ends; Paper has no such console command.
                    server.waitTicks(num(w[1]));
                    server.print("waited " + w[1] + " ticks");
                }
                case "region" -> {
                    int[] corner = {num(w[3]), num(w[4]), num(w[5])};
                    int[] other = {num(w[6]), num(w[7]), num(w[8])};
                    WorldGuard.getInstance().getPlatform().getRegionContainer()
                            .addRegion(new ProtectedRegion(w[1], w[2], corner, other));
                    server.print("region " + w[1] + " in " + w[2] + " from " + Arrays.toString(corner) + " to " + Arrays.toString(other));
                }
                case "spark" -> {
                    for (Statistic statistic : SparkProvider.get().statistics()) {
                        server.print("spark statistic " + statistic.name() + " = " + statistic.value());
                    }
                }
                default -> server.dispatchCommand(server.console(), line);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        } catch (RuntimeException ex) {
            server.print("error: " + ex + " (type \"help\" for the console verbs)");
        }
        return true;
    }

    private Block block(String[] words, int worldIndex) {
        return server.world(words[worldIndex])
                .getBlockAt(num(words[worldIndex + 1]), num(words[worldIndex + 2]), num(words[worldIndex + 3]));
    }

    private static int num(String word) {
        return Integer.parseInt(word);
    }

    private static String result(boolean done) {
        return done ? "done" : "cancelled";
    }
}
