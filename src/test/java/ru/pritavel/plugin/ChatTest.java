/*
 * Drives chat through console lines and checks what each player reads. heard and last give plain
 * text, and lastShown shows the colours, hover and click of the last line. ServerCase.config
 * reloads the plugin, so asserts after it see the new settings, while earlier lines stay in each
 * player's log. Where the filter picks one of several replacements, a regex accepts any of them.
 */
package ru.pritavel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 8: chat in both modes, its rules, the filter, tags, mentions and links. */
class ChatTest extends ServerCase {

    @Test
    void simpleModeReachesEveryoneWithHoverClickAndLog() throws Exception {
        // The sender hears its own line too, since simple mode sends to every online player.
        run("join Alice", "join Bob", "chat Alice привет");
        assertEquals(List.of("Alice > привет"), heard("Bob"));
        assertEquals(List.of("Alice > привет"), heard("Alice"));
        // The click suggests /msg with the account name, and the hover shows the name. The shown
        // line is passed as the failure text.
        assertTrue(lastShown("Bob").startsWith("<click:suggest_command:'/msg Alice '><hover:show_text:'<gray>Игрок: </gray><white>Alice'>Alice "), lastShown("Bob"));
        assertTrue(server.output.contains("[BetterChat] INFO: [simple] Alice: привет"));
        config("simple.click-suggest-command", false, "logging.enabled", false);
        run("chat Alice ещё");
        assertFalse(lastShown("Bob").contains("click"));
        // With logging off, no console line carries the second message.
        assertFalse(server.output.stream().anyMatch(l -> l.contains("Alice: ещё")));
    }

    @Test
    void localModeByRangeAndWorldGlobalByTrigger() throws Exception {
        config("chat-mode", "local", "local.range", 10);
        run("join Alice", "join Bob", "join Carol", "join Dave",
                "move Bob world 5 64 5", "move Carol world 20 64 0", "move Dave nether 0 64 0", "chat Alice рядом");
        assertEquals(List.of("Alice > рядом"), heard("Alice"));
        assertEquals(List.of("Alice > рядом"), heard("Bob"));
        assertEquals(List.of(), heard("Carol"));
        assertEquals(List.of(), heard("Dave"));
        run("chat Alice !всем");
        // The "!" is cut, the global format adds its prefix, and Dave in the other world now hears
        // the line.
        assertEquals(List.of("[G] Alice > всем"), heard("Dave"));
        assertTrue(lastShown("Dave").startsWith("<click:suggest_command:'/msg Alice '>"));
        run("move Bob world 50 64 0", "chat Alice эй");
        // Alice's first two lines are her local and global messages. With Bob moved to 50, nobody
        // else is in range, so the no-recipients notice follows her own line.
        assertEquals(List.of("Alice > эй", "(Тебя никто не услышал)"), heard("Alice").subList(2, 4));
        assertTrue(server.output.containsAll(List.of("[BetterChat] INFO: [local] Alice: рядом", "[BetterChat] INFO: [global] Alice: всем")));
    }

    @Test
    void rulesDropBlankShortLongAndTooSoonMessages() throws Exception {
        run("join Alice", "join Bob");
        // Three spaces are dropped under the default config while blank messages are blocked.
        server.chat(server.player("Alice"), "   ");
        assertEquals(List.of(), heard("Bob"));
        config("misc.block-blank-messages", false, "misc.min-message-length", 3, "misc.max-message-length", 5,
                "misc.chat-cooldown", 60);
        server.chat(server.player("Alice"), "   ");
        // With limits 3 to 5, "ab" and "abcdef" are dropped silently. "abc" passes the length rule
        // but falls inside the 60 s cooldown started by the blank message, so only Alice gets a
        // line, the wait notice.
        run("chat Alice ab", "chat Alice abcdef", "chat Alice abc");
        assertEquals(List.of("Alice >    "), heard("Bob"));
        assertEquals(List.of("Alice >    ", "Подожди 60с."), heard("Alice"));
    }

