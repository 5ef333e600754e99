// Stand-in for NeoForge's IAttachmentHolder: typed data attached to an object (entities here).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import javax.annotation.Nullable;

public interface IAttachmentHolder {
    /** The stored value, or the type's default (stored from then on) when none was set. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Stores the value and answers the previous one. */
    @Nullable
    <T> T setData(AttachmentType<T> type, T data);

    @Nullable
    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    /** Sends the value to the client side through the type's sync codec. */
    void syncData(AttachmentType<?> type);

    default void syncData(Supplier<? extends AttachmentType<?>> type) {
        syncData(type.get());
    }
}
