// Stand-in for Minecraft's FogRenderer: works out the fog colour and distances for the camera and lets mods
// change them through NeoForge's ViewportEvent.ComputeFogColor / RenderFog, as the game does. The values are
// kept (and can be read back), not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;
    private static float fogStart;
    private static float fogEnd;
    private static FogShape fogShape = FogShape.SPHERE;

    // The base colour is the sky/biome fog colour the caller works out; handlers may change it.
    public static void setupColor(Camera camera, float partialTick, float red, float green, float blue) {
        ViewportEvent.ComputeFogColor event = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, red, green, blue));
        fogRed = event.getRed();
        fogGreen = event.getGreen();
        fogBlue = event.getBlue();
    }

    public static void setupFog(Camera camera, FogMode mode, float renderDistance, boolean isFoggy, float partialTick) {
        FogType type = camera.getFluidInCamera();
        float start;
        float end;
        FogShape shape = FogShape.SPHERE;
        if (type == FogType.LAVA) {
            // The game's fire resistance case (0 to 3) is missing here.
            boolean spectator = camera.getEntity() != null && camera.getEntity().isSpectator();
            start = spectator ? -8.0F : 0.25F;
            end = spectator ? renderDistance * 0.5F : 1.0F;
        } else if (type == FogType.POWDER_SNOW) {
            // Spectators get no -8 to half-distance case here, unlike the game.
            start = 0.0F;
            end = 2.0F;
        } else if (type == FogType.WATER) {
            start = -8.0F;
            // Unscaled here; the game scales it by water vision and biome.
            end = 96.0F;
            if (end > renderDistance) {
                end = renderDistance;
                shape = FogShape.CYLINDER;
            }
        } else if (isFoggy) {
            start = renderDistance * 0.05F;
            end = Math.min(renderDistance, 192.0F) * 0.5F;
        } else if (mode == FogMode.FOG_SKY) {
            start = 0.0F;
            end = renderDistance;
            shape = FogShape.CYLINDER;
        } else {
            start = renderDistance - Math.max(4.0F, Math.min(64.0F, renderDistance / 10.0F));
            end = renderDistance;
            shape = FogShape.CYLINDER;
        }
        // As in NeoForge, the handlers' values are used only when the event is canceled.
        ViewportEvent.RenderFog event = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(mode, type, camera, partialTick, start, end, shape));
        if (event.isCanceled()) {
            start = event.getNearPlaneDistance();
            end = event.getFarPlaneDistance();
            shape = event.getFogShape();
        }
        fogStart = start;
        fogEnd = end;
        fogShape = shape;
    }

    public static float[] getFogColor() {
        return new float[]{fogRed, fogGreen, fogBlue};
    }

    public static float getFogStart() {
        return fogStart;
    }

    public static float getFogEnd() {
        return fogEnd;
    }

    public static FogShape getFogShape() {
        return fogShape;
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
