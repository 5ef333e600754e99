// Stand-in for NeoForge's AttachmentHolder: the map of attachments an entity carries.
package net.neoforged.neoforge.attachment;

import io.netty.buffer.Unpooled;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.Entity;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(this);
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, Objects.requireNonNull(data));
    }

    /**
     * Server and client share this object in the stand-in, so syncing is the round trip the packet makes:
     * the value is encoded with the sync codec and the decoded copy is what the holder keeps.
     */
    @Override
    public void syncData(AttachmentType<?> type) {
        if (type.syncCodec == null) {
            throw new IllegalArgumentException(type + " has no sync codec");
        }
        if (attachments.containsKey(type)) {
            roundTrip(type);
        }
    }

    private <T> void roundTrip(AttachmentType<T> type) {
        @SuppressWarnings("unchecked")
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = type.syncCodec;
        RegistryAccess access = this instanceof Entity entity ? entity.level().registryAccess() : null;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            codec.encode(buf, getData(type));
            setData(type, codec.decode(buf));
        } finally {
            buf.release();
        }
    }
}
