/*
 * Wraps the shared running game for the creature tests: moving the player into an area, spawning
 * entities, listing and counting them, placing items from the hand, ticking, and undoing what a
 * test left. get() hands out one lazily made instance, so its recorded levels and areas persist
 * across tests until reset() runs. Each at() call appends a level and a box around the destination
 * to two parallel lists that reset() walks by index, discarding every entity in them that is
 * neither a player nor an EnderDragon, then clearing both lists and restoring the player.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;

/** The started game as the creature tests use it: the player sent to an area, spawning, counting, and the clean-up after. */
final class CreatureTestGame {
    /**
     * Created on the first get() call.
     */
    private static CreatureTestGame instance;
    final StandInGame game = StandInGame.shared();
    final ServerPlayer player = game.player;
    /**
     * Kept parallel to levels: entry i is the box searched in levels.get(i) on reset.
     */
    private final List<AABB> areas = new ArrayList<>();
    private final List<ServerLevel> levels = new ArrayList<>();

    static CreatureTestGame get() {
        if (instance == null) {
            instance = new CreatureTestGame();
        }
        return instance;
    }

    /** Sends the player to x y z of that level (survival, full health) and returns the level. */
    ServerLevel at(ResourceKey<Level> key, double x, double y, double z) {
        ServerLevel level = game.server.getLevel(key);
        // Adding 0.5 centres the player on the block.
        player.teleportTo(level, x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        levels.add(level);
        // A point box inflated by 300 on each side, so 600 blocks across, centred on the
        // destination.
        areas.add(new AABB(x, y, z, x, y, z).inflate(300));
        return level;
    }

    <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        return spawn(type, level, x, y, z, e -> { });
    }

    <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z, Consumer<T> setup) {
        T entity = type.create(level);
        // Adding 0.5 on x and z centres the entity on the block, matching at().
        entity.moveTo(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        // setup runs before addFreshEntity, so changes such as setBaby are made before the entity
        // joins the level.
        setup.accept(entity);
        level.addFreshEntity(entity);
        return entity;
    }

    <T extends Entity> List<T> entities(Level level, Class<T> type, AABB box) {
        return entities(level, type, box, e -> true);
    }

    <T extends Entity> List<T> entities(Level level, Class<T> type, AABB box, Predicate<? super T> filter) {
        // Removed entities are never returned, whatever the filter.
        return level.getEntitiesOfClass(type, box, e -> !e.isRemoved() && filter.test(e));
    }

    int count(Level level, AABB box, Item item) {
        // Sums stack sizes, not entities: two item entities of 3 and 2 count as 5.
        return entities(level, ItemEntity.class, box, e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    int held(Item item) {
        int n = 0;
        // Adds the counts over every slot, so one item split across several slots is totalled.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            n += player.getInventory().getItem(i).is(item) ? player.getInventory().getItem(i).getCount() : 0;
        }
        return n;
    }

    /** The player uses the item in the main hand on the top of the block at pos (the block-use path). */
    void placeOn(BlockPos pos) {
        // The hit is on the top face (0.5 above the block's centre, facing UP), so a placed block
        // lands at pos.above().
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    void tick(int n) {
        game.tick(n);
    }

    /**
     * Both corners are included; on any axis where from is greater than to, the loop runs zero
     * times.
     */
    void clearBox(Level level, BlockPos from, BlockPos to) {
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int y = from.getY(); y <= to.getY(); y++) {
                for (int z = from.getZ(); z <= to.getZ(); z++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    /** Removes what the test spawned near where it went, and gives the player back as it was. */
    void reset() {
        for (int i = 0; i < levels.size(); i++) {
            // the End's dragon stays (the dragon test hands back a living one)
            for (Entity e : levels.get(i).getEntitiesOfClass(Entity.class, areas.get(i), e -> !(e instanceof Player) && !(e instanceof EnderDragon))) {
                e.discard();
            }
        }
        // Both lists are cleared together so their indices stay paired.
        levels.clear();
        areas.clear();
        player.closeContainer();
        player.getInventory().clearContent();
        player.removeAllEffects();
        player.setGameMode(GameType.SURVIVAL);
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        ServerLevel overworld = game.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        // Clears any fall distance built up before the teleport.
        player.fallDistance = 0;
    }
}
