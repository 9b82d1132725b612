// Stand-in for Minecraft's CompoundTag: named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.UUID;

public class CompoundTag extends LinkedHashMap<String, Object> {
    public void m_128362_(String key, UUID value) { put(key, value); }
    public void m_128359_(String key, String value) { put(key, value); }
    public Object m_128365_(String key, Object tag) { return put(key, tag); }
    public boolean m_128441_(String key) { return containsKey(key); }

    /** The compound under the key, or a new one that is not added. */
    public CompoundTag m_128469_(String key) {
        return get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }
}
