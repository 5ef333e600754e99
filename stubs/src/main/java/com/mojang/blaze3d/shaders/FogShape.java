// Stand-in for Blaze3D's FogShape: the two fog shapes a fog event can choose.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
