/*
 * Serves the plugin's settings from its loaded FileConfiguration, with one getter per key that
 * falls back to a built-in default when the key is absent. The constructor calls reload to capture
 * the configuration object, and every getter reads that cached reference, so reload must be called
 * again whenever the plugin's configuration object is replaced. Many string getters pass their
 * value through c, turning & into §. Others, such as the click commands, the triggers, the
 * join/quit texts and the tokens, return raw text that callers format themselves.
 */
package ru.pritavel.plugin.managers;

import org.bukkit.configuration.file.FileConfiguration;

import ru.pritavel.plugin.BetterChat;

/**
 * Centralised config accessor.
 */
public class ConfigManager {

    private final BetterChat plugin;
    /**
     * Null until reload runs in the constructor; every getter dereferences it.
     */
    private FileConfiguration cfg;

    /**
     * SIMPLE is the fallback for any unrecognised chat-mode value.
     */
    public enum ChatMode { SIMPLE, LOCAL }

    public ConfigManager(BetterChat plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Only takes the plugin's current configuration object; it does not read the file from
        // disk itself.
        cfg = plugin.getConfig();
    }

    // ── Chat mode ─────────────────────────────────────────────────────────────

    public ChatMode getChatMode() {
        // Only "local", in any letter case, selects LOCAL: "LOCAL" gives LOCAL, while "global", a
        // typo or a missing key gives SIMPLE. equalsIgnoreCase returns false for a null argument,
        // so this cannot throw.
        return "local".equalsIgnoreCase(cfg.getString("chat-mode", "simple"))
                ? ChatMode.LOCAL : ChatMode.SIMPLE;
    }

    // ── Simple ────────────────────────────────────────────────────────────────

    public String getSimpleFormat() {
        // Placeholders such as {player_name} and {message} pass through untouched for the caller
        // to fill.
        return c(cfg.getString("simple.format", "{player_name} &7> {message}"));
    }

    public String getSimpleHoverText() {
        return c(cfg.getString("simple.hover-text", "&7Игрок: &f{player_name}"));
    }

    public boolean isSimpleClickEnabled() {
        return cfg.getBoolean("simple.click-suggest-command", true);
    }

    public String getSimpleClickCommand() {
        // Left raw, without colour conversion, so the trailing space survives and the command can
        // be placed in the chat box.
        return cfg.getString("simple.click-command", "/msg {player_name} ");
    }

    // ── Global ────────────────────────────────────────────────────────────────

    public String getGlobalTrigger() {
        // Raw text with no colour conversion, since the value is matched against what players
        // type.
        return cfg.getString("global.trigger", "!");
    }

    public String getGlobalFormat() {
        return c(cfg.getString("global.format",
                "{prefix} {player_name} {separator} {message}"));
    }

    public String getGlobalPrefix() {
        // This default already uses § codes; c only rewrites &, so they pass through unchanged.
        return c(cfg.getString("global.display.prefix", "§8[§aG§8]"));
    }

    public String getGlobalSeparator() {
        return c(cfg.getString("global.display.separator", "&7>"));
    }

    public String getGlobalHoverText() {
        return c(cfg.getString("global.hover-text", "&7Игрок: &f{player_name}"));
    }

    public boolean isGlobalClickEnabled() {
        return cfg.getBoolean("global.click-suggest-command", true);
    }

    public String getGlobalClickCommand() {
        return cfg.getString("global.click-command", "/msg {player_name} ");
    }

    // ── Local ─────────────────────────────────────────────────────────────────

    public String getLocalFormat() {
        return c(cfg.getString("local.format", "{player_name} {separator} {message}"));
    }

    public String getLocalSeparator() {
        return c(cfg.getString("local.display.separator", "&7>"));
    }

    public int getLocalRange() {
        // getInt falls back to 100 when the key is missing or holds a non-numeric value.
        return cfg.getInt("local.range", 100);
    }

    public String getNoRecipientsMsg() {
        return c(cfg.getString("local.no-recipients-message",
                "&7&o(Тебя никто не услышал)"));
    }

    public String getLocalHoverText() {
        return c(cfg.getString("local.hover-text",
                "&7Локальный чат"));
    }

    public boolean isLocalClickEnabled() {
        return cfg.getBoolean("local.click-suggest-command", true);
    }

    public String getLocalClickCommand() {
        return cfg.getString("local.click-command", "/msg {player_name} ");
    }

    // ── Private messages ──────────────────────────────────────────────────────

    public String getPmSenderFormat() {
        // The sender sees {target_name}; the target format below shows {sender_name} instead.
        return c(cfg.getString("private.sender-format",
                "&8[&f\u0412\u044b &7-> &f{target_name}&8] &7{message}"));
    }

    public String getPmTargetFormat() {
        return c(cfg.getString("private.target-format",
                "&8[&f{sender_name} &7-> &fВам&8] &7{message}"));
    }

    public boolean isPmNickPlaceholderEnabled() {
        return cfg.getBoolean("private.use-nick-placeholder", true);
    }

    // ── PlaceholderAPI ────────────────────────────────────────────────────────

    public boolean isPapiEnabled() {
        return cfg.getBoolean("placeholderapi.enabled", true);
    }

    public String getNamePlaceholder() {
        // Returned raw so that the %...% placeholder syntax reaches the placeholder expansion
        // intact.
        return cfg.getString("placeholderapi.name-placeholder", "%player_displayname%");
    }

    // ── Mention ───────────────────────────────────────────────────────────────

