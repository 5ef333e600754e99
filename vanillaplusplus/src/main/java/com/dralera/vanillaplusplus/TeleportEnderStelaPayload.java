/*
 * Carries a request to teleport from one ender stela to another, each identified by a dimension
 * string and a packed long position. STREAM_CODEC writes the source pair and then the target pair,
 * and reads them back in that same order.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeleportEnderStelaPayload(String sourceDimension, long sourcePos, String targetDimension, long targetPos)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TeleportEnderStelaPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "teleport_ender_stela"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportEnderStelaPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // Both dimension strings use the same 256-character limit when written and read,
                // and the buffer rejects longer values.
                buffer.writeUtf(payload.sourceDimension(), 256);
                buffer.writeLong(payload.sourcePos());
                buffer.writeUtf(payload.targetDimension(), 256);
                buffer.writeLong(payload.targetPos());
            },
            buffer -> new TeleportEnderStelaPayload(
                    buffer.readUtf(256),
                    buffer.readLong(),
                    buffer.readUtf(256),
                    buffer.readLong()
            )
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
