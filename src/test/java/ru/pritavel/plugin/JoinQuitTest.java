/*
 * Checks join and quit announcements with explicit ticks: run("tick n") advances the scheduler, so
 * a join line appears only after the configured delay while quit lines arrive at once. Settings
 * are changed between steps through config, and vanish is switched with console lines.
 */
package ru.pritavel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 10 and 18: join and quit messages, vanished players. */
class JoinQuitTest extends ServerCase {

    @Test
    void joinAnnouncedAfterDelayQuitAtOnceVanillaRemoved() throws Exception {
        // After 39 ticks Alice's line is still pending; one more tick delivers it, so the default
        // delay is 40 ticks.
        run("join Bob", "tick 40", "join Alice", "tick 39");
        assertEquals(List.of("-> Bob вошёл в игру"), heard("Bob"));
        run("tick 1");
        assertEquals("-> Alice вошёл в игру", last("Bob"));
        assertEquals("-> Alice вошёл в игру", last("Alice"));
        // Dave quits before his 40 ticks pass, so the scheduled join finds him offline and only
        // his quit line reaches Bob.
        run("quit Alice", "join Dave", "quit Dave", "tick 40");
        assertEquals(List.of("<- Alice вышел из игры", "<- Dave вышел из игры"), heard("Bob").subList(2, 4));
        config("join-quit.cancel-vanilla-messages", false);
        run("join Carol");
        assertEquals("Carol joined the game", last("Bob"));
    }

    @Test
    void customMessageNeedsPermissionThenPrefixAndNickModes() throws Exception {
        run("join Bob", "join Alice BetterChat.join.use", "cmd Alice /enter &b* тут", "quit Alice",
                "join Alice BetterChat.join.use", "tick 40");
        assertEquals("-> Alice тут", last("Bob"));
        // Without BetterChat.join.use, the stored message is not used and the default line
        // returns.
        run("quit Alice", "join Alice", "tick 40");
        assertEquals("-> Alice вошёл в игру", last("Bob"));
        config("join-quit.show-prefix", false, "join-quit.nick-mode", "plain");
        run("papi on", "quit Alice");
        assertEquals("Alice вышел из игры", last("Bob"));
        config("join-quit.nick-mode", "auto", "join-quit.nick-token", "%player_displayname%",
                "join-quit.default-quit", "{nick} (%player_name%) вышел");
        // In auto mode the nick comes from the display-name token, so the nick set here shows
        // while %player_name% gives the account name.
        run("join Alice", "nick Alice &6Королева", "quit Alice");
        assertEquals("Королева (Alice) вышел", last("Bob"));
    }

    @Test
    void vanishedPlayersAreNotAnnounced() {
        run("join Bob", "tick 40", "vanish Alice on", "join Alice", "tick 40", "quit Alice");
        assertEquals(List.of("-> Bob вошёл в игру"), heard("Bob"));
        // No tick passes below, so no sync: VanishListener marks her on joining and clears her on quitting.
        run("join Alice", "vanish Alice off", "quit Alice");
        assertEquals(List.of("-> Bob вошёл в игру"), heard("Bob"));
        run("join Alice", "quit Alice");
        assertEquals("<- Alice вышел из игры", last("Bob"));
    }
}
