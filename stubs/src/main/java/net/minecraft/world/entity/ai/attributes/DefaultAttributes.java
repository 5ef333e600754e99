// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type (vanilla and mod-registered).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /**
     * Only ten vanilla types are preloaded, while Minecraft's table covers far more living entity
     * types.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
        SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.CREEPER, Creeper.createAttributes().build());
        SUPPLIERS.put(EntityType.ENDERMAN, EnderMan.createAttributes().build());
        SUPPLIERS.put(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER_SKELETON, AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER, WitherBoss.createAttributes().build());
        SUPPLIERS.put(EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build());
    }

    /** NeoForge fills this from EntityAttributeCreationEvent (the host calls it with the event's map). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // An unknown type throws here, while Minecraft's lookup simply returns null.
        if (supplier == null) {
            throw new IllegalStateException(EntityType.getKey(type) + " was given no attributes");
        }
        return supplier;
    }

}
