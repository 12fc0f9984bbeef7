// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private Component quitMessage;

    public PlayerQuitEvent(Player player, Component quitMessage) {
        super(player);
        this.quitMessage = quitMessage;
    }

    public Component quitMessage() { return quitMessage; }
    public void quitMessage(Component quitMessage) { this.quitMessage = quitMessage; }
}
