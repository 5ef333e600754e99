/*
 * Holds no data; it exists so the table has a block entity for AlmanacTableRenderer to draw the
 * floating almanac on.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AlmanacTableBlockEntity extends BlockEntity {

    public AlmanacTableBlockEntity(BlockPos pos, BlockState state) {
        super(VanillaPlusPlusMod.ALMANAC_TABLE_BLOCK_ENTITY.get(), pos, state);
    }
}
