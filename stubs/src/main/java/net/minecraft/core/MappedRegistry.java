// Stand-in for Minecraft's MappedRegistry: an insertion-ordered registry (key <-> value <-> int id, holders, tags).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Stores the value under the key with the next int id; a key or value is stored once only. */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Nothing in this stub stops registration later on; Minecraft's MappedRegistry throws once
        // it has been frozen.
        if (byKey.containsKey(entryKey)) {
            throw new IllegalStateException(key.location() + " already holds " + entryKey);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException(key.location() + " already holds the value " + value);
        }
        Holder.Reference<T> holder = Holder.Reference.createStandAlone(entryKey, null);
        holder.bindValue(value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(entryKey.location(), holder);
        byKey.put(entryKey, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Adds the holders to the tag (creating it) and marks each holder as being in the tag. */
    public void bindTag(TagKey<T> tag, List<? extends Holder<T>> holders) {
        HolderSet.Named<T> set = getOrCreateTag(tag);
        for (Holder<T> holder : holders) {
            Holder.Reference<T> ref = holder instanceof Holder.Reference<T> r ? r
                    : holder.unwrapKey().map(byKey::get).orElseGet(() -> byValue.get(holder.value()));
            if (ref == null) {
                throw new IllegalStateException("Tag " + tag.location() + " names a value missing from " + key.location());
            }
            set.add(ref);
            ref.bindTag(tag);
        }
    }

    /** Adds registered values to the tag. */
    @SafeVarargs
    public final void addToTag(TagKey<T> tag, T... values) {
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : values) {
            holders.add(wrapAsHolder(value));
        }
        bindTag(tag, holders);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = value == null ? null : toId.get(value);
        return id == null ? IdMap.DEFAULT : id;
    }

    @Nullable
    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = entryKey == null ? null : byKey.get(entryKey);
        return holder == null ? null : holder.value();
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // Copies the entries at call time, so values registered afterwards are not seen; Minecraft
        // returns a live view over its key map.
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, h) -> map.put(k, h.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return byId.stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
