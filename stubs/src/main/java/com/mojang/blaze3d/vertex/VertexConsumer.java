// Stand-in for Blaze3D's VertexConsumer: the target models draw into; no renderer is rebuilt, so nothing is drawn.
package com.mojang.blaze3d.vertex;

/**
 * Declares no methods, unlike Blaze3D's VertexConsumer, which takes vertex data.
 */
public interface VertexConsumer {
}
