// Stand-in for Mojang's PoseStack (a stack of scales; it changes nothing the stand-in draws); not the real game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /**
     * Only scale factors are stacked, while the real class stacks whole pose and normal matrices.
     */
    private final Deque<float[]> scales = new ArrayDeque<>();
    private float[] scale = {1F, 1F, 1F};

    public void m_85836_() {
        scales.push(scale.clone());
    }

    public void m_85841_(float x, float y, float z) {
        scale = new float[] {scale[0] * x, scale[1] * y, scale[2] * z};
    }

    public void m_85849_() {
        scale = scales.pop();
    }
}
