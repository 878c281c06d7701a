/*
 * Bukkit plugin entry point that assembles the moderation plugin and tears it down. onEnable runs
 * a fixed sequence: it saves and merges the config, resolves a server id, loads messages and
 * menus, and opens the database. It then builds every manager, fills the ban and mute caches,
 * starts sync and ore vision, and publishes the API service. Last come commands, listeners, async
 * maintenance timers, the optional plugin hooks and a status banner. Each manager is constructed
 * with this plugin and reaches the others through its getters, so these fields are the shared
 * state. If the database fails, enabling stops early and later fields stay null, which onDisable's
 * null checks allow for.
 */
package dev.draberia.authorityadmin;

import dev.draberia.authorityadmin.api.AuthorityAdminAPI;
import dev.draberia.authorityadmin.api.AuthorityAdminAPIImpl;
import dev.draberia.authorityadmin.command.AdminCommand;
import dev.draberia.authorityadmin.command.AdminModeCommand;
import dev.draberia.authorityadmin.command.BanCommand;
import dev.draberia.authorityadmin.command.ClearWarnsCommand;
import dev.draberia.authorityadmin.command.FreezeCommand;
import dev.draberia.authorityadmin.command.HistoryCommand;
import dev.draberia.authorityadmin.command.IpBanCommand;
import dev.draberia.authorityadmin.command.KickCommand;
import dev.draberia.authorityadmin.command.MineStatsCommand;
import dev.draberia.authorityadmin.command.MuteCommand;
import dev.draberia.authorityadmin.command.ReportCommand;
import dev.draberia.authorityadmin.command.ReportsCommand;
import dev.draberia.authorityadmin.command.RevokeCommand;
import dev.draberia.authorityadmin.command.SpectatorCommand;
import dev.draberia.authorityadmin.command.StaffChatCommand;
import dev.draberia.authorityadmin.command.StaffLogCommand;
import dev.draberia.authorityadmin.command.TempBanCommand;
import dev.draberia.authorityadmin.command.TempMuteCommand;
import dev.draberia.authorityadmin.command.UnbanCommand;
import dev.draberia.authorityadmin.command.UnbanIpCommand;
import dev.draberia.authorityadmin.command.UnmuteCommand;
import dev.draberia.authorityadmin.command.UnwarnCommand;
import dev.draberia.authorityadmin.command.VanishCommand;
import dev.draberia.authorityadmin.command.WarnCommand;
import dev.draberia.authorityadmin.data.DatabaseManager;
import dev.draberia.authorityadmin.gui.GuiManager;
import dev.draberia.authorityadmin.integration.AuthorityAdminExpansion;
import dev.draberia.authorityadmin.listener.AdminModeListener;
import dev.draberia.authorityadmin.listener.ChatListener;
import dev.draberia.authorityadmin.listener.GuiListener;
import dev.draberia.authorityadmin.listener.MiningListener;
import dev.draberia.authorityadmin.listener.PlayerListener;
import dev.draberia.authorityadmin.manager.AdminModeManager;
import dev.draberia.authorityadmin.manager.BanManager;
import dev.draberia.authorityadmin.manager.DiscordManager;
import dev.draberia.authorityadmin.manager.EconomyManager;
import dev.draberia.authorityadmin.manager.FreezeManager;
import dev.draberia.authorityadmin.manager.InputManager;
import dev.draberia.authorityadmin.manager.MiningTracker;
import dev.draberia.authorityadmin.manager.MuteManager;
import dev.draberia.authorityadmin.manager.OreVisionManager;
import dev.draberia.authorityadmin.manager.SpectatorManager;
import dev.draberia.authorityadmin.manager.StaffChatService;
import dev.draberia.authorityadmin.manager.StaffLogManager;
import dev.draberia.authorityadmin.manager.SyncManager;
import dev.draberia.authorityadmin.manager.VanishManager;
import dev.draberia.authorityadmin.manager.WarnManager;
import dev.draberia.authorityadmin.menu.MenuRegistry;
import dev.draberia.authorityadmin.util.ConfigUpdater;
import dev.draberia.authorityadmin.util.MessageUtil;
import dev.draberia.authorityadmin.util.UpdateChecker;

