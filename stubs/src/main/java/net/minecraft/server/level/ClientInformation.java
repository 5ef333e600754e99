// Stand-in for Minecraft's ClientInformation: the client settings a player logs in with.
package net.minecraft.server.level;

/**
 * Holds only language and view distance, unlike the game's record, which also carries chat and
 * skin settings.
 */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
