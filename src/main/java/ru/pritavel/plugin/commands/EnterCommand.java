/*
 * Lets a player holding the join permission set a custom join message. With no arguments it shows
 * the current one. Otherwise it joins the arguments into text, requires the configured nick
 * placeholder exactly once, checks the length through JoinMessageManager, builds a template from
 * the text and the player, and stores it under the player's UUID.
 */
package ru.pritavel.plugin.commands;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.pritavel.plugin.BetterChat;
import ru.pritavel.plugin.managers.JoinMessageManager;

public class EnterCommand implements CommandExecutor {

    private final BetterChat plugin;

    public EnterCommand(BetterChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because the message is stored per player UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Только для игроков.");
            return true;
        }

        if (!player.hasPermission("BetterChat.join.use")) {
            player.sendMessage(Component.text("У вас нет прав. Требуется подписка!").color(NamedTextColor.RED));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(Component.text("Использование: /enter <сообщение>  (* = ник)")
                    .color(NamedTextColor.YELLOW));
            String cur = plugin.getJoinDataManager().getCustomJoin(player.getUniqueId());
            player.sendMessage(Component.text("Текущее сообщение: " + (cur != null ? cur : "(стандартное)"))
                    .color(NamedTextColor.AQUA));
            return true;
        }

        // Arguments are rejoined with single spaces, so runs of spaces in the typed text collapse
        // to one.
        String raw = String.join(" ", args);
        String placeholder = plugin.getConfigManager().getJoinQuitNickPlaceholder();

        // Проверка что плейсхолдер ника присутствует ровно один раз
        if (!raw.contains(placeholder)) {
            player.sendMessage(Component.text("Сообщение должно содержать '" + placeholder + "' для ника!")
                    .color(NamedTextColor.RED));
            return true;
        }
        int nickCount = 0, idx = -1;
        while ((idx = raw.indexOf(placeholder, idx + 1)) != -1) nickCount++;
        if (nickCount > 1) {
            player.sendMessage(Component.text("Символ '" + placeholder + "' можно использовать только один раз!")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Проверка длины
        JoinMessageManager jmm = new JoinMessageManager(plugin);
        if (jmm.isMessageTooLong(raw)) {
            player.sendMessage(Component.text("Слишком длинное! Макс. " + plugin.getConfigManager().getJoinQuitMaxLength() + " символов.")
                    .color(NamedTextColor.RED));
            return true;
        }

        String template = jmm.buildTemplate(raw, player);
        plugin.getJoinDataManager().setCustomJoin(player.getUniqueId(), template);

        // The confirmation echoes what the player typed, not the stored template.
        player.sendMessage(Component.text("✔ Сообщение входа сохранено: ")
                .color(NamedTextColor.GREEN)
                .append(Component.text(raw).color(NamedTextColor.WHITE)));
        return true;
    }
}
