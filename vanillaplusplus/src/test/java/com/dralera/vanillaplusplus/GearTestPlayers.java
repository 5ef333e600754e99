package com.dralera.vanillaplusplus;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.registries.DeferredItem;

/** The gear tests' players: each test logs in its own player at x around 10 000 and logs it out at the end. */
final class GearTestPlayers {
    /**
     * Tests place their players at steps of 10 or more from this x, so each stands apart.
     */
    static final int BASE_X = 10_000;
    static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private GearTestPlayers() {
    }

    static StandInGame game() {
        return StandInGame.shared();
    }

    /** A new player logged in through the server's player list, standing on the overworld floor at (x, 64, z). */
    static ServerPlayer logIn(String name, double x, double z) {
        ServerLevel overworld = game().server.overworld();
        // nameUUIDFromBytes gives the same UUID for the same name, so logging in again with a name
        // reloads that player.
        ServerPlayer player = new ServerPlayer(game().server, overworld,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), ClientInformation.createDefault());
        player.moveTo(x + 0.5, 64.0, z + 0.5, 0.0F, 0.0F);
        game().server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static void logOut(ServerPlayer player) {
        // Checked first so a finally block can log out a player that is already gone, or one
        // replaced by respawn.
        if (game().server.getPlayerList().getPlayers().contains(player)) {
            game().server.getPlayerList().remove(player);
        }
    }

    /** Right click with the stack in the main hand, through the player's game mode. */
    static InteractionResult use(ServerPlayer player, ItemStack stack) {
        // The hand holds the caller's own stack, so whatever the use consumes shows in it.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    static String lastMessage(ServerPlayer player) {
        List<?> sent = player.connection.sentPackets();
        // Searches newest first. Returns "" when no chat message was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i) instanceof ClientboundSystemChatPacket chat) {
                return chat.content().getString();
            }
        }
        return "";
    }

    /** Puts the four pieces on (null leaves a slot empty). */
    static void wear(ServerPlayer player, Item... pieces) {
        for (int i = 0; i < ARMOR.length; i++) {
            // pieces needs at least four entries. A shorter array throws.
            player.setItemSlot(ARMOR[i], pieces[i] == null ? ItemStack.EMPTY : new ItemStack(pieces[i]));
        }
    }

    @SafeVarargs
    static Item[] items(DeferredItem<? extends Item>... items) {
        Item[] result = new Item[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = items[i].get();
        }
        return result;
    }

    static void discard(List<? extends Entity> entities) {
        entities.forEach(Entity::discard);
    }
}
