// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container block entity that may name a loot table.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    @Nullable
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    public void setLootTableSeed(long seed) {
        this.lootTableSeed = seed;
    }

    /** Fills the container from its loot table (seeded by the loot table seed) once, the first time it is used. */
    public void unpackLootTable(@Nullable Player player) {
        if (lootTable == null || level == null || level.isClientSide()) {
            return;
        }
        // Minecraft reads the table from the server's reloadable registries instead, where a
        // missing key gives an empty table rather than null.
        LootTable table = level.registryAccess().registryOrThrow(Registries.LOOT_TABLE).get(lootTable);
        lootTable = null;
        if (table == null) {
            return;
        }
        RandomSource random = RandomSource.create(lootTableSeed);
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (getItems().get(slot).isEmpty()) {
                empty.add(slot);
            }
        }
        // Stacks go whole into random empty slots and extras are dropped; Minecraft's
        // LootTable.fill splits stacks across free slots and builds loot params with position and
        // player luck.
        for (ItemStack stack : table.getRandomItems(random)) {
            if (empty.isEmpty()) {
                break;
            }
            getItems().set(empty.remove(random.nextInt(empty.size())), stack);
        }
        setChanged();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        unpackLootTable(player);
        return super.createMenu(containerId, inventory, player);
    }

    @Override
    public boolean isEmpty() {
        unpackLootTable(null);
        return super.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return super.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        unpackLootTable(null);
        return super.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        unpackLootTable(null);
        return super.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        super.setItem(slot, stack);
    }
}
