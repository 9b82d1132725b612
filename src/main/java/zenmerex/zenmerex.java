/*
 * Forge entry point for the mod id zenmerex. The constructor fills the static dataManager and
 * skinManager, registers the network channel, and subscribes PlayerSkinManager's static handlers
 * plus this instance, whose handler adds the mod's commands whenever the server registers
 * commands.
 */
package zenmerex;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("zenmerex")
public class zenmerex {

    public static DataManager dataManager;
    public static SkinManager skinManager;

    public zenmerex() {
        dataManager = new DataManager(FMLPaths.CONFIGDIR.get().toFile());
        skinManager = new SkinManager();

        ZenmeRexNetwork.register();
        MinecraftForge.EVENT_BUS.register(PlayerSkinManager.class);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ModCommands.register(event.getDispatcher());
    }
}
