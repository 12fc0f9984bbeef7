package ru.pritavel.plugin.managers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import ru.pritavel.plugin.BetterChat;

/**
 * Replaces each http(s) URL with the configured display text. Clicking it opens the URL, and the
 * hover shows the hover text followed by the full URL.
 */
public class UrlShortener {

    // Matches http(s):// URLs (case-insensitive)
    private static final Pattern URL_PATTERN = Pattern.compile(
            "https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+",
            Pattern.CASE_INSENSITIVE
    );

    // The message is round-tripped through legacy text so URLs can be matched by string index
    // across the whole message: serialize Component → legacy string → find URLs as string
    // segments → deserialize segments back to Components.
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final BetterChat plugin;

    public UrlShortener(BetterChat plugin) { this.plugin = plugin; }

    public Component process(Component input) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isUrlShortenEnabled()) return input;

        // Legacy text holds only colours and decorations. When a URL is found, click and hover
        // events already in the message are dropped by the rebuild.
        String legacy = LEGACY.serialize(input);
        Matcher m = URL_PATTERN.matcher(legacy);
        if (!m.find()) return input;  // fast path — no URL, return original untouched

        // Build result: interleave plain text segments and clickable URL components
        Component result = Component.empty();
        // Index just past the previous URL, or 0 before the first; text from here up to the next
        // match is emitted as plain.
        int last = 0;
        // The fast-path find already consumed the first match, and without the reset the first URL
        // would be skipped.
        m.reset();
        while (m.find()) {
            int start = m.start();
            int end   = m.end();
            String url = m.group();

            // Plain text before this URL, in the colour and style in force where it starts
            if (start > last) {
                result = result.append(LEGACY.deserialize(activeCodes(legacy.substring(0, last))
                        + legacy.substring(last, start)));
            }

            // Built separately for each URL so that every link carries its own click target.
            Component linkComp = LEGACY.deserialize(cfg.getUrlDisplayText())
                    .clickEvent(ClickEvent.openUrl(url))
                    .hoverEvent(HoverEvent.showText(
                            LEGACY.deserialize(cfg.getUrlHoverText())
                                    .append(Component.newline())
                                    .append(Component.text(url))
                    ));
            result = result.append(linkComp);
            last = end;
        }

        // Tail after last URL
        if (last < legacy.length()) {
            result = result.append(LEGACY.deserialize(activeCodes(legacy.substring(0, last))
                    + legacy.substring(last)));
        }
        return result;
    }

    // Codes are written only where the style changes, so the codes in force at the end of text are
    // carried into the next segment. A colour or reset code clears the format codes before it.
    private static String activeCodes(String text) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < text.length() - 1; i++) {
            char code = Character.toLowerCase(text.charAt(i + 1));
            if (text.charAt(i) != '§' || "0123456789abcdefklmnor".indexOf(code) < 0) continue;
            if ("0123456789abcdefr".indexOf(code) >= 0) codes.setLength(0);
            codes.append('§').append(code);
            i++;
        }
        return codes.toString();
    }
}
