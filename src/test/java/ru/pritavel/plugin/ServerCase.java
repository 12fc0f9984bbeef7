/*
 * Base for the plugin tests: each test gets a fresh temp folder and a fresh server with BetterChat
 * loaded. Helpers send console lines and read what players and the console received. config writes
 * settings straight into config.yml and reloads through the command, as an owner would.
 */
package ru.pritavel.plugin;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the real BetterChat in the stand-in server, driven by its console lines. */
abstract class ServerCase {
    @TempDir File dir;
    StandInServer server;

    @BeforeEach
    void start() throws Exception { server = start(dir); }

    static StandInServer start(File dir) throws Exception {
        // Printed output goes to a null stream; the tests read server.output instead.
        StandInServer s = new StandInServer(dir, new PrintStream(OutputStream.nullOutputStream()));
        s.loadPlugin(BetterChat.class.getClassLoader());
        return s;
    }

    void run(String... lines) { for (String line : lines) server.run(line); }

    /**
     * The plugin's data folder sits under the temp folder, so each test starts without files.
     */
    File data(String name) { return new File(dir, "plugins/BetterChat/" + name); }

    /** Edits config.yml as an owner would, then /bc reload. */
    void config(Object... pathsAndValues) throws Exception {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(data("config.yml"));
        // Arguments come in pairs, a path then its value; an odd count throws on the last path.
        for (int i = 0; i < pathsAndValues.length; i += 2) cfg.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        cfg.save(data("config.yml"));
        run("console bc reload");
    }

    List<String> heard(String player) {
        return server.player(player).received.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    /**
     * null when the player received nothing, where lastShown would throw.
     */
    String last(String player) { List<String> h = heard(player); return h.isEmpty() ? null : h.get(h.size() - 1); }

    /** The last message as MiniMessage, where colours, hover and click show. */
    String lastShown(String player) {
        List<Component> got = server.player(player).received;
        // Throws if the player received no message.
        return MiniMessage.miniMessage().serialize(got.get(got.size() - 1));
    }

    /** What the console received, as plain text. */
    List<String> console() {
        // "[Console] " is 10 characters, cut before the rest is parsed as MiniMessage and
        // flattened to plain text.
        return server.output.stream().filter(l -> l.startsWith("[Console] "))
                .map(l -> PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(l.substring(10))))
                .toList();
    }
}
