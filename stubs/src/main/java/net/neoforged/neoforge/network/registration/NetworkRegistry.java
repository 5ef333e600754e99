// Stand-in for NeoForge's NetworkRegistry: the registered payloads; delivers one through its codec to its handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Handlers already run on the main (only) thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    /** How many payload registrations there are (both directions). */
    public static int size() {
        return TO_SERVER.size() + TO_CLIENT.size();
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        Map<ResourceLocation, Registration<?>> map = toServer ? TO_SERVER : TO_CLIENT;
        if (map.containsKey(type.id())) {
            throw new IllegalStateException(type.id() + " was registered twice");
        }
        map.put(type.id(), new Registration<>(codec, handler));
    }

    /**
     * Encodes the payload with its registered codec, decodes it again as the other side would, and runs the handler
     * with the decoded copy. Without a receiver (its client is not in this process) the payload only travels the codec.
     */
    public static void deliver(CustomPacketPayload payload, boolean toServer, RegistryAccess registryAccess, Player receiver) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toServer ? "server" : "client"));
        }
        decodeAndHandle(registration, payload, registryAccess, receiver);
    }

    private static <T extends CustomPacketPayload> void decodeAndHandle(Registration<T> registration, CustomPacketPayload payload, RegistryAccess registryAccess, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        T decoded;
        try {
            @SuppressWarnings("unchecked")
            T typed = (T) payload;
            registration.codec().encode(buf, typed);
            decoded = registration.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " was larger than its codec read (" + buf.readableBytes() + " bytes left)");
            }
        } finally {
            buf.release();
        }
        if (receiver != null) {
            registration.handler().handle(decoded, new Context(receiver));
        }
    }
}
