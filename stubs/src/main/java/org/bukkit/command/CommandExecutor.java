// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
