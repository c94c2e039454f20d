/*
 * Handles the admin /hfl command. It checks permission, then lowercases the first argument to pick
 * one subcommand, which reads the plugin's current services and passes the results to the display
 * helpers. Every subcommand uses the one timestamp taken before the switch. Every path returns
 * true, so Bukkit never falls back to printing the usage from plugin.yml.
 */
package com.alderix.command;

import com.alderix.AldeRix;
import com.alderix.limit.CooldownService;
import com.alderix.util.CommandDisplay;
import com.alderix.util.Messages;
import com.alderix.util.StatusDisplay;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /hfl reload | status | inspect | top [count] | where, for senders with alderix.admin.
 */
public final class HflCommand implements CommandExecutor {
    private static final String ADMIN_PERMISSION = "alderix.admin";
    private static final int DEFAULT_TOP_COUNT = 10;

    private final AldeRix plugin;

    public HflCommand(AldeRix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked first, so a sender without alderix.admin gets only the refusal, even with no
        // arguments or an unknown one.
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(Messages.noPermission());
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(Messages.usage());
            return true;
        }

        long now = System.currentTimeMillis();
        CooldownService service = plugin.cooldownService();
        // Locale.ROOT keeps matching independent of the server locale; "RELOAD" also selects
        // reload.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reload();
                sender.sendMessage(Messages.reloaded());
                // Read after reload, so the summary reports the config just applied.
                sender.sendMessage(Messages.reloadSummary(plugin.pluginConfig()));
            }
            case "status" -> StatusDisplay.send(sender, plugin, plugin.pluginConfig(), now);
            case "inspect" -> {
                // inspect works on the sender's own chunk, so a console sender gets playersOnly
                // instead.
                if (sender instanceof Player player) {
                    CommandDisplay.sendInspect(sender, player, plugin.pluginConfig(), service,
                            plugin.limitDecisionService(), now);
                } else {
                    sender.sendMessage(Messages.playersOnly());
                }
            }
            case "top" -> {
                // With no count given, 10 chunks. "abc" parses to 0, and "0" or "-3" are also
                // below 1, so all of them get invalidNumber.
                int count = args.length > 1 ? parseCount(args[1]) : DEFAULT_TOP_COUNT;
                if (count < 1) {
                    sender.sendMessage(Messages.invalidNumber());
                } else {
                    CommandDisplay.sendTop(sender, count, service.topChunks(count, now));
                }
            }
            case "where" -> {
                // Asking for one chunk yields the busiest; an empty list means there is nothing to
                // report.
                List<CooldownService.ChunkActivity> hottest = service.topChunks(1, now).entries();
                if (hottest.isEmpty()) {
                    CommandDisplay.sendWhereEmpty(sender);
                } else {
                    CommandDisplay.sendWhere(sender, hottest.get(0));
                }
            }
            default -> sender.sendMessage(Messages.unknownSubcommand());
        }
        return true;
    }

    /**
     * 0, which is invalid, for text that is not a whole number.
     */
    private static int parseCount(String raw) {
        try {
            // Values beyond the int range also throw NumberFormatException and so return 0.
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
