// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public String getKey() { return key; }

    @Override public String toString() { return namespace + ":" + key; }
}
