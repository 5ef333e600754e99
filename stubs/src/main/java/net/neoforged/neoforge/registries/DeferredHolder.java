// Stand-in for NeoForge's DeferredHolder: a registry holder known by key, bound when RegisterEvent fills the registry.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Called once the value is in the registry (DeferredRegister does it after RegisterEvent). */
    void bind(Registry<R> registry) {
        this.holder = registry.getHolder(key).orElseThrow(() -> new IllegalStateException(registry + " holds nothing under " + key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        // NeoForge looks the key up in the registry on first use. Here the holder only has a value
        // after bind ran, so a holder made by create and never added to a DeferredRegister always
        // throws here.
        if (holder == null) {
            throw new NullPointerException("Nothing is registered yet under " + key);
        }
        return holder.value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public boolean isBound() {
        return holder != null && holder.isBound();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return holder == null ? Stream.empty() : holder.tags();
    }

    @Override
    public Kind kind() {
        return Kind.REFERENCE;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof Holder<?> other && other.kind() == Kind.REFERENCE
                && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
