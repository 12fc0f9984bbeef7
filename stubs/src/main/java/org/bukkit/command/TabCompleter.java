// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