import java.io.File;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class AuthorityAdmin extends JavaPlugin {

    /**
     * Static handle returned by getInstance; it stays null until onEnable assigns it.
     */
    private static AuthorityAdmin instance;

    private DatabaseManager databaseManager;
    private MessageUtil    messageUtil;
    private MenuRegistry   menuRegistry;
    private BanManager     banManager;
    private MuteManager    muteManager;
    private WarnManager    warnManager;
    private FreezeManager  freezeManager;
    private VanishManager  vanishManager;
    private InputManager   inputManager;
    private GuiManager     guiManager;
    private EconomyManager economyManager;
    private AdminModeManager adminModeManager;
    private UpdateChecker  updateChecker;
    private DiscordManager discordManager;
    private StaffLogManager staffLogManager;
    private SyncManager        syncManager;
    private StaffChatService   staffChatService;
    private SpectatorManager spectatorManager;
    private OreVisionManager oreVisionManager;
    private MiningTracker miningTracker;
    private AuthorityAdminAPI api;
    /**
     * Holds this value until onEnable replaces it with the result of resolveServerId; the banner
     * shows it only when sync is enabled.
     */
    private String serverId = "default";
    /**
     * Stays "None" unless hookLiteBans succeeds with either LiteBans API, in which case it becomes
     * "LiteBans"; printBanner reads it afterwards.
     */
    private String punishSourceName = "None";

    @Override
    public void onEnable() {
        // Assigned before anything else, so getInstance already returns this plugin while the
        // managers below are being constructed.
        instance = this;

        // Config
        saveDefaultConfig();
        // Merge any missing default keys into the existing config
        int added = ConfigUpdater.mergeDefaults(this,
                new File(getDataFolder(), "config.yml"), "config.yml",
                Set.of("settings.warn-actions"));
        // mergeDefaults reports how many keys it added. The file is reread only in that case, so
        // every later getConfig call in onEnable sees the merged keys.
        if (added > 0) reloadConfig();
        // Resolve the server id, falling back to a port-based id for blank or "auto"
        serverId = resolveServerId();

        // Utilities (load message config first)
        messageUtil = new MessageUtil(this);
        // Messages and menus load after the config is final and before the database opens, so they
        // are already set even when the database step fails.
        messageUtil.loadMessages();
        menuRegistry = new MenuRegistry(this);
        menuRegistry.load();

        // Database
        databaseManager = new DatabaseManager(this);
        try {
            // Any exception from initialize disables the plugin and returns. No manager, command,
            // listener or timer below is then created, and onDisable runs against this partial
            // state.
            databaseManager.initialize();
        } catch (Exception e) {
            getLogger().severe("Failed to initialize database! Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Manager instantiation
        staffLogManager    = new StaffLogManager(this);
        // Each manager is built before any cache load, scheduler, command or listener can use it;
        // the staff log, sync and staff chat services are created first.
        syncManager        = new SyncManager(this);
        staffChatService   = new StaffChatService(this);
        banManager     = new BanManager(this);
        muteManager    = new MuteManager(this);
        warnManager    = new WarnManager(this);
        freezeManager  = new FreezeManager(this);
        vanishManager  = new VanishManager(this);
        inputManager   = new InputManager(this);
        guiManager     = new GuiManager(this);
        economyManager = new EconomyManager(this);
        adminModeManager = new AdminModeManager(this);
        updateChecker  = new UpdateChecker(this);
        discordManager = new DiscordManager(this);
        oreVisionManager = new OreVisionManager(this);
        spectatorManager = new SpectatorManager(this);
        miningTracker    = new MiningTracker(this);

        // Preload active bans and mutes into the caches
        banManager.loadCache();
        // Both caches are filled after every manager exists and before commands and listeners are
        // registered.
        muteManager.loadCache();

        // Start the sync scheduler and Ore Vision
        syncManager.start();
        // Started only once all managers are built; onDisable stops both, with sync stopped first.
        oreVisionManager.start();

        // Public API
        registerApi();

        // Commands
        registerCommands();

        // Listeners
        registerListeners();

        // Scheduled maintenance tasks
        scheduleMaintenance();

        // Soft-depend integrations
        hookPlaceholderAPI();
        // LiteBans is hooked before printBanner, so the banner's Punish row reflects whether the
        // hook succeeded.
        hookLiteBans();

        // Printed after both optional hooks and after every manager exists, because the banner
        // reads their state.
        printBanner();

        // Check for updates, then notify the console on the main thread
        updateChecker.check()
                .thenRun(() -> getServer().getScheduler().runTask(this, updateChecker::notifyConsole));
    }

    /** Uses the configured server-id, or the port fallback if it's blank / "auto". */
    private String resolveServerId() {
        String configured = getConfig().getString("server-id", "");
        // A missing key reads as "". A blank value or "auto" in any case falls back to the port:
        // port 25565 gives "server-25565". Any other value is trimmed, so " lobby " becomes
        // "lobby".
        if (configured == null || configured.isBlank() || configured.equalsIgnoreCase("auto")) {
            return "server-" + getServer().getPort();
        }
        return configured.trim();
    }

    private void registerApi() {
        // The implementation receives this plugin and is registered at Normal priority under
        // AuthorityAdminAPI.class. Other plugins look it up by that class, and onDisable removes
        // it through unregisterAll.
        api = new AuthorityAdminAPIImpl(this);
        getServer().getServicesManager().register(
                AuthorityAdminAPI.class,
                api, this, ServicePriority.Normal);
        // Logged after registration succeeds; a failure in register throws out of onEnable before
        // any command is registered.
        getLogger().info("API registered — other plugins can hook via the services manager.");
    }

    /** Cleanup tasks: expiry sweep, staff-log and mining-record purges, mining flush. */
    private void scheduleMaintenance() {
        // One hour in ticks at 20 ticks per second: 20 × 3600 = 72000, so six hours is 432000. The
        // first runs below wait 600, 1200 and 1800 ticks (30, 60 and 90 seconds), so the three
        // timers start apart.
        long hourTicks = 72000L;

        // Sweep expired punishments every hour
        getServer().getScheduler().runTaskTimerAsynchronously(this, () ->
                databaseManager.deactivateExpired().thenAccept(count -> {
                    // deactivateExpired completes with a count, and a count of zero logs nothing,
                    // so idle sweeps stay quiet. The callback runs wherever that future completes,
                    // not on the main thread.
                    if (count > 0) getLogger().info("Expired " + count + " punishment(s).");
                }), 20 * 30, hourTicks);

        // Purge old staff-log entries every 6 hours
        getServer().getScheduler().runTaskTimerAsynchronously(this, () ->
                staffLogManager.purgeOldEntries(), 20 * 60, hourTicks * 6);

        // Purge old mining records every 6 hours
        getServer().getScheduler().runTaskTimerAsynchronously(this, () ->
                miningTracker.purgeOldRecords(), 20 * 90, hourTicks * 6);

        // Drain the mining batch queue on the configured interval
        long flushTicks = 20L * Math.max(5L, getConfig().getLong("mining-analytics.flush-interval", 15L));
        // flush-interval is read in seconds and floored at 5. The default of 15 gives 300 ticks,
        // and a configured 2 is raised to 5, giving 100 ticks. The same value serves as both the
        // first delay and the period.
        getServer().getScheduler().runTaskTimerAsynchronously(this, () ->
                miningTracker.flush(), flushTicks, flushTicks);
    }

    @Override
    public void onDisable() {
        // Also runs after the database failure path disables the plugin, so each manager is
        // null-checked. Sync stops first; spectator, ore vision, admin mode and freeze states are
        // then undone before the mining batches are flushed.
        if (syncManager != null) syncManager.stop();
        if (spectatorManager != null) spectatorManager.disableAll();
        if (oreVisionManager != null) oreVisionManager.stop();
        if (adminModeManager != null) adminModeManager.disableAll();
        if (freezeManager != null) freezeManager.unfreezeAll();
        // Placed before databaseManager.close, so buffered batches are flushed while the database
        // is still open.
        if (miningTracker != null) miningTracker.flushBlocking(); // persist buffered batches
        // Unregister the API before closing the database
        getServer().getServicesManager().unregisterAll(this);
        // Closed last, after every component that could still use it has been stopped or flushed.
        if (databaseManager != null) databaseManager.close();
        getLogger().info("AuthorityAdmin disabled.");
    }

    // ─── Commands ─────────────────────────────────────────────────────────────

    private void registerCommands() {
        // Each name must also be declared in plugin.yml, and registerCmd skips with a warning any
        // name that is not. Adding a command therefore needs an entry there as well as a line
        // here.
        registerCmd("ban",        new BanCommand(this));
        registerCmd("tempban",    new TempBanCommand(this));
        registerCmd("unban",      new UnbanCommand(this));
        registerCmd("ipban",      new IpBanCommand(this));
        registerCmd("unbanip",    new UnbanIpCommand(this));
        registerCmd("kick",       new KickCommand(this));
        registerCmd("mute",       new MuteCommand(this));
        registerCmd("tempmute",   new TempMuteCommand(this));
        registerCmd("unmute",     new UnmuteCommand(this));
        registerCmd("warn",       new WarnCommand(this));
        registerCmd("clearwarns", new ClearWarnsCommand(this));
        registerCmd("unwarn",     new UnwarnCommand(this));
        registerCmd("revoke",     new RevokeCommand(this));
        registerCmd("history",    new HistoryCommand(this));
        registerCmd("freeze",     new FreezeCommand(this));
        registerCmd("vanish",     new VanishCommand(this));
        registerCmd("sc",         new StaffChatCommand(this));
        registerCmd("admin",      new AdminCommand(this));
        registerCmd("adminmode",  new AdminModeCommand(this));
        registerCmd("report",     new ReportCommand(this));
        registerCmd("reports",    new ReportsCommand(this));
        registerCmd("stafflog",   new StaffLogCommand(this));
        registerCmd("spectator",  new SpectatorCommand(this));
        registerCmd("minestats",  new MineStatsCommand(this));
    }

    /**
     * Takes Object so one instance can act as executor, tab completer or both. Each interface it
     * implements is attached on its own. An object that implements neither is attached to nothing,
     * and no warning is logged.
     */
    private void registerCmd(String name, Object executor) {
        PluginCommand cmd = getCommand(name);
        if (cmd == null) {
            getLogger().warning("Command '" + name + "' not found in plugin.yml!");
            return;
        }
        if (executor instanceof CommandExecutor ce)   cmd.setExecutor(ce);
        if (executor instanceof TabCompleter   tc)   cmd.setTabCompleter(tc);
    }

    // ─── Listeners ────────────────────────────────────────────────────────────

    private void registerListeners() {
        PluginManager pm = getServer().getPluginManager();
        // Each listener gets this plugin and is registered under it, so Bukkit drops the handlers
        // when the plugin is disabled.
        pm.registerEvents(new PlayerListener(this),    this);
        pm.registerEvents(new ChatListener(this),      this);
        pm.registerEvents(new GuiListener(this),       this);
        pm.registerEvents(new AdminModeListener(this), this);
        pm.registerEvents(new MiningListener(this),    this);
    }

    // ─── LiteBans Integration ─────────────────────────────────────────────────

    /**
     * Detects LiteBans via reflection so the plugin compiles and runs
     * without LiteBans on the classpath.
     */
    private void hookLiteBans() {
        // Returns at once when LiteBans is not enabled, leaving punishSourceName as "None".
        if (!getServer().getPluginManager().isPluginEnabled("LiteBans")) return;

        try {
            // Current API: litebans.api.Entry.get().database()
            Class<?> entryClass = Class.forName("litebans.api.Entry");
            // The static get() is invoked with a null receiver, and database() is then called on
            // the returned entry. The probe checks the runtime class of that database object, not
            // a declared interface.
            Object entry  = entryClass.getMethod("get").invoke(null);
            Object db     = entryClass.getMethod("database").invoke(entry);

            // Verify the database object exposes the methods we need
            probeIsBanned(db.getClass());

            // Reached only if the probe found a compatible method. The Method objects it found are
            // not kept, so a successful hook records only the source name.
            punishSourceName = "LiteBans";
            getLogger().info("[Integration] Punish hooked: LiteBans");

        } catch (Exception e) {
            // Fallback: probe the legacy litebans.api.Database class
            try {
                // Any failure in the first attempt lands here, including a missing class, a
                // missing method or a null database object. The retry then probes the legacy class
                // directly, without obtaining an instance.
                Class<?> dbClass = Class.forName("litebans.api.Database");
                probeIsBanned(dbClass);
                punishSourceName = "LiteBans";
                getLogger().info("[Integration] Punish hooked: LiteBans (legacy API)");
            } catch (Exception e2) {
                // Only the second exception's message is logged. The plugin keeps running, and
                // punishSourceName keeps its earlier value.
                getLogger().warning("[Integration] Failed to hook LiteBans: " + e2.getMessage());
            }
        }
    }

    /** Confirms at startup that the expected reflection method exists on the given class. */
    private void probeIsBanned(Class<?> dbClass) throws NoSuchMethodException {
        // Try isBanned(UUID, String), then isBanned(UUID, String, String), then isUUIDBanned(UUID)
        try {
            // getMethod matches public methods, inherited ones included, and the first signature
            // found ends the probe. The exception is thrown only when all three signatures are
            // missing, which sends hookLiteBans to its fallback or to its warning.
            dbClass.getMethod("isBanned", UUID.class, String.class);
        } catch (NoSuchMethodException ignored) {
            try {
                dbClass.getMethod("isBanned", UUID.class, String.class, String.class);
            } catch (NoSuchMethodException ignored2) {
                try {
                    dbClass.getMethod("isUUIDBanned", UUID.class);
                } catch (NoSuchMethodException ignored3) {
                    throw new NoSuchMethodException("No compatible isBanned method found in " + dbClass.getName());
                }
            }
        }
    }

        // ─── Startup Banner ───────────────────────────────────────────────────────

    private void printBanner() {
        // Must run after the managers exist and after hookLiteBans, because it reads the economy,
        // sync and vanish managers and punishSourceName.
        String version  = getDescription().getVersion();
        boolean papiHooked  = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
        boolean ecoHooked   = economyManager.isEnabled();
        // database.type defaults to sqlite and is upper-cased for display, so "mysql" shows as
        // MYSQL.
        String db       = getConfig().getString("database.type", "sqlite").toUpperCase();

        getLogger().info("  ");
        getLogger().info("  \u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info("  ║   ___         _   _            _ _          ║");
        getLogger().info("  ║  / _ \\ _   _ | |_| |__   ___  | | | _ _   ║");
        getLogger().info("  ║ / /_\\/| | | || __| '_ \\ / _ \\ | | || | |  ║");
        getLogger().info("  ║/ /_\\\\ | |_| || |_| | | | (_) || | || |_|  ║");
        getLogger().info("  ║\\____/  \\__,_| \\__|_| |_|\\___/ |_|_| \\__, | ║");
        getLogger().info("  ║                                        |___/ ║");
        getLogger().info("  ║                  A D M I N                  ║");
        getLogger().info("  \u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
        // Every value is padded or cut to exactly 33 characters, so the closing ║ on each row
        // lines up with the border.
        getLogger().info("  ║  Version   » " + padBanner(version,    33) + "║");
        getLogger().info("  ║  Author    » " + padBanner("Alex Example", 33) + "║");
        getLogger().info("  ║  Database  » " + padBanner(db,         33) + "║");
        // The server id appears only when sync is enabled; otherwise the row reads "Single
        // server".
        getLogger().info("  ║  Sync      » " + padBanner(syncManager.isEnabled() ? "Enabled (" + serverId + ")" : "Single server", 33) + "║");
        getLogger().info("  ║  Economy   » " + padBanner(ecoHooked  ? "Vault hooked"      : "Not available",  33) + "║");
        getLogger().info("  ║  PAPI      » " + padBanner(papiHooked ? "Hooked"         : "Not available",  33) + "║");
        getLogger().info("  ║  Vanish    » " + padBanner(vanishManager.getVanishSourceName(), 33) + "║");
        getLogger().info("  ║  Punish    » " + padBanner(punishSourceName, 33) + "║");
        getLogger().info("  \u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        getLogger().info("  ");
    }

    /** Right-pads/truncates to exact width for banner alignment. */
    private String padBanner(String s, int width) {
        // For example, "1.4.2" at width 33 gets 28 spaces appended. A 40-character value keeps
        // only its first 33 characters, so long values are cut, not wrapped.
        if (s.length() >= width) return s.substring(0, width);
        return s + " ".repeat(width - s.length());
    }

    // ─── PlaceholderAPI ──────────────────────────────────────────────────────

    private void hookPlaceholderAPI() {
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // Registered only when PlaceholderAPI is enabled; otherwise nothing is logged here,
            // and the banner's PAPI row reads "Not available".
            new AuthorityAdminExpansion(this).register();
            getLogger().info("PlaceholderAPI hooked successfully.");
        }
    }

    // ─── Accessors ───────────────────────────────────────────────────────────

    public static AuthorityAdmin getInstance()         { return instance; }
    /**
     * These getters return null until onEnable assigns them. If database initialization fails,
     * every component created after that step stays null, while messageUtil and menuRegistry are
     * already set.
     */
    public DatabaseManager  getDatabaseManager()       { return databaseManager; }
    public MessageUtil      getMessageUtil()           { return messageUtil; }
    public MenuRegistry     getMenuRegistry()        { return menuRegistry; }
    public BanManager       getBanManager()            { return banManager; }
    public MuteManager      getMuteManager()           { return muteManager; }
    public WarnManager      getWarnManager()           { return warnManager; }
    public FreezeManager    getFreezeManager()         { return freezeManager; }
    public VanishManager    getVanishManager()         { return vanishManager; }
    public InputManager     getInputManager()          { return inputManager; }
    public GuiManager       getGuiManager()            { return guiManager; }
    public EconomyManager   getEconomyManager()        { return economyManager; }
    public AdminModeManager getAdminModeManager()      { return adminModeManager; }
    public UpdateChecker    getUpdateChecker()         { return updateChecker; }
    public DiscordManager   getDiscordManager()        { return discordManager; }
    public StaffLogManager  getStaffLogManager()       { return staffLogManager; }
    public SyncManager          getSyncManager()          { return syncManager; }
    public StaffChatService     getStaffChatService()     { return staffChatService; }
    public SpectatorManager     getSpectatorManager()     { return spectatorManager; }
    public OreVisionManager     getOreVisionManager()     { return oreVisionManager; }
    public MiningTracker        getMiningTracker()        { return miningTracker; }
    public AuthorityAdminAPI    getApi()                  { return api; }
    /**
     * Returns "default" until onEnable stores the resolved id.
     */
    public String               getServerId()             { return serverId; }
}
