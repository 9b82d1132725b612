// Stand-in for Minecraft's player connection: it keeps the packets it is sent.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerGamePacketListenerImpl {
    public final List<Object> sent = new CopyOnWriteArrayList<>();

    public void m_9829_(Object packet) { sent.add(packet); }
}
