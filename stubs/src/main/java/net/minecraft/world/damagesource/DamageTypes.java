// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types and the bootstrap that registers them.
package net.minecraft.world.damagesource;

import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    ResourceKey<DamageType> THROWN = key("thrown");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the (data-driven) DAMAGE_TYPE registry with the vanilla types above and their tags. */
    static void bootstrap(MappedRegistry<DamageType> registry) {
        registry.register(IN_FIRE, new DamageType("inFire", 0.1F));
        registry.register(ON_FIRE, new DamageType("onFire", 0.0F));
        registry.register(LAVA, new DamageType("lava", 0.1F));
        registry.register(FALL, new DamageType("fall", 0.0F));
        registry.register(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        registry.register(GENERIC, new DamageType("generic", 0.0F));
        registry.register(MAGIC, new DamageType("magic", 0.0F));
        registry.register(WITHER, new DamageType("wither", 0.0F));
        registry.register(MOB_ATTACK, new DamageType("mob", 0.1F));
        registry.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
        registry.register(ARROW, new DamageType("arrow", 0.1F));
        registry.register(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        registry.register(FIREBALL, new DamageType("fireball", 0.1F));
        registry.register(UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1F));
        registry.register(EXPLOSION, new DamageType("explosion", 0.1F));
        registry.register(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        registry.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        registry.register(WITHER_SKULL, new DamageType("witherSkull", 0.1F));
        registry.register(THROWN, new DamageType("thrown", 0.1F));
        // vanilla data/minecraft/tags/damage_type/*.json (the members among the types above)
        bindTag(registry, DamageTypeTags.IS_FIRE, List.of(IN_FIRE, ON_FIRE, LAVA, FIREBALL, UNATTRIBUTED_FIREBALL));
        bindTag(registry, DamageTypeTags.IS_EXPLOSION, List.of(EXPLOSION, PLAYER_EXPLOSION));
        bindTag(registry, DamageTypeTags.IS_PROJECTILE, List.of(ARROW, MOB_PROJECTILE, FIREBALL, UNATTRIBUTED_FIREBALL, WITHER_SKULL, THROWN));
        bindTag(registry, DamageTypeTags.BYPASSES_ARMOR, List.of(ON_FIRE, FALL, FELL_OUT_OF_WORLD, GENERIC, MAGIC, WITHER, GENERIC_KILL));
        bindTag(registry, DamageTypeTags.BYPASSES_INVULNERABILITY, List.of(FELL_OUT_OF_WORLD, GENERIC_KILL));
    }

    private static void bindTag(MappedRegistry<DamageType> registry, TagKey<DamageType> tag, List<ResourceKey<DamageType>> members) {
        registry.bindTag(tag, members.stream().map(registry::getHolderOrThrow).toList());
    }
}
