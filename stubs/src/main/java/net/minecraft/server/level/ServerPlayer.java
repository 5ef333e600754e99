// Stand-in for Minecraft's ServerPlayer: the server's player with its connection, game mode, menus, stats and entity tracking.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final ClientInformation clientInformation;
    private final Set<Entity> seenEntities = new HashSet<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    public ClientInformation clientInformation() {
        return this.clientInformation;
    }

    @Override
    public boolean isSpectator() {
        return this.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return this.gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType gameType) {
        return this.gameMode.changeGameModeForPlayer(gameType);
    }

    // ---- ticking and tracking ----

    @Override
    public void tick() {
        this.gameMode.tick();
        super.tick();
        this.containerMenu.broadcastChanges();
        this.updateTrackedEntities();
    }

    /** The game's entity tracking: entities within their type's tracking range start (or stop) being seen. */
    private void updateTrackedEntities() {
        Set<Entity> nowSeen = new HashSet<>();
        if (!this.isRemoved()) {
            for (Entity entity : this.serverLevel().getAllEntities()) {
                if (entity == this || entity.isRemoved()) {
                    continue;
                }
                double range = Math.max(1, entity.getType().clientTrackingRange()) * 16.0;
                if (Math.abs(entity.getX() - this.getX()) <= range && Math.abs(entity.getZ() - this.getZ()) <= range) {
                    nowSeen.add(entity);
                }
            }
        }
        for (Entity entity : List.copyOf(this.seenEntities)) {
            if (!nowSeen.contains(entity)) {
                this.seenEntities.remove(entity);
                entity.stopSeenByPlayer(this);
            }
        }
        for (Entity entity : nowSeen) {
            if (this.seenEntities.add(entity)) {
                entity.startSeenByPlayer(this);
            }
        }
    }

    // ---- teleporting ----

    /** Same level: moves. Another level: the player leaves this one and is added to the other (EntityJoinLevelEvent). */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == this.level()) {
            this.moveTo(x, y, z, yRot, xRot);
            return true;
        }
        // No NeoForge dimension-change event is posted and no respawn packet is sent here, while
        // the real move to another level posts PlayerChangedDimensionEvent.
        for (Entity entity : List.copyOf(this.seenEntities)) {
            entity.stopSeenByPlayer(this);
        }
        this.seenEntities.clear();
        if (this.containerMenu != this.inventoryMenu) {
            this.closeContainer();
        }
        this.setLevel(level);
        this.gameMode.setLevel(level);
        this.moveTo(x, y, z, yRot, xRot);
        level.addDuringTeleport(this);
        return true;
    }

    // ---- menus ----

    private void nextContainerCounter() {
        this.containerCounter = this.containerCounter % 100 + 1;
    }

    /**
     * Sends no open-screen packet and posts no PlayerContainerEvent.Open, both of which the real
     * method does; a screen opens only when the local client's player is this one.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (this.containerMenu != this.inventoryMenu) {
            this.closeContainer();
        }
        this.nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        // single-player: the client of this player opens the screen registered for the menu's type
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(this.getUUID())) {
            net.minecraft.client.gui.screens.MenuScreens.openScreen(menu, mc, provider.getDisplayName());
        }
        return OptionalInt.of(this.containerCounter);
    }

    // ---- messages and stats ----

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        this.sendSystemMessage(message, actionBar);
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        this.connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        this.stats.increment(this, stat, amount);
    }

    // ---- death and respawn ----

    @Nullable
    @Override
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        ItemEntity item = super.drop(stack, dropAround, includeThrowerName);
        if (item == null) {
            return null;
        }
        Collection<ItemEntity> captured = this.captureDrops();
        if (captured != null) {
            captured.add(item);
        } else {
            this.level().addFreshEntity(item);
        }
        return item;
    }

    /**
     * Copies a dead (or dimension-changing) player into this new one, as the game's respawn does; NeoForge keeps the
     * "PlayerPersisted" part of the persistent data and then posts PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        this.gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        // With keepEverything false nothing else carries over here, whereas the real method still
        // keeps inventory and experience under the keepInventory game rule or for a spectator.
        if (keepEverything) {
            this.getInventory().replaceWith(that.getInventory());
            this.setHealth(that.getHealth());
            this.experienceLevel = that.experienceLevel;
            this.totalExperience = that.totalExperience;
            this.experienceProgress = that.experienceProgress;
        }
        if (that.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            this.getPersistentData().put(PERSISTED_NBT_TAG, that.getPersistentData().get(PERSISTED_NBT_TAG));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }
}
