/*
 * Checks that the mod is loaded into the shared running game: its id, its items, blocks, entity
 * types and menus in the registries, all four listed dimensions including AbyssManager.ABYSS, and
 * the player present on the server with the same UUID as the client's player. It also checks the
 * mod's data through the ARROWS tag and the ore's loot table, then checks that ticking advances
 * game time.
 */
package com.dralera.vanillaplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInGame;
import org.junit.jupiter.api.Test;

/** The mod starts on the stand-in host (the same start as the README's start command) and ticks. */
class GameStartTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(VanillaPlusPlusMod.MODID, path);
    }

    @Test
    void modStartsAndTicks() {
        StandInGame game = StandInGame.shared();
        assertEquals(VanillaPlusPlusMod.MODID, game.modId);
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("obsidian_arrow")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("abyssite_ore")));
        // Passes if at least one entity type is registered under the mod's namespace.
        assertTrue(BuiltInRegistries.ENTITY_TYPE.keySet().stream().anyMatch(k -> k.getNamespace().equals(VanillaPlusPlusMod.MODID)));
        assertTrue(BuiltInRegistries.MENU.keySet().stream().anyMatch(k -> k.getNamespace().equals(VanillaPlusPlusMod.MODID)));
        for (var level : List.of(Level.OVERWORLD, Level.NETHER, Level.END, AbyssManager.ABYSS)) {
            assertNotNull(game.server.getLevel(level), level.location().toString());
        }
        assertTrue(game.server.getPlayerList().getPlayers().contains(game.player));
        assertEquals(game.player.getUUID(), Minecraft.getInstance().player.getUUID());
        // the mod's data: tag merged into #minecraft:arrows, block loot table used for drops
        assertTrue(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get()).is(ItemTags.ARROWS));
        // No entity and an empty tool stack, so the drops come from the loot table without tool
        // effects.
        List<ItemStack> drops = Block.getDrops(VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(),
                game.server.overworld(), BlockPos.ZERO, null, null, ItemStack.EMPTY);
        assertTrue(drops.size() == 1 && drops.get(0).is(VanillaPlusPlusMod.RAW_ABYSSITE.get()), drops.toString());

        long time = game.server.overworld().getGameTime();
        game.tick(20);
        // 20 ticks must advance the overworld's game time by exactly 20.
        assertEquals(time + 20, game.server.overworld().getGameTime());
    }
}
