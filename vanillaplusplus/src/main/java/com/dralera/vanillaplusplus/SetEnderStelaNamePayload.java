/*
 * Carries a request to set a name for the ender stela at a given dimension and packed long
 * position. STREAM_CODEC writes and reads the fields in the same order with matching string
 * limits.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetEnderStelaNamePayload(String dimension, long pos, String name)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SetEnderStelaNamePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "set_ender_stela_name"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetEnderStelaNamePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // The dimension is capped at 256 characters and the name at 32; the buffer rejects
                // longer strings on both write and read.
                buffer.writeUtf(payload.dimension(), 256);
                buffer.writeLong(payload.pos());
                buffer.writeUtf(payload.name(), 32);
            },
            buffer -> new SetEnderStelaNamePayload(
                    buffer.readUtf(256),
                    buffer.readLong(),
                    buffer.readUtf(32)
            )
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
