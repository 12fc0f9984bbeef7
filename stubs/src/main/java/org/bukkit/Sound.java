// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit;

/** A few sounds; the real enum lists every sound of the game. */
public enum Sound {
    BLOCK_AMETHYST_BLOCK_HIT, BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP
}
