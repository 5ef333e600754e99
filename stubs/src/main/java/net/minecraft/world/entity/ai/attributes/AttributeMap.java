// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made on demand from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    /**
     * Filled but never read in this stub; Minecraft keeps separate sets of attributes to update
     * and to sync.
     */
    private final Set<AttributeInstance> dirtyAttributes = new HashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    private void onAttributeModified(AttributeInstance instance) {
        this.dirtyAttributes.add(instance);
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.attributes.computeIfAbsent(attribute, a -> this.supplier.createInstance(this::onAttributeModified, a));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.attributes.get(attribute) != null || this.supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = this.attributes.get(attribute);
        // Without an instance this gives false, unlike Minecraft, which asks the supplier whether
        // its defaults carry the modifier.
        return instance != null ? instance.getModifier(id) != null : false;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.attributes.get(attribute);
        return instance != null ? instance.getValue() : this.supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.attributes.get(attribute);
        return instance != null ? instance.getBaseValue() : this.supplier.getBaseValue(attribute);
    }

}
