// Stand-in for Authlib's PropertyMap: a multimap of properties by name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyMap {
    private final Map<String, List<Property>> map = new ConcurrentHashMap<>();

    public boolean put(String key, Property value) {
        // Always appends and returns true, whereas Authlib's set-backed multimap returns false for
        // a repeated pair.
        return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Collection<Property> removeAll(Object key) {
        List<Property> removed = map.remove(key);
        return removed == null ? List.of() : removed;
    }

    public Collection<Property> get(String key) {
        return map.getOrDefault(key, List.of());
    }
}
