/*
 * A field-less network signal registered as open_secret_shop. Its unit codec writes no bytes and
 * always decodes to the shared INSTANCE, so receiving the packet is the entire message.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenSecretShopPayload() implements CustomPacketPayload {
    /**
     * Records with no components are all equal, so this one value stands for every instance.
     */
    public static final OpenSecretShopPayload INSTANCE = new OpenSecretShopPayload();

    public static final Type<OpenSecretShopPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "open_secret_shop")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSecretShopPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
