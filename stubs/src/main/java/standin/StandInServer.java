// Stand-in server (stubs/): a plain stand-in for a Paper server, not a game server. It loads one
// plug-in, keeps players, worlds, commands, events and ticks, and acts on console lines (run).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import io.papermc.paper.event.player.AsyncChatEvent;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    public static final String LINES = """
            Lines:
              join <name> [op] [permission | -permission ...]   quit <name>
              chat <name> <text>          cmd <name> /<command ...>     console <command ...>
              tab <name|console> <command ...>                          tick <n>
              move <name> <world> <x> <y> <z>     level <name> <n>     ping <name> <ms>
              hand <name> <material> [amount] [enchantment:level ...] [name <display name>]
              nick <name> <&-coloured display name>      vanish <name> on|off
              papi on|off                 stop""";

    private static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.legacyAmpersand();

    private final File folder;
    private final PrintStream out;
    /** Every line printed, in order. */
    public final List<String> output = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, String> playedBefore = new LinkedHashMap<>();
    private final Set<UUID> vanishedMeta = new HashSet<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Plugin> plugins = new ArrayList<>();
    private final CommandSender console = new ConsoleSender();
    private boolean placeholderApi;
    private long tick;

    private record Registered(Listener listener, Method method, EventHandler info) {}

    private static final class Task implements BukkitTask {
        final Runnable body;
        final long period;
        long due;

        Task(Runnable body, long due, long period) {
            this.body = body;
            this.due = due;
            this.period = period;
        }
    }

    /** The server's files live in folder: plugins/ and players.txt, the names that have joined. */
    public StandInServer(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        folder.mkdirs();
        File names = new File(folder, "players.txt");
        if (names.exists()) for (String n : Files.readAllLines(names.toPath())) playedBefore.put(n.toLowerCase(), n);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + (r.getLoggerName() == null ? "Server" : r.getLoggerName()) + "] " + r.getLevel() + ": " + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().strip());
                }
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
    }

    // ── Plug-in loading ──────────────────────────────────────────────────────

    /** Reads plugin.yml from the loader, creates the main class, registers its commands, enables it. */
    public Plugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            desc = new PluginDescriptionFile(in);
        }
        desc.getPermissions().forEach((perm, section) -> permissionDefaults.put(perm.toLowerCase(),
                String.valueOf(section == null ? "op" : section.getOrDefault("default", "op"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(desc.getMain()).getDeclaredConstructor().newInstance();
        // Each name and alias is registered on its own, without the forms prefixed with the
        // plug-in's name that Bukkit also adds.
        desc.getCommands().forEach((name, section) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            commands.put(name.toLowerCase(), command);
            Object aliases = section == null ? null : section.get("aliases");
            for (Object alias : aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases))
                commands.put(alias.toString().toLowerCase(), command);
        });
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + desc.getName(), t);
        }
        return plugin;
    }

    public void stop() {
        for (Plugin p : plugins) p.onDisable();
        plugins.clear();
        print("Server stopped.");
    }

    // ── Console lines ────────────────────────────────────────────────────────

    /** Acts on one console line; false once the line is stop. */
    public boolean run(String line) {
        String[] w = line.strip().split(" +");
        try {
            switch (w[0]) {
                case "join" -> join(w[1], Arrays.copyOfRange(w, 2, w.length));
                case "quit" -> quit(player(w[1]));
                case "chat" -> chat(player(w[1]), rest(line, 2));
                case "cmd" -> command(player(w[1]), rest(line, 2));
                case "console" -> dispatch(console, rest(line, 1).replaceFirst("^/", ""));
                case "tab" -> tab(w[1].equals("console") ? console : player(w[1]), rest(line, 2).replaceFirst("^/", ""));
                case "tick" -> advance(Long.parseLong(w[1]));
                case "move" -> player(w[1]).location = new Location(world(w[2]),
                        Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                case "hand" -> player(w[1]).hand = item(rest(line, 2));
                case "level" -> player(w[1]).level = Integer.parseInt(w[2]);
                case "ping" -> player(w[1]).ping = Integer.parseInt(w[2]);
                case "nick" -> player(w[1]).displayName = AMPERSAND.deserialize(rest(line, 2));
                case "vanish" -> {
                    if (w[2].equals("on")) vanishedMeta.add(uuidOf(canonical(w[1])));
                    else vanishedMeta.remove(uuidOf(canonical(w[1])));
                }
                case "papi" -> placeholderApi = w[1].equals("on");
                case "stop" -> { stop(); return false; }
                case "" -> { }
                default -> print(LINES);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Cannot run '" + line.strip() + "': " + e.getMessage() + "\n" + LINES);
        }
        return true;
    }

    private static String rest(String line, int words) {
        String[] parts = line.stripLeading().split(" +", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    public void join(String name, String... flags) {
        if (online.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is online already");
        Map<String, Boolean> perms = new HashMap<>();
        boolean op = false;
        for (String f : flags) {
            if (f.equals("op")) op = true;
            else if (f.startsWith("-")) perms.put(f.substring(1).toLowerCase(), false);
            else perms.put(f.toLowerCase(), true);
        }
        StandInPlayer p = new StandInPlayer(this, canonical(name), op, perms);
        online.put(name.toLowerCase(), p);
        PlayerJoinEvent event = callEvent(new PlayerJoinEvent(p,
                Component.text(p.getName() + " joined the game", NamedTextColor.YELLOW)));
        if (event.joinMessage() != null) online.values().forEach(o -> o.sendMessage(event.joinMessage()));
        if (playedBefore.putIfAbsent(name.toLowerCase(), name) == null) {
            try {
                Files.writeString(new File(folder, "players.txt").toPath(), name + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                logger.warning("Cannot save players.txt: " + e.getMessage());
            }
        }
    }

    /** The quit event sees the player still online, as on a server. */
    public void quit(StandInPlayer p) {
        PlayerQuitEvent event = callEvent(new PlayerQuitEvent(p,
                Component.text(p.getName() + " left the game", NamedTextColor.YELLOW)));
        online.remove(p.getName().toLowerCase());
        if (event.quitMessage() != null) online.values().forEach(o -> o.sendMessage(event.quitMessage()));
    }

    /** Chat no handler cancels is shown to everyone as the game shows it. */
    public void chat(StandInPlayer p, String text) {
        // Paper fires this event off the main thread, but here handlers run on the caller's
        // thread. The broadcast below ignores the event's renderer and viewers and always gives
        // the name in angle brackets, then the message.
        AsyncChatEvent event = callEvent(new AsyncChatEvent(p, Component.text(text)));
        if (!event.isCancelled())
            online.values().forEach(o -> o.sendMessage(Component.text("<" + p.getName() + "> ").append(event.message())));
    }

    /** A player's command goes through PlayerCommandPreprocessEvent first. */
    public void command(StandInPlayer p, String line) {
        String message = line.startsWith("/") ? line : "/" + line;
        if (!callEvent(new PlayerCommandPreprocessEvent(p, message)).isCancelled()) dispatch(p, message.substring(1));
    }

    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void tab(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        List<String> options = command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + sender.getName() + "] tab " + options);
    }

    private static ItemStack item(String spec) {
        String[] named = spec.split(" name ", 2);
        String[] w = named[0].strip().split(" +");
        boolean counted = w.length > 1 && w[1].matches("\\d+");
        ItemStack item = new ItemStack(Material.valueOf(w[0].toUpperCase()), counted ? Integer.parseInt(w[1]) : 1);
        for (int i = counted ? 2 : 1; i < w.length; i++) {
            String[] e = w[i].split(":");
            item.addUnsafeEnchantment(new Enchantment(NamespacedKey.minecraft(e[0].toLowerCase())) {}, Integer.parseInt(e[1]));
        }
        if (named.length > 1) {
            Component display = AMPERSAND.deserialize(named[1].strip());
            item.setItemMeta(new ItemMeta() {
                @Override public boolean hasDisplayName() { return true; }
                @Override public Component displayName() { return display; }
            });
        }
        return item;
    }

    /**
     * Ticks pass only when the console asks, not twenty times a second. Due tasks run inside this
     * call, on the caller's thread.
     */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.due != tick) continue;
                if (t.period > 0) t.due += t.period;
                else tasks.remove(t);
                t.body.run();
            }
        }
    }

    // ── What players and the console see ────────────────────────────────────

    /** A component as MiniMessage, so colours, hover and click show. */
    static String show(Component c) { return MiniMessage.miniMessage().serialize(c); }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    private final class ConsoleSender implements CommandSender {
        @Override public String getName() { return "Console"; }
        /**
         * Every permission is granted, even one whose plugin.yml default is false, which a real
         * console would be refused.
         */
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void sendMessage(Component message) { print("[Console] " + show(message)); }
        @Override public void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }
    }

    // ── State kept for players ───────────────────────────────────────────────

    /** Offline-mode UUID, as a server without authentication gives. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private String canonical(String name) { return playedBefore.getOrDefault(name.toLowerCase(), name); }

    boolean hasPlayedBefore(String name) { return playedBefore.containsKey(name.toLowerCase()); }

    boolean isVanishedMeta(UUID uuid) { return vanishedMeta.contains(uuid); }

    boolean permissionDefault(String permission, boolean op) {
        // Only true, false and not op are read. Bukkit's other spellings, such as notop or !op,
        // count as op here.
        return switch (permissionDefaults.getOrDefault(permission.toLowerCase(), "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * A world of any name is made on first use, where a server knows only the worlds it has
     * loaded.
     */
    World world(String name) { return worlds.computeIfAbsent(name, n -> () -> n); }

    public StandInPlayer player(String name) {
        StandInPlayer p = online.get(name.toLowerCase());
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    // ── Server ───────────────────────────────────────────────────────────────

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    @Override public File getPluginsFolder() { return new File(folder, "plugins"); }
    @Override public Logger getLogger() { return logger; }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        String known = canonical(name);
        boolean before = hasPlayedBefore(name);
        return new OfflinePlayer() {
            @Override public String getName() { return known; }
            @Override public UUID getUniqueId() { return uuidOf(known); }
            @Override public boolean hasPlayedBefore() { return before; }
            @Override public boolean isOnline() { return false; }
        };
    }

    // ── PluginManager ────────────────────────────────────────────────────────

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are searched; Bukkit also registers a listener's non-public handler
        // methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            // A method whose single parameter is not an event is skipped silently, where Bukkit
            // logs it as an invalid handler.
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                handlers.add(new Registered(listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** PlaceholderAPI counts as enabled while the console says papi on. */
    @Override
    public boolean isPluginEnabled(String name) {
        return name.equals("PlaceholderAPI") ? placeholderApi : plugins.stream().anyMatch(p -> p.getName().equals(name));
    }

    /** Calls the handlers in priority order; one with ignoreCancelled skips a cancelled event. */
    public <E extends Event> E callEvent(E event) {
        for (Registered h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    // ── BukkitScheduler: tasks run as ticks advance ──────────────────────────

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1, so a negative period repeats every tick; Bukkit runs a
        // negative period only once.
        return schedule(task, delay, Math.max(1, period));
    }

    private Task schedule(Runnable body, long delay, long period) {
        Task t = new Task(body, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }
}
