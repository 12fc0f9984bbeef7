/*
 * Boots the plugin. onEnable publishes the static instance, copies the default config files out of
 * the jar, builds the managers, loads saved join data, then registers the event listeners and
 * binds the three commands. Every listener and command receives this plugin and reaches the
 * managers through its getters. The managers are created before any listener or command, so those
 * getters are already filled when events start arriving. reloadPlugin re-reads the configuration
 * and refreshes most managers, and onDisable writes the join data back out.
 */
package ru.pritavel.plugin;

import org.bukkit.plugin.java.JavaPlugin;

import ru.pritavel.plugin.commands.BetterChatCommand;
import ru.pritavel.plugin.commands.EnterCommand;
import ru.pritavel.plugin.commands.ExitCommand;
import ru.pritavel.plugin.listeners.ChatListener;
import ru.pritavel.plugin.listeners.JoinQuitListener;
import ru.pritavel.plugin.listeners.PrivateMessageListener;
import ru.pritavel.plugin.listeners.VanishListener;
import ru.pritavel.plugin.managers.ChatManager;
import ru.pritavel.plugin.managers.ConfigManager;
import ru.pritavel.plugin.managers.FilterManager;
import ru.pritavel.plugin.managers.JoinDataManager;
import ru.pritavel.plugin.managers.TagManager;
import ru.pritavel.plugin.managers.VanishManager;

public class BetterChat extends JavaPlugin {
    /**
     * Set at the very start of onEnable, so anything built during startup can already reach the
     * plugin through getInstance.
     */
    private static BetterChat instance;
    private ConfigManager configManager;
    private FilterManager filterManager;
    private TagManager tagManager;
    private ChatManager chatManager;
    private JoinDataManager joinDataManager;
    private VanishManager vanishManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // The false flag leaves an existing mat.yml or replaced.yml in the data folder untouched,
        // so edits made there survive restarts.
        saveResource("mat.yml", false);
        saveResource("replaced.yml", false);

        configManager   = new ConfigManager(this);
        filterManager   = new FilterManager(this);
        tagManager      = new TagManager(this);
        chatManager     = new ChatManager(this);
        joinDataManager = new JoinDataManager(this);
        // Loaded before the listeners are registered, so join and quit handling can see stored
        // custom messages from the first event on.
        joinDataManager.load();
        vanishManager   = new VanishManager(this);

        // Листенеры
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new PrivateMessageListener(this), this);
        getServer().getPluginManager().registerEvents(new JoinQuitListener(this), this);
        getServer().getPluginManager().registerEvents(new VanishListener(this), this);

        // Команды
        BetterChatCommand cmd = new BetterChatCommand(this);
        // The command names must be declared in the plugin descriptor, otherwise getCommand
        // returns null here.
        getCommand("betterchat").setExecutor(cmd);
        getCommand("betterchat").setTabCompleter(cmd);

        EnterCommand enter = new EnterCommand(this);
        getCommand("enter").setExecutor(enter);

        ExitCommand exit = new ExitCommand(this);
        getCommand("exit").setExecutor(exit);

        getLogger().info("BetterChat v" + getDescription().getVersion() + " enabled! Mode: " + configManager.getChatMode());
    }

    @Override
    public void onDisable() {
        // The field is null when onEnable stopped before this manager was created, and then there
        // is nothing to save.
        if (joinDataManager != null) joinDataManager.save();
        getLogger().info("BetterChat disabled.");
    }

    public void reloadPlugin() {
        // Bukkit re-reads config.yml first, so any manager reloaded below that reads getConfig
        // sees the new values. The vanish manager is not refreshed and keeps its state.
        reloadConfig();
        configManager.reload();
        filterManager.reload();
        tagManager.reload();
        chatManager.reload();
        joinDataManager.load();
    }

    public static BetterChat getInstance()        { return instance; }
    public ConfigManager getConfigManager()       { return configManager; }
    public FilterManager getFilterManager()       { return filterManager; }
    public TagManager getTagManager()             { return tagManager; }
    public ChatManager getChatManager()           { return chatManager; }
    public JoinDataManager getJoinDataManager()   { return joinDataManager; }
    public VanishManager getVanishManager()       { return vanishManager; }
}
