// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section backed by a map of its keys; a nested section is a nested map. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) { this.map = map; }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection s)
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
        }
        return keys;
    }

    @Override
    public Object get(String path) {
        // Unlike Bukkit, a missing path gives null here rather than the root's default value.
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof MemorySection s ? s.get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        // Setting null under a missing parent leaves empty parent sections here, where Bukkit
        // creates none.
        if (!(map.get(head) instanceof MemorySection)) map.put(head, new MemorySection(new LinkedHashMap<>()));
        ((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }

    @Override
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    @Override
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Bukkit keeps only strings and primitive wrappers; here any non-null element is turned to
        // text.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** Nested maps from YAML become sections, and back into maps for writing. */
    protected static Map<String, Object> wrap(Map<?, ?> raw) {
        Map<String, Object> out = new LinkedHashMap<>();
        raw.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? new MemorySection(wrap(m)) : v));
        return out;
    }

    protected static Map<String, Object> unwrap(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? unwrap(s.map) : v));
        return out;
    }
}
