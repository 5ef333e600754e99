/*
 * Block entity that stores one waypoint name for its block. The name is stripped on set, with null
 * treated as empty. It is written to NBT only when non-blank and is read back as empty when
 * absent.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EnderPearlBlockEntity extends BlockEntity {
	private static final String WAYPOINT_NAME = "WaypointName";

	private String waypointName = "";

	public EnderPearlBlockEntity(BlockPos pos, BlockState state) {
		super(VanillaPlusPlusMod.ENDER_PEARL_BLOCK_ENTITY.get(), pos, state);
	}

	public String getWaypointName() {
		return waypointName;
	}

	public boolean isNamed() {
		return !waypointName.isBlank();
	}

	public void setWaypointName(String waypointName) {
		// setChanged marks the block entity so the new name is saved with the chunk.
		this.waypointName = waypointName == null ? "" : waypointName.strip();
		setChanged();
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (!waypointName.isBlank()) {
			tag.putString(WAYPOINT_NAME, waypointName);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// The tag must hold a string under the key; anything else loads as an empty, unnamed
		// waypoint.
		waypointName = tag.contains(WAYPOINT_NAME, CompoundTag.TAG_STRING) ? tag.getString(WAYPOINT_NAME) : "";
	}
}
