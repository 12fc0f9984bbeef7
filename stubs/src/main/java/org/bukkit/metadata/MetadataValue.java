// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
