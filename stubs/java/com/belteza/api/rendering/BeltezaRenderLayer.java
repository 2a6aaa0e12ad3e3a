/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

/** A layer the host's view draws every frame. */
public abstract class BeltezaRenderLayer {

    public BeltezaRenderLayer(int order, boolean option1, boolean option2) {
    }

    public abstract void render(GL2 gl, Vec4 eye, boolean picking);
}
