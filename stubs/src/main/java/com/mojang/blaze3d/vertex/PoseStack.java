// Stand-in for Minecraft 26.1: the transform a model is drawn with.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import org.joml.Matrix4f;

public class PoseStack {
    /**
     * A single matrix with no push or pop, unlike the game's stack.
     */
    private final Matrix4f pose = new Matrix4f();

    public void translate(double x, double y, double z) {
        pose.translate((float) x, (float) y, (float) z);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        pose.rotate(axis.rotationDegrees(degrees));
    }

    public Matrix4f pose() {
        return pose;
    }
}
