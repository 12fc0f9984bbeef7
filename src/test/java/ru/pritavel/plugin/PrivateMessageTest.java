/*
 * Checks /tell, /msg and /w from both sides, and that a third player receives nothing.
 */
package ru.pritavel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 9: /msg, /tell and /w. */
class PrivateMessageTest extends ServerCase {

    @Test
    void privateMessageReachesOnlyTargetFilteredWithNotice() {
        run("join Alice", "join Bob", "join Carol", "cmd Alice /tell bob привет дурак");
        assertTrue(heard("Alice").get(0).matches("\\[Вы -> Bob] привет (котик|солнышко|цветочек)"), heard("Alice").get(0));
        assertEquals("[!] Заменена часть сообщения.", last("Alice"));
        assertTrue(last("Bob").matches("\\[Alice -> Вам] привет (котик|солнышко|цветочек)"), last("Bob"));
        assertEquals(List.of(), heard("Carol"));
        run("cmd Alice /msg Nobody hi");
        assertEquals("Игрок не найден.", last("Alice"));
        run("cmd Alice /w Bob");
        // A /w without text is left to the server, whose unknown-command reply is what Alice sees.
        assertEquals("Unknown command. Type \"/help\" for help.", last("Alice"));
    }

    @Test
    void namesThroughPlaceholderOnlyWhenEnabled() throws Exception {
        // The nick shows through the placeholder while PlaceholderAPI is on and the private nick
        // switch is on.
        run("join Alice", "join Bob", "papi on", "nick Alice &6Королева", "cmd Alice /msg Bob hi");
        assertEquals("[Королева -> Вам] hi", last("Bob"));
        config("private.use-nick-placeholder", false);
        run("cmd Alice /msg Bob hi");
        assertEquals("[Alice -> Вам] hi", last("Bob"));
    }
}