    public String  getMentionNick()   { return cfg.getString("mention.nick-placeholder",
            "%ColorSet_Nick%"); }
    public String  getMentionSound()  { return cfg.getString("mention.sound", "BLOCK_AMETHYST_BLOCK_HIT"); }
    /**
     * Stored as doubles in YAML and narrowed to float, so 1.0 becomes 1.0f and the pitch 1.5
     * becomes 1.5f.
     */
    public float   getMentionVolume() { return (float) cfg.getDouble("mention.sound-volume", 1.0); }
    public float   getMentionPitch()  { return (float) cfg.getDouble("mention.sound-pitch", 1.5); }

    // ── Filter ────────────────────────────────────────────────────────────────

    public boolean isFilterEnabled()    { return cfg.getBoolean("filter.enabled", true); }
    public boolean isFilterNotify()     { return cfg.getBoolean("filter.notify-sender", true); }
    public String  getFilterNotifyMsg() {
        return c(cfg.getString("filter.notify-message",
                "&8[&7!&8] &7Заменена часть сообщения."));
    }

    // ── URL Shortener ─────────────────────────────────────────────────────────

    public boolean isUrlShortenEnabled()  { return cfg.getBoolean("url-shortener.enabled", true); }
    public String  getUrlDisplayText()    { return c(cfg.getString("url-shortener.display-text", "&9&n[ссылка]")); }
    public String  getUrlHoverText()      { return c(cfg.getString("url-shortener.hover-text",
            "&7Нажми чтобы открыть ссылку")); }

    // ── Colors ────────────────────────────────────────────────────────────────

    public boolean isColorForAll() { return cfg.getBoolean("colors.allow-for-all", false); }

    // ── Logging ───────────────────────────────────────────────────────────────

    public boolean isLoggingEnabled() { return cfg.getBoolean("logging.enabled", true); }
    public String  getLogFormat()     {
        return cfg.getString("logging.format", "[{mode}] {player_name}: {message}");
    }

    // ── Misc ──────────────────────────────────────────────────────────────────

    public int    getMinMsgLength()  { return cfg.getInt("misc.min-message-length", 1); }
    public int    getMaxMsgLength()  { return cfg.getInt("misc.max-message-length", 256); }
    public boolean isBlockBlank()    { return cfg.getBoolean("misc.block-blank-messages", true); }
    /**
     * A default of 0 means no cooldown value is set unless configured.
     */
    public int    getCooldown()      { return cfg.getInt("misc.chat-cooldown", 0); }
    public String getCooldownMsg()   {
        return c(cfg.getString("misc.cooldown-message",
                "&cПодожди &e{seconds}с."));
    }

    // ── Join / Quit ───────────────────────────────────────────────────────────

    public String getDefaultJoin() {
        // Kept unconverted because JoinMessageManager replaces {nick} and converts & codes itself,
        // after placeholders are expanded.
        return cfg.getString("join-quit.default-join", "&e{nick} &aвошёл в игру");
    }

    public String getDefaultQuit() {
        return cfg.getString("join-quit.default-quit", "&e{nick} &cвышел из игры");
    }

    /** Placeholder embedded in default/custom messages that marks where the player's nick goes. */
    public String getJoinQuitNickToken() {
        // The token is searched for literally in templates, so its text must match exactly what
        // the templates contain.
        return cfg.getString("join-quit.nick-token", "%hexnicks_nick%");
    }

    /**
     * How to expand the nick token: "auto" | "token" | "plain".
     * auto  — PAPI placeholder token when PAPI present, plain name otherwise.
     * token — always use nick-token placeholder.
     * plain — always use the player's real username (no PAPI needed).
     */
    public String getJoinQuitNickMode() {
        // Callers lowercase this value, and anything other than "token" or "plain" behaves like
        // auto.
        return cfg.getString("join-quit.nick-mode", "auto");
    }

    /** Magic placeholder in custom messages that gets replaced with the nick token. */
    public String getJoinQuitNickPlaceholder() {
        // isMessageTooLong removes this marker before measuring, so "&aHi *" counts as "Hi " with
        // a length of 3.
        return cfg.getString("join-quit.nick-placeholder", "*");
    }

    /** Max allowed colorless length of a join/quit message (not counting the nick placeholder). */
    public int getJoinQuitMaxLength() {
        return cfg.getInt("join-quit.max-message-length", 60);
    }

    /** Ticks to wait after join before broadcasting (40 = 2s). */
    public int getJoinDelay() {
        return cfg.getInt("join-quit.join-message-delay", 40);
    }

    public boolean isCancelVanillaMessages() {
        return cfg.getBoolean("join-quit.cancel-vanilla-messages", true);
    }

    public String getJoinPrefix() {
        // JoinMessageManager appends a space after this prefix before joining it to the message.
        return c(cfg.getString("join-quit.join-prefix", "&a->"));
    }

    public String getQuitPrefix() {
        return c(cfg.getString("join-quit.quit-prefix", "&c<-"));
    }

    public boolean isJoinQuitPrefixEnabled() {
        return cfg.getBoolean("join-quit.show-prefix", true);
    }

    // ── Helper ────────────────────────────────────────────────────────────────

    /** Converts & colour codes to § legacy for raw strings. */
    public String c(String text) {
        // Replaces every & character, not just colour codes: "&7>" becomes "§7>" and "A & B"
        // becomes "A § B". A null input yields "".
        return text == null ? "" : text.replace("&", "§");
    }
}
