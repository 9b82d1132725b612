/*
 * Static entry points for other code: reads the saved skin and forwards setting, clearing,
 * fetching and uploading to PlayerSkinManager and zenmerex.skinManager.
 */
package zenmerex;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class zenmerexAPI {

    // Player Skin Management

    public static SkinManager.SkinData getPlayerSkin(ServerPlayer player) {
        // Repeats PlayerSkinManager.getIdentifier's choice of key, so both must change together or
        // lookups miss saved skins.
        String identifier = zenmerex.dataManager.useUuids
                ? player.m_20148_().toString()
                : player.m_36316_().getName();
        return zenmerex.dataManager.getSkin(identifier);
    }

    public static void setPlayerSkin(ServerPlayer player, SkinManager.SkinData skinData) {
        PlayerSkinManager.setPlayerSkin(player, skinData);
    }

    public static void clearPlayerSkin(ServerPlayer player) {
        PlayerSkinManager.clearPlayerSkin(player);
    }

    // --------------- Skin Fetching ----------------

    public static SkinManager.SkinData fetchSkinSync(String input) {
        return zenmerex.skinManager.getSkinDataSync(input);
    }

    /**
     * Unlike fetchSkinSync, this returns the CompletableFuture from getSkinFromString instead of
     * waiting for the result.
     */
    public static CompletableFuture<SkinManager.SkinData> fetchSkinAsync(String input) {
        return zenmerex.skinManager.getSkinFromString(input);
    }

    public static CompletableFuture<SkinManager.SkinData> uploadSkinAsync(byte[] imageBytes) {
        return zenmerex.skinManager.upload(imageBytes);
    }
}
