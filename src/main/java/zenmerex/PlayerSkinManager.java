/*
 * Keeps a player's skin texture on their GameProfile, saves it in zenmerex.dataManager under the
 * key from getIdentifier, and makes clients redraw it. setPlayerSkin and clearPlayerSkin change
 * the profile's "textures" property and the stored entry, then call updateSkinPackets. That method
 * removes the player from the player info and from nearby observers at once, then after a 200 ms
 * wait re-adds them and resends the player's own state on the server thread. onPlayerJoin applies
 * a saved skin, or, when autoSkinOnJoin is set, fetches one by name off the server thread and
 * passes it to setPlayerSkin back on the server thread.
 */
package zenmerex;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerSkinManager {

    /**
     * Order matters: the profile is changed before updateSkinPackets builds its info and
     * add-player packets from the player, so clients receive the new texture; a null player or
     * skin returns with no change.
     */
    public static void setPlayerSkin(ServerPlayer player, SkinManager.SkinData skinData) {
        if (player == null || skinData == null) return;

        // Change the skin silently first
        applySkinQuietly(player, skinData);

        // Save the skin
        String identifier = getIdentifier(player);
        zenmerex.dataManager.setSkin(identifier, skinData);

        updateSkinPackets(player);
    }

    public static void clearPlayerSkin(ServerPlayer player) {
        if (player == null) return;

        String identifier = getIdentifier(player);
        zenmerex.dataManager.removeSkin(identifier);

        // Wipe Network GameProfile
        GameProfile profile = player.m_36316_();
        // removeAll drops every "textures" entry and nothing is added back, so the packets sent
        // next carry the profile without one.
        profile.getProperties().removeAll("textures");

        // Tell the client about the change
        updateSkinPackets(player);
    }

    /**
     * Force client to update skin
     */
    private static void updateSkinPackets(ServerPlayer player) {
        // When m_20194_ returns null nothing is sent, though callers have already changed the
        // profile and storage.
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        ClientboundPlayerInfoRemovePacket removeInfo = new ClientboundPlayerInfoRemovePacket(Collections.singletonList(player.m_20148_()));
        // The info-remove packet is passed to m_11268_ on m_6846_, while the entity removal below
        // goes only to chosen observers.
        server.m_6846_().m_11268_(removeInfo);

        ServerLevel world = player.m_284548_();
        ClientboundRemoveEntitiesPacket destroyEntity = new ClientboundRemoveEntitiesPacket(player.m_19879_());

        // Only other players in the same level for whom m_20280_ returns below 4096 (64*64) get
        // the entity removal; the player is skipped, and the same filter picks who gets the re-add
        // later.
        for (ServerPlayer observer : world.m_6907_()) {
            if (observer != player && observer.m_20280_(player) < 64 * 64) {
                observer.f_8906_.m_9829_(destroyEntity);
            }
        }

        // The 200 ms wait runs on a CompletableFuture pool thread so the server thread is not
        // blocked; an interrupt just ends the wait early, and all packet work then goes back onto
        // the server thread through server.execute.
        CompletableFuture.runAsync(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {}

            server.execute(() -> {
                // The player is looked up again by m_20148_; if that lookup returns null after the
                // wait, nothing is re-sent.
                if (server.m_6846_().m_11259_(player.m_20148_()) == null) return;

                // A second info-remove goes out right before the info-update built from the
                // player, whose profile now holds the current textures.
                server.m_6846_().m_11268_(new ClientboundPlayerInfoRemovePacket(Collections.singletonList(player.m_20148_())));

                ClientboundPlayerInfoUpdatePacket addInfo = ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(player));
                server.m_6846_().m_11268_(addInfo);

                // Each slot's item is copied with m_41777_ into one equipment packet, built once
                // and reused for every observer.
                List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    equipment.add(Pair.of(slot, player.m_6844_(slot).m_41777_()));
                }
                ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.m_19879_(), equipment);

                for (ServerPlayer observer : world.m_6907_()) {
                    if (observer != player && observer.m_20280_(player) < 64 * 64) {
                        // Each observer gets add-player, then entity data when m_252804_ returns a
                        // non-null list, then equipment; observers and range are read again here,
                        // so the set can differ from the one that got the removal.
                        observer.f_8906_.m_9829_(new ClientboundAddPlayerPacket(player));

                        List<SynchedEntityData.DataValue<?>> entityData =  player.m_20088_().m_252804_();
                        if (entityData != null) {
                            observer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(player.m_19879_(), entityData));
                        }

                        observer.f_8906_.m_9829_(equipmentPacket);
                    }
                }

                // Respawn packet to re sync data
                player.f_8906_.m_9829_(new ClientboundRespawnPacket(
                        player.m_9236_().m_220362_(),
                        player.m_9236_().m_46472_(),
                        BiomeManager.m_47877_(player.m_284548_().m_7328_()),
                        player.f_8941_.m_9290_(),
                        player.f_8941_.m_9293_(),
                        player.m_284548_().m_46659_(),
                        player.m_284548_().m_8584_(),
                        (byte) 3,
                        player.m_219759_(),
                        player.m_6078_()
                ));


                // After the respawn, position and rotation are sent with an empty relative-flag
                // set and id 0, followed by menus and the remaining state below.
                player.f_8906_.m_9829_(new ClientboundPlayerPositionPacket(
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        player.m_146908_(), player.m_146909_(),
                        Collections.emptySet(), 0
                ));

                // Re-sync menus
                player.m_143399_(player.f_36095_);
                // The second menu is synced only when it is a different object, so the same menu
                // is not sent twice.
                if (player.f_36096_ != player.f_36095_) {
                    player.m_143399_(player.f_36096_);
                }

                // Abilities, carried item, health, food, experience and every active effect are
                // re-sent after the respawn.
                player.f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(player.m_150110_()));
                player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(player.m_150109_().f_35977_));
                player.f_8906_.m_9829_(new ClientboundSetHealthPacket(player.m_21223_(), player.m_36324_().m_38702_(), player.m_36324_().m_38722_()));
                player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(player.f_36080_, player.f_36079_, player.f_36078_));
                // One effect packet is sent per active effect; with none active, none is sent.
                for (MobEffectInstance effect : player.m_21220_()) {
                    player.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(player.m_19879_(), effect));
                }

            });
        });
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are handled; a saved skin takes priority and is applied and
        // broadcast without any fetch.
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.m_20194_();
            final String identifier = getIdentifier(player);
            SkinManager.SkinData savedSkin = zenmerex.dataManager.getSkin(identifier);

            if (savedSkin != null) {
                applySkinQuietly(player, savedSkin);
                updateSkinPackets(player);
            } else if (zenmerex.dataManager.autoSkinOnJoin) {
                // The name is read on the server thread before the async fetch starts.
                final String fetchName = player.m_36316_().getName();
                CompletableFuture.runAsync(() -> {
                    SkinManager.SkinData fetchedSkin = null;

                    try {
                        // With prioritizeTlSkin the name gets the "tlskin:" prefix, e.g. a player
                        // named Steve is fetched as "tlskin:Steve"; otherwise the bare name is
                        // used.
                        if (zenmerex.dataManager.prioritizeTlSkin) {
                            fetchedSkin = zenmerex.skinManager.getSkinDataSync("tlskin:" + fetchName);
                        } else {
                            fetchedSkin = zenmerex.skinManager.getSkinDataSync(fetchName);
                        }
                    } catch (Exception e) {
                        // Any exception leaves fetchedSkin null, so the profile stays as it is and
                        // nothing is saved.
                        System.err.println("[ZenmeRex] Could not auto-fetch skin for " + fetchName);
                    }


                    if (fetchedSkin != null) {
                        SkinManager.SkinData finalSkin = fetchedSkin;
                        // The skin is applied on the server thread to the player found again by
                        // m_20148_, skipped if that lookup returns null; setPlayerSkin also saves
                        // it, so later joins take the saved-skin branch.
                        server.execute(() -> {
                            ServerPlayer current = server.m_6846_().m_11259_(player.m_20148_());
                            if (current != null) {
                                setPlayerSkin(current, finalSkin);
                            }
                        });
                    }
                });
            }
        }
    }

    private static void applySkinQuietly(ServerPlayer player, SkinManager.SkinData skinData) {
        // Exactly one "textures" property remains: old entries are removed before the new value
        // and signature are put.
        GameProfile profile = player.m_36316_();
        profile.getProperties().removeAll("textures");
        // Use an empty signature if it's missing
        String signature = skinData.getSignature() != null ? skinData.getSignature() : "";
        profile.getProperties().put("textures", new Property("textures", skinData.getValue(), signature));
    }

    private static String getIdentifier(ServerPlayer player) {
        // The key depends on useUuids at call time; skins saved under one setting are not found
        // after it changes, since the other form is looked up.
        if (zenmerex.dataManager.useUuids) {
            return player.m_20148_().toString();
        }
        return player.m_36316_().getName();
    }
}