    @Test
    void colourCodesOnlyWithPermissionOrForAll() throws Exception {
        run("join Alice BetterChat.color.use", "join Bob", "chat Alice &cкрасный", "chat Bob &cкрасный");
        // Alice has the colour permission, so her code becomes §c, while Bob's stays literal.
        assertEquals(List.of("Alice > §cкрасный", "Bob > &cкрасный"), heard("Bob"));
        config("colors.allow-for-all", true);
        run("chat Bob &cкрасный");
        assertEquals("Bob > §cкрасный", last("Bob"));
    }

    @Test
    void filteredWordBecomesItalicReplacementWithNotice() throws Exception {
        run("join Alice", "chat Alice ты Дурак!");
        assertTrue(heard("Alice").get(0).matches("Alice > ты (котик|солнышко|цветочек)"), heard("Alice").get(0));
        assertEquals("[!] Заменена часть сообщения.", last("Alice"));
        config("filter.notify-sender", false);
        run("chat Alice дурак");
        // With notify off, Alice's three lines are two messages and one notice, and the last line
        // ends with the italic replacement.
        assertEquals(3, heard("Alice").size());
        assertTrue(lastShown("Alice").matches(".*<italic>(котик|солнышко|цветочек)"), lastShown("Alice"));
    }

    @Test
    void tagsBecomeComponentsUnlessSwitchedOffOrNotPermitted() throws Exception {
        run("join Alice", "join Bob -BetterChat.tag.use", "hand Alice diamond_sword sharpness:5 name &6Экскалибур",
                "level Alice 7", "ping Alice 42", "move Alice world 10.5 64 -3.2", "chat Alice item exp ping cords online premium");
        // The position 10.5 64 -3.2 shows as [10 64 -4], consistent with flooring, and online
        // counts the 2 players.
        assertEquals("Alice > Экскалибур Опыт: 7 Пинг: 42мс [10 64 -4] 2 Premium", last("Alice"));
        assertTrue(lastShown("Alice").contains("Sharpness V"), lastShown("Alice"));
        run("chat Bob online");
        // Bob's "online" stays as text, so Bob's join line removes his tag permission.
        assertEquals("Bob > online", last("Bob"));
        config("tags.online.enabled", false);
        run("chat Alice online");
        assertEquals("Alice > online", last("Alice"));
    }

    @Test
    void mentionShowsNickPlaceholderAndPlaysSoundOnce() throws Exception {
        config("mention.nick-placeholder", "§e%player_name%");
        run("join Alice", "join Bob", "join Carol -BetterChat.mention.use", "papi on", "chat Alice привет bob, bob!");
        assertTrue(lastShown("Carol").contains("<yellow>Bob</yellow>"), lastShown("Carol"));
        // The output holds exactly one sound line, although Alice's first message names bob twice.
        // Carol's own "bob" and the mention of vanished Bob add none.
        run("chat Carol bob", "vanish Bob on", "chat Alice bob");
        assertEquals("Alice > bob", last("Carol"));
        assertEquals(List.of("[Bob] sound BLOCK_AMETHYST_BLOCK_HIT volume 1.0 pitch 1.5"),
                server.output.stream().filter(l -> l.contains(" sound ")).toList());
    }

    @Test
    void linkShowsDisplayTextOpensOnClick() {
        run("join Alice op", "chat Alice &aсмотри &lhttps://example.org/a?b=1 тут");
        // The bold and green set before the link carry past it into the text that follows.
        assertTrue(lastShown("Alice").endsWith("<bold><green> тут"), lastShown("Alice"));
        assertEquals("Alice > смотри [ссылка] тут", last("Alice"));
        assertTrue(lastShown("Alice").contains("<click:open_url:'https://example.org/a?b=1'><hover:show_text:'<gray>Нажми чтобы открыть ссылку<br>https://example.org/a?b=1'>[ссылка]"),
                lastShown("Alice"));
    }
}
