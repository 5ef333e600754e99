// Stand-in for Minecraft's EntityDataSerializers: the serializers of synced entity value types.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType();

    private EntityDataSerializers() {
    }
}
