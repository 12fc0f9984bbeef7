/*
 * Checks enabling and disabling and the /enter, /exit and /bc commands, reading the data files
 * under the temp folder directly. A restart is "stop" followed by start(dir), which reassigns
 * server to a new instance on the same folder, so later run calls reach it. Player replies are
 * read through heard and last, console replies through console.
 */
package ru.pritavel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Jobs 1 and 11 to 17, 19: enable and disable, /enter, /exit and /bc. */
class CommandsTest extends ServerCase {

    @Test
    void enableWritesResourcesKeepsOwnOnesAndDisableSavesJoinData() throws Exception {
        assertTrue(server.output.contains("[BetterChat] INFO: BetterChat v3.0 enabled! Mode: SIMPLE"));
        assertTrue(data("config.yml").exists() && data("replaced.yml").exists());
        run("stop");
        // Written while stopped, so the restart must keep this file and not write its default over
        // it.
        Files.writeString(data("mat.yml").toPath(), "mat:\n- своё\n");
        server = start(dir);
        assertEquals("mat:\n- своё\n", Files.readString(data("mat.yml").toPath()));
        // Alice's /enter reply is her first line, hence get(1) for her chat line.
        run("join Alice op", "cmd Alice /enter * тут", "chat Alice это своё");
        assertTrue(heard("Alice").get(1).matches("Alice > это (котик|солнышко|цветочек)"), heard("Alice").get(1));
        // Deleted while running, so the file found after stop can only come from saving on
        // disable.
        Files.delete(data("joindata.yml").toPath());
        run("stop");
        assertTrue(Files.readString(data("joindata.yml").toPath()).contains("%player% тут"));
    }

    @Test
    void enterStoresMessageAndRejectsMistakes() {
        run("join Alice op", "join Bob", "cmd Alice /enter");
        assertEquals(List.of("Использование: /enter <сообщение>  (* = ник)", "Текущее сообщение: (стандартное)"), heard("Alice"));
        run("cmd Alice /enter без ника");
        assertEquals("Сообщение должно содержать '*' для ника!", last("Alice"));
        run("cmd Alice /enter * и *");
        assertEquals("Символ '*' можно использовать только один раз!", last("Alice"));
        // Twenty characters of colour codes plus 59 x's are accepted, while 60 x's are rejected,
        // so codes are not counted toward the 60.
        run("cmd Alice /enter * " + "&a".repeat(10) + "x".repeat(59));
        assertEquals("✔ Сообщение входа сохранено: * " + "&a".repeat(10) + "x".repeat(59), last("Alice"));
        run("cmd Alice /enter * " + "x".repeat(60));
        assertEquals("Слишком длинное! Макс. 60 символов.", last("Alice"));
        run("cmd Bob /enter * пришёл", "console enter * пришёл");
        assertEquals("У вас нет прав. Требуется подписка!", last("Bob"));
        // console() holds every console line so far, so an exact list shows the console got
        // nothing else.
        assertEquals(List.of("Только для игроков."), console());
        run("cmd Alice /enter");
        // The stored message has * turned into %player%.
        assertEquals("Текущее сообщение: %player% " + "&a".repeat(10) + "x".repeat(59), last("Alice"));
    }

    @Test
    void exitStoresQuitMessageShownOnQuit() {
        run("join Alice op", "join Bob", "cmd Alice /exit * ушёл", "quit Alice");
        assertEquals("<- Alice ушёл", last("Bob"));
    }

    @Test
    void reloadRereadsConfigAndMatAndJoinData() throws Exception {
        run("join Alice op", "join Bob");
        Files.writeString(data("mat.yml").toPath(), "mat:\n- привет\n");
        // Both files are changed behind the plugin's back; the reload in config() must reread
        // them.
        Files.writeString(data("joindata.yml").toPath(),
                "players:\n  " + server.player("Alice").getUniqueId() + ":\n    join: '%player% здесь'\n    quit: 'null'\n");
        config("simple.format", "&6{player_name}: {message}");
        assertEquals(List.of("[BetterChat] Конфиг перезагружен!"), console());
        run("chat Bob привет всем");
        // "привет" was not filtered before the reload and is now.
        assertTrue(last("Alice").matches("Bob: (котик|солнышко|цветочек) всем"), last("Alice"));
        // tick 40 lets the delayed join announcement fire.
        run("quit Alice", "join Alice op", "tick 40");
        assertEquals("-> Alice здесь", last("Bob"));
    }

    @Test
    void addmatFiltersAtOnceAndSaves() throws Exception {
        run("join Alice op", "cmd Alice /bc addmat");
        assertEquals("Использование: /bc addmat <слово>", last("Alice"));
        run("cmd Alice /bc addmat Ёжик", "chat Alice ёжики");
        assertEquals("[BetterChat] Слово добавлено в фильтр.", heard("Alice").get(1));
        assertFalse(last("Alice").contains("ёжики"));
        // Added as "Ёжик", the word catches "ёжики" at once and is saved lower-cased.
        assertTrue(Files.readString(data("mat.yml").toPath()).contains("- ёжик"));
    }

    @Test
    void resetjoinAndInfojoinForOnlineOfflineAndUnknownPlayers() {
        run("join Bob", "cmd Bob /msg Alice hi", "join Alice op", "cmd Alice /enter * пришёл", "cmd Alice /exit * ушёл",
                "quit Alice", "console bc infojoin alice");
        assertEquals(List.of("=== Join Info: alice ===", "Вход: %player% пришёл", "Выход: %player% ушёл"),
                console());
        run("console bc resetjoin Alice", "console bc infojoin Alice", "console bc resetjoin Nobody", "console bc infojoin");
        // subList(3, 9) skips the lines of the first infojoin.
        assertEquals(List.of("✔ Кастомные сообщения Alice сброшены.", "=== Join Info: Alice ===", "Вход: (стандартное)",
                "Выход: (стандартное)", "Игрок не найден.", "Использование: /bc infojoin <игрок>"),
                console().subList(3, 9));
    }

    @Test
    void helpAndCompletionOnlyWithAdmin() {
        run("join Alice op", "join Bob", "cmd Alice /bc", "cmd Bob /betterchat reload",
                "tab Alice bc ", "tab Alice bc infojoin ", "tab Alice bc addmat ", "tab Bob bc ");
        assertEquals(List.of("=== BetterChat v3 ===", "/bc reload - перезагрузить конфиг", "/bc addmat <слово> - добавить слово в фильтр",
                "/bc resetjoin <игрок> - сбросить кастомные сообщения входа/выхода",
                "/bc infojoin <игрок> - показать настройки входа/выхода"), heard("Alice"));
        assertEquals(List.of("Нет прав."), heard("Bob"));
        // Completions are subcommands, then online names after infojoin, nothing after addmat, and
        // nothing for a player without admin.
        assertEquals(List.of("[Alice] tab [reload, addmat, resetjoin, infojoin]", "[Alice] tab [Alice, Bob]", "[Alice] tab []",
                "[Bob] tab []"), server.output.stream().filter(l -> l.contains("] tab ")).toList());
    }

    @Test
    void customMessagesSurviveRestart() throws Exception {
        // stop saves the message and the restart loads it back.
        run("join Alice op", "cmd Alice /enter * вернулся", "stop");
        server = start(dir);
        run("join Bob", "join Alice op", "tick 40");
        assertEquals("-> Alice вернулся", last("Bob"));
    }
}
