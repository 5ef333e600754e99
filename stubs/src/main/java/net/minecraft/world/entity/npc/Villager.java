// Stand-in for Minecraft's Villager: profession data, trades, a brain whose rest activity walks it home at night.
package net.minecraft.world.entity.npc;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Villager extends AbstractVillager {
    private final Brain<Villager> brain = new Brain<>();
    private VillagerData villagerData;
    private boolean assignProfessionWhenSpawned;
    private long lastScheduleUpdate = Long.MIN_VALUE / 2;

    public Villager(EntityType<? extends Villager> type, Level level) {
        this(type, level, VillagerType.PLAINS);
    }

    public Villager(EntityType<? extends Villager> type, Level level, VillagerType villagerType) {
        super(type, level);
        this.villagerData = new VillagerData(villagerType, VillagerProfession.NONE, 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    public Brain<Villager> getBrain() {
        return this.brain;
    }

    public VillagerData getVillagerData() {
        return this.villagerData;
    }

    public void setVillagerData(VillagerData data) {
        VillagerData old = this.villagerData;
        if (old != null && old.getProfession() != data.getProfession()) {
            this.offers = null;
        }
        this.villagerData = data;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public boolean assignProfessionWhenSpawned() {
        return this.assignProfessionWhenSpawned;
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        if (spawnType == MobSpawnType.STRUCTURE) {
            this.assignProfessionWhenSpawned = true;
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /** Day/night schedule on the level's own clock, then plain behaviour: resting villagers walk to their home. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.assignProfessionWhenSpawned()) {
            this.assignProfessionWhenSpawned = false;
            if (this.villagerData.getProfession() == VillagerProfession.NONE) {
                VillagerProfession profession = VillagerProfession.WORKING.get(this.random.nextInt(VillagerProfession.WORKING.size()));
                this.setVillagerData(this.villagerData.setProfession(profession));
            }
        }
        long time = this.level().getDayTime() % 24000L;
        // as the game's Brain.updateActivityFromSchedule: the schedule is looked at once every 20 ticks
        if (this.level().getGameTime() - this.lastScheduleUpdate > 20L) {
            this.lastScheduleUpdate = this.level().getGameTime();
            this.brain.setActiveActivityIfPossible(time >= 12000L && time < 23000L ? Activity.REST : Activity.IDLE);
        }
        Optional<GlobalPos> home = this.brain.getMemory(MemoryModuleType.HOME);
        if (this.brain.isActive(Activity.REST) && home.isPresent() && home.get().dimension() == this.level().dimension()) {
            BlockPos pos = home.get().pos();
            if (this.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > 2.0 && this.getNavigation().isDone()) {
                this.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.5);
            }
        }
    }

    @Override
    protected void updateTrades() {
        // Trades are always left empty here, unlike Minecraft, which fills the offers from its
        // trade table for the villager's profession and level.
        this.offers = new MerchantOffers();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (this.isBaby() || this.isTrading() || this.getOffers().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!this.level().isClientSide) {
            this.setTradingPlayer(player);
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, inventory, this), this.getDisplayName()));
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the profession name and level are saved, each under its own key; Minecraft instead
        // writes type, profession and level together under VillagerData and also saves offers,
        // experience and gossip.
        tag.putString("Profession", this.villagerData.getProfession().name());
        tag.putInt("Level", this.villagerData.getLevel());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        String name = tag.getString("Profession");
        VillagerProfession profession = VillagerProfession.NONE;
        for (VillagerProfession candidate : VillagerProfession.WORKING) {
            if (candidate.name().equals(name)) {
                profession = candidate;
            }
        }
        if (VillagerProfession.NITWIT.name().equals(name)) {
            profession = VillagerProfession.NITWIT;
        }
        // The type is not read back and keeps its current value, unlike Minecraft, which restores
        // it together with the profession and level.
        this.villagerData = new VillagerData(this.villagerData.getType(), profession, tag.getInt("Level"));
    }
}
