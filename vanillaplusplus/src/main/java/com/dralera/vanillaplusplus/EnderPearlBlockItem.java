/*
 * A block item with no behaviour of its own beyond the BlockItem it extends.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class EnderPearlBlockItem extends BlockItem {

    public EnderPearlBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
