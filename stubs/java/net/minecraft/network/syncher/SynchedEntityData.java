// Stand-in for Minecraft's SynchedEntityData: the player's one non-default value, its shown skin parts.
package net.minecraft.network.syncher;

import java.util.List;

public class SynchedEntityData {
    public record DataValue<T>(int id, T value) {}

    public List<DataValue<?>> m_252804_() { return List.of(new DataValue<>(17, (byte) 0x7F)); }
}
