/*
 * Bootstraps the plugin. onEnable saves and migrates config.yml, then builds each service and
 * listener once, without settings. It then hands one PluginConfig to all of them through
 * applyConfig, and only after that registers any listener. reload reruns the read, migrate and
 * apply path on the same objects rather than building new ones. A repeating task prunes expired
 * cooldowns and notification stamps once per stats window, reading pluginConfig on each run so it
 * follows the latest reload. onDisable cancels that task, stops the other timers and clears what
 * the services hold.
 */
package com.alderix;

import com.alderix.command.HflCommand;
import com.alderix.config.ConfigMigrator;
import com.alderix.config.PluginConfig;
import com.alderix.config.StatsConstants;
import com.alderix.debug.MoveDebugProbe;
import com.alderix.integration.SparkBridge;
import com.alderix.integration.WorldGuardBridge;
import com.alderix.limit.CooldownService;
import com.alderix.limit.ExemptChecker;
import com.alderix.limit.HopperCooldownQueue;
import com.alderix.limit.HotspotLimitService;
import com.alderix.limit.LimitDecisionService;
import com.alderix.listener.FlowLimitListener;
import com.alderix.listener.HopperSearchLimitListener;
import com.alderix.notify.ActionBarNotifier;
import com.alderix.notify.CooldownNotifyGate;
import com.alderix.tps.TpsMonitor;
import com.alderix.util.ServerCapabilities;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plugin entry point: creates every part at enable and hands each the current PluginConfig.
 */
public final class AldeRix extends JavaPlugin {

    /**
     * Replaced wholesale by applyConfig; pruneExpired and the accessors read it, so they see the
     * config of the latest apply.
     */
    private PluginConfig pluginConfig;
    private CooldownService cooldownService;
    private HopperCooldownQueue hopperCooldownQueue;
    private HotspotLimitService hotspotLimitService;
    private ExemptChecker exemptChecker;
    private LimitDecisionService limitDecisionService;
    private TpsMonitor tpsMonitor;
    private ActionBarNotifier actionBarNotifier;
    private CooldownNotifyGate cooldownNotifyGate;
    private MoveDebugProbe moveDebugProbe;
    private SparkBridge sparkBridge;
    private FlowLimitListener flowLimitListener;
    private HopperSearchLimitListener hopperSearchLimitListener;
    private BukkitTask cleanupTask;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so migration below always
        // has a file to read.
        saveDefaultConfig();
        // Runs before PluginConfig is built, so the values it reads already use the migrated keys.
        ConfigMigrator.migrate(this);
        PluginConfig config = new PluginConfig(this);

        ServerCapabilities capabilities = new ServerCapabilities(this);
        // Parts are constructed first and configured afterwards in applyConfig, so enable and
        // reload share one settings path.
        cooldownService = new CooldownService();
        hopperCooldownQueue = new HopperCooldownQueue(this);
        hotspotLimitService = new HotspotLimitService(this);
        exemptChecker = new ExemptChecker();
        limitDecisionService = new LimitDecisionService();
        tpsMonitor = new TpsMonitor(this, config, true);
        actionBarNotifier = new ActionBarNotifier(this);
        cooldownNotifyGate = new CooldownNotifyGate(this, actionBarNotifier);
        moveDebugProbe = new MoveDebugProbe(this);
        sparkBridge = new SparkBridge(this, hopperCooldownQueue);
        flowLimitListener = new FlowLimitListener(this, capabilities);
        hopperSearchLimitListener = new HopperSearchLimitListener(this);
        // Must come before registerEvents, so no event reaches a listener that has not yet been
        // refreshed.
        applyConfig(config);

