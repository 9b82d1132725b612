// Stand-in for Minecraft's ServerPlayer: a player standing at the spawn, its equipment, connection and messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final MinecraftServer server;
    private final GameProfile profile;
    private final int permissionLevel;
    private final Inventory inventory = new Inventory();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final Abilities abilities = new Abilities();
    private int containerCounter;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final GameMode f_8941_ = new GameMode();
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu();
    public AbstractContainerMenu f_36096_ = f_36095_;
    public float f_36080_;
    public int f_36079_;
    public int f_36078_;
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Every system message the player was sent. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        this.server = server;
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile m_36316_() { return profile; }
    public UUID m_20148_() { return profile.getId(); }
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    public MinecraftServer m_20194_() { return server; }
    public ServerLevel m_284548_() { return server.overworld; }
    public ServerLevel m_9236_() { return server.overworld; }
    public int m_19879_() { return id; }
    /**
     * Every player stands at the same fixed spot, so the distance between any two is 0.
     */
    public double m_20280_(Player other) { return 0; }
    public double m_20185_() { return 0; }
    public double m_20186_() { return 64; }
    public double m_20189_() { return 0; }
    public float m_146908_() { return 0; }
    public float m_146909_() { return 0; }
    public Optional<?> m_219759_() { return Optional.empty(); }
    public int m_6078_() { return 0; }
    /**
     * Health, food and saturation are fixed values that never change.
     */
    public float m_21223_() { return 20; }
    public FoodData m_36324_() { return new FoodData(); }
    public Collection<MobEffectInstance> m_21220_() { return List.of(); }
    public Inventory m_150109_() { return inventory; }
    public SynchedEntityData m_20088_() { return entityData; }
    public Abilities m_150110_() { return abilities; }
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    @Override
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, server, permissionLevel); }

    /**
     * The message is recorded and printed, not sent over the connection.
     */
    public void m_213846_(Component message) {
        messages.add(message.getString());
        System.out.println("[" + profile.getName() + "] " + message.getString());
    }

    public void m_5893_(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        // Only swaps the current menu, where Minecraft first closes any open one and sends the
        // client an open-screen packet.
        f_36096_ = provider.m_7208_(containerCounter, inventory, this);
    }

    /**
     * Goes back to the inventory menu without telling the client or the closed menu.
     */
    @Override
    public void m_6915_() { f_36096_ = f_36095_; }

    /** There is no client-side menu here to fill. */
    public void m_143399_(AbstractContainerMenu menu) {}

    public static class GameMode {
        public String m_9290_() { return "survival"; }
        public String m_9293_() { return null; }
    }

    public static class FoodData {
        public int m_38702_() { return 20; }
        public float m_38722_() { return 5; }
    }
}
