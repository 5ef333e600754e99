// Stand-in for authlib's GameProfile: a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Has no property map, unlike authlib's GameProfile, which also carries properties.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile other && this.id.equals(other.id) && this.name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * this.id.hashCode() + this.name.hashCode();
    }

    @Override
    public String toString() {
        return "GameProfile[" + this.id + ", " + this.name + "]";
    }
}
