/*
 * Carries what a client needs to open the ender stela screen: the source dimension and packed
 * position, the current name, whether renaming is requested, and a list of named waypoints. The
 * stream codec writes and reads these fields in one fixed order, so any change to the writer must
 * be matched in the reader.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenEnderStelaPayload(String sourceDimension, long sourcePos, String currentName, boolean renameMode, List<OpenEnderStelaPayload.Waypoint> waypoints) implements CustomPacketPayload {
    public static final Type<OpenEnderStelaPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "open_ender_stela"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenEnderStelaPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUtf(payload.sourceDimension(), 256);
                buffer.writeLong(payload.sourcePos());
                buffer.writeUtf(payload.currentName(), 32);
                buffer.writeBoolean(payload.renameMode());
                // Caps the list at 256 entries, so 300 waypoints send the first 256 and drop the
                // other 44. The count written always matches the entries that follow it.
                int size = Math.min(payload.waypoints().size(), 256);
                buffer.writeVarInt(size);
                for (Waypoint waypoint : payload.waypoints().subList(0, size)) {
                    buffer.writeUtf(waypoint.name(), 32);
                    buffer.writeUtf(waypoint.dimension(), 256);
                    buffer.writeLong(waypoint.pos());
                }
            },
            buffer -> {
                String sourceDimension = buffer.readUtf(256);
                long sourcePos = buffer.readLong();
                String currentName = buffer.readUtf(32);
                boolean renameMode = buffer.readBoolean();
                // Caps the incoming count again, so a larger value from the buffer never makes the
                // reader allocate or loop past 256 entries.
                int size = Math.min(buffer.readVarInt(), 256);
                List<Waypoint> waypoints = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    waypoints.add(new Waypoint(buffer.readUtf(32), buffer.readUtf(256), buffer.readLong()));
                }
                return new OpenEnderStelaPayload(sourceDimension, sourcePos, currentName, renameMode, waypoints);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Waypoint(String name, String dimension, long pos) {
    }
}
