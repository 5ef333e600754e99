// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, waits out its pickup delay, is picked up or despawns.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private float health = 5.0F;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setDeltaMovement(dx, dy, dz);
        this.setItem(stack);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        // The stack is a plain field here.
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** Lives twice as long before despawning. */
    public void setExtendedLifetime() {
        this.age = -LIFETIME;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    public int getAge() {
        return this.age;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (this.item.isEmpty()) {
            this.discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != Short.MAX_VALUE) {
            this.pickupDelay--;
        }
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        // A fixed 0.6 times 0.98 ground friction, whereas Minecraft uses the friction of the block
        // underneath, so stacks slide farther on ice there than here.
        float friction = this.onGround() ? 0.588F : 0.98F;
        Vec3 motion = this.getDeltaMovement();
        this.setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (this.age != Short.MIN_VALUE) {
            this.age++;
        }
        if (!this.level().isClientSide && this.age >= LIFETIME) {
            this.discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source) || this.level().isClientSide || !this.item.canBeHurtBy(source)) {
            return false;
        }
        this.health -= amount;
        if (this.health <= 0.0F) {
            this.discard();
        }
        return true;
    }

    /** A player picks the stack up once the delay is over (and it is theirs if it has a target). */
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide || this.pickupDelay > 0 || this.target != null && !this.target.equals(player.getUUID())) {
            return;
        }
        int count = this.item.getCount();
        // Unlike Minecraft, there is no pickup animation, no pickup statistic and no merging with
        // nearby stacks anywhere in this stub.
        if (player.getInventory().add(this.item)) {
            if (this.item.isEmpty()) {
                this.discard();
                this.item.setCount(count);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) this.health);
        tag.putShort("Age", (short) this.age);
        tag.putShort("PickupDelay", (short) this.pickupDelay);
        if (this.thrower != null) {
            tag.putUUID("Thrower", this.thrower);
        }
        if (this.target != null) {
            tag.putUUID("Owner", this.target);
        }
        if (!this.item.isEmpty()) {
            tag.put("Item", this.item.save(this.registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.health = tag.getShort("Health");
        this.age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) {
            this.pickupDelay = tag.getShort("PickupDelay");
        }
        this.thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        this.target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        if (tag.contains("Item")) {
            this.setItem(ItemStack.parse(this.registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY));
        } else {
            this.setItem(ItemStack.EMPTY);
        }
        if (this.item.isEmpty()) {
            this.discard();
        }
    }

    @Override
    public boolean isAttackable() {
        return false;
    }
}