        getServer().getPluginManager().registerEvents(flowLimitListener, this);
        // Only Paper fires the hopper search event; elsewhere the receive path limits hoppers.
        if (capabilities.usesPaperHopperSearchLimits()) {
            getServer().getPluginManager().registerEvents(hopperSearchLimitListener, this);
        }
        sparkBridge.register();
        // Stats window in seconds times 20 ticks per second; a 60-second window gives 1200 ticks.
        long cleanupTicks = StatsConstants.WINDOW_SECONDS * 20L;
        // Same value for delay and period, so the first prune runs one full window after enable.
        cleanupTask = getServer().getScheduler().runTaskTimer(this, this::pruneExpired, cleanupTicks, cleanupTicks);
        getCommand("hfl").setExecutor(new HflCommand(this));
    }

    @Override
    public void onDisable() {
        // Cancelling the repeating prune first means it cannot run against the caches cleared
        // below.
        cleanupTask.cancel();
        tpsMonitor.stop();
        hotspotLimitService.stop();
        moveDebugProbe.stop();
        sparkBridge.unregister();
        hopperCooldownQueue.clear();
        cooldownService.clear();
        actionBarNotifier.clearPlayerStateCache();
    }

    /**
     * Reads config.yml from disk again, migrating legacy keys, and applies it to every part.
     */
    public void reload() {
        // reloadConfig rereads the file from disk, and migration runs again before PluginConfig
        // reads it, as at enable.
        reloadConfig();
        ConfigMigrator.migrate(this);
        applyConfig(new PluginConfig(this));
    }

    /**
     * The one place a PluginConfig reaches the parts; timers restart for the new settings and
     * WorldGuard is looked up again.
     */
    private void applyConfig(PluginConfig config) {
        // Stored before the refreshes, so anything calling pluginConfig() while they run already
        // sees the new config.
        pluginConfig = config;
        // Reconfigured before the queue and listeners that are handed this same cooldownService
        // below.
        cooldownService.reconfigure(config.statsEnabled());
        hopperCooldownQueue.refresh(config, cooldownService);
        hotspotLimitService.refresh(config.hotspot(), config.limitScope(), config.enabled());
        exemptChecker.refresh(config.exempt(), WorldGuardBridge.create(getLogger()));
        tpsMonitor.reconfigure(config);
        // Refreshed after tpsMonitor, hotspotLimitService and exemptChecker, the three parts it is
        // handed.
        limitDecisionService.refresh(config, tpsMonitor, hotspotLimitService, exemptChecker);
        actionBarNotifier.refresh(config.actionBar());
        // Cleared on every apply, not only at disable, so no state kept under the previous
        // action-bar settings carries over.
        actionBarNotifier.clearPlayerStateCache();
        flowLimitListener.refresh(config, cooldownService, cooldownNotifyGate, hopperCooldownQueue, limitDecisionService);
        hopperSearchLimitListener.refresh(config, hopperCooldownQueue, limitDecisionService);

        tpsMonitor.start();
        hotspotLimitService.start();
        // The probe runs only while debug is on; a reload that turns debug off stops a probe
        // started earlier.
        if (config.debug()) {
            moveDebugProbe.start();
        } else {
            moveDebugProbe.stop();
        }
    }

    /**
     * Drops expired dropper cooldowns and idle chunk stats, and alert stamps whose throttle has
     * run out.
     */
    private void pruneExpired() {
        // One timestamp for both prunes, so they agree on what counts as expired.
        long now = System.currentTimeMillis();
        cooldownService.pruneExpired(now);
        // The action-bar cooldown is the throttle length that decides when an alert stamp has run
        // out.
        cooldownNotifyGate.pruneExpired(now, pluginConfig.actionBar().cooldownMs());
    }

    public void debug(String message) {
        getLogger().info("[debug] " + message);
    }

    public PluginConfig pluginConfig() {
        return pluginConfig;
    }

    public CooldownService cooldownService() {
        return cooldownService;
    }

    public HotspotLimitService hotspotLimitService() {
        return hotspotLimitService;
    }

    public LimitDecisionService limitDecisionService() {
        return limitDecisionService;
    }

    public TpsMonitor tpsMonitor() {
        return tpsMonitor;
    }

    public MoveDebugProbe moveDebugProbe() {
        return moveDebugProbe;
    }
}
