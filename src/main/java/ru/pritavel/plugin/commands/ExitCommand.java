/*
 * Lets a player holding the join permission set a custom quit message, following the same steps as
 * the join command. With no arguments it shows the stored message. Otherwise the joined text must
 * contain the configured nick placeholder exactly once and pass JoinMessageManager's length limit
 * before its template is saved with setCustomQuit.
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

public class ExitCommand implements CommandExecutor {

    private final BetterChat plugin;

    public ExitCommand(BetterChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can use it, since the message is keyed by the sender's UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Только для игроков.");
            return true;
        }

        if (!player.hasPermission("BetterChat.join.use")) {
            player.sendMessage(Component.text("У вас нет прав. Требуется подписка!").color(NamedTextColor.RED));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(Component.text("Использование: /exit <сообщение>  (* = ник)")
                    .color(NamedTextColor.YELLOW));
            // Null means no custom quit message is stored, which is shown as the standard-message
            // text.
            String cur = plugin.getJoinDataManager().getCustomQuit(player.getUniqueId());
            player.sendMessage(Component.text("Текущее сообщение: " + (cur != null ? cur : "(стандартное)"))
                    .color(NamedTextColor.AQUA));
            return true;
        }

        // Joining with single spaces collapses any repeated spaces the player typed.
        String raw = String.join(" ", args);
        String placeholder = plugin.getConfigManager().getJoinQuitNickPlaceholder();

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

        JoinMessageManager jmm = new JoinMessageManager(plugin);
        // The length is judged on the raw typed text, not on the template built afterwards.
        if (jmm.isMessageTooLong(raw)) {
            player.sendMessage(Component.text("Слишком длинное! Макс. " + plugin.getConfigManager().getJoinQuitMaxLength() + " символов.")
                    .color(NamedTextColor.RED));
            return true;
        }

        String template = jmm.buildTemplate(raw, player);
        plugin.getJoinDataManager().setCustomQuit(player.getUniqueId(), template);

        // The confirmation echoes the raw text, while the value saved above is the built template.
        player.sendMessage(Component.text("✔ Сообщение выхода сохранено: ")
                .color(NamedTextColor.GREEN)
                .append(Component.text(raw).color(NamedTextColor.WHITE)));
        return true;
    }
}
