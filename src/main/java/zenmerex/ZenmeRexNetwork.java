/*
 * Creates the Forge channel zenmerex:main and registers its single message, the client's skin
 * upload, under id 0 with its encoder, decoder and server handler. Both sides accept a peer only
 * when its protocol version string equals "1".
 */
package zenmerex;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ZenmeRexNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("zenmerex", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        CHANNEL.registerMessage(0, ModCommands.UploadSkinPacket.class,
                ModCommands.UploadSkinPacket::toBytes,
                ModCommands.UploadSkinPacket::new,
                ModCommands.UploadSkinPacket::handleServerSide);
    }
}
