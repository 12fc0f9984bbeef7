/*
 * Handles the admin /betterchat command. onCommand checks the admin permission, then dispatches on
 * the first argument to reload the plugin, add a filter word, or reset or show a player's stored
 * join and quit messages, and falls back to the help text otherwise. Player names are turned into
 * UUIDs by resolveUUID before JoinDataManager is queried. onTabComplete applies the same
 * permission check and suggests the subcommands, then online player names for the two player
 * subcommands.
 */
package ru.pritavel.plugin.commands;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import ru.pritavel.plugin.BetterChat;

public class BetterChatCommand implements CommandExecutor, TabCompleter {

    private final BetterChat plugin;

    public BetterChatCommand(BetterChat plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so even the help list is hidden from senders without the
        // permission.
        if (!sender.hasPermission("BetterChat.admin")) {
            sender.sendMessage(Component.text("Нет прав.").color(NamedTextColor.RED));
            return true;
        }

        if (args.length == 0) { sendHelp(sender); return true; }

        // Lowercased, so "/bc RELOAD" and "/bc reload" take the same branch, and an unknown word
        // falls to the help text.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                plugin.reloadPlugin();
                sender.sendMessage(Component.text("[BetterChat] ").color(NamedTextColor.AQUA)
                        .append(Component.text("Конфиг перезагружен!").color(NamedTextColor.GREEN)));
            }

            case "addmat" -> {
                if (args.length < 2) { sender.sendMessage(Component.text("Использование: /bc addmat <слово>").color(NamedTextColor.RED)); return true; }
                // Only the second argument is used: "/bc addmat foo bar" adds "foo" and ignores
                // "bar".
                plugin.getFilterManager().addBadWord(args[1]);
                sender.sendMessage(Component.text("[BetterChat] Слово добавлено в фильтр.").color(NamedTextColor.GREEN));
            }

            case "resetjoin" -> {
                if (args.length < 2) { sender.sendMessage(Component.text("Использование: /bc resetjoin <игрок>").color(NamedTextColor.RED)); return true; }
                // Offline players are accepted as long as the name belongs to someone who has
                // joined before or is online now.
                UUID uuid = resolveUUID(args[1]);
                if (uuid == null) { sender.sendMessage(Component.text("Игрок не найден.").color(NamedTextColor.RED)); return true; }
                plugin.getJoinDataManager().resetPlayer(uuid);
                sender.sendMessage(Component.text("✔ Кастомные сообщения " + args[1] + " сброшены.").color(NamedTextColor.GREEN));
            }

            case "infojoin" -> {
                if (args.length < 2) { sender.sendMessage(Component.text("Использование: /bc infojoin <игрок>").color(NamedTextColor.RED)); return true; }
                UUID uuid = resolveUUID(args[1]);
                if (uuid == null) { sender.sendMessage(Component.text("Игрок не найден.").color(NamedTextColor.RED)); return true; }
                // Either value may be null, meaning no custom message is stored, and that case is
                // shown as the standard-message text.
                String j = plugin.getJoinDataManager().getCustomJoin(uuid);
                String q = plugin.getJoinDataManager().getCustomQuit(uuid);
                sender.sendMessage(Component.text("=== Join Info: " + args[1] + " ===").color(NamedTextColor.GOLD));
                sender.sendMessage(Component.text("Вход: ").color(NamedTextColor.YELLOW)
                        .append(Component.text(j != null ? j : "(стандартное)").color(NamedTextColor.WHITE)));
                sender.sendMessage(Component.text("Выход: ").color(NamedTextColor.YELLOW)
                        .append(Component.text(q != null ? q : "(стандартное)").color(NamedTextColor.WHITE)));
            }

            default -> sendHelp(sender);
        }
        // Always true, so Bukkit never adds the usage line from the plugin descriptor; each error
        // path sends its own message instead.
        return true;
    }

    private void sendHelp(CommandSender s) {
        s.sendMessage(Component.text("=== BetterChat v3 ===").color(NamedTextColor.AQUA));
        s.sendMessage(Component.text("/bc reload").color(NamedTextColor.YELLOW).append(Component.text(" - перезагрузить конфиг").color(NamedTextColor.GRAY)));
        s.sendMessage(Component.text("/bc addmat <слово>").color(NamedTextColor.YELLOW).append(Component.text(" - добавить слово в фильтр").color(NamedTextColor.GRAY)));
        s.sendMessage(Component.text("/bc resetjoin <игрок>").color(NamedTextColor.YELLOW).append(Component.text(" - сбросить кастомные сообщения входа/выхода").color(NamedTextColor.GRAY)));
        s.sendMessage(Component.text("/bc infojoin <игрок>").color(NamedTextColor.YELLOW).append(Component.text(" - показать настройки входа/выхода").color(NamedTextColor.GRAY)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("BetterChat.admin")) return List.of();
        // The full list is returned for the first argument whatever prefix has been typed.
        if (args.length == 1) return Arrays.asList("reload", "addmat", "resetjoin", "infojoin");
        if (args.length == 2 && (args[0].equalsIgnoreCase("resetjoin") || args[0].equalsIgnoreCase("infojoin")))
            return plugin.getServer().getOnlinePlayers().stream().map(p -> p.getName()).toList();
        return List.of();
    }

    @SuppressWarnings("deprecation")
    private UUID resolveUUID(String name) {
        OfflinePlayer op = plugin.getServer().getOfflinePlayer(name);
        return (!op.hasPlayedBefore() && !op.isOnline()) ? null : op.getUniqueId();
    }
}
