// Stand-in for Minecraft's StringRepresentable: a value with a lowercase serialized name (block state values).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
