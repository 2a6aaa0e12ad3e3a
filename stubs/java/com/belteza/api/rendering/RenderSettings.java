/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.rendering;

import com.belteza.api.data.DataObject;
import com.belteza.api.rendering.clipbox.ClipBox;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.MouseListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's view: its camera, light, clip box, render layers and the listeners of its clicks. */
public class RenderSettings {
    public static class Camera {
        public Vec4 eye = new Vec4(0, 0, 1), center = Vec4.ZERO;
    }

    public static final Camera lightCamera = new Camera();
    public static ClipBox activeClipbox;
    /** x, y, width and height of the view in pixels. */
    public static final int[] viewport = { 0, 0, 640, 480 };
    /** Column-major 4x4 matrices. */
    public static double[] modelViewMatrix = Matrix.IDENTITY.toArray(new double[16], 0, false);
    public static double[] projectionMatrix = Matrix.IDENTITY.toArray(new double[16], 0, false);
    public static final List<BeltezaRenderLayer> renderLayers = new CopyOnWriteArrayList<>();
    public static final List<MouseListener> mouseListeners = new CopyOnWriteArrayList<>();
    private static GLAutoDrawable drawable;

    /** Whether the object is in view; this stand-in draws everything. */
    public static boolean isVisible(DataObject object) {
        return true;
    }

    public static double[] getModelViewMatrix(boolean relative) {
        return modelViewMatrix;
    }

    public static double[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void addRenderLayer(BeltezaRenderLayer layer) {
        renderLayers.add(layer);
    }

    public static boolean getSnap() {
        return false;
    }

    public static void addMouseListener(MouseListener listener) {
        mouseListeners.add(listener);
    }

    public static void removeMouseListener(MouseListener listener) {
        mouseListeners.remove(listener);
    }

    public static int getSuperSample() {
        return 1;
    }

    /** Draws the render layers once in an offscreen drawable, as the host's view does each frame. */
    public static synchronized GLAutoDrawable drawFrame() {
        if (drawable == null) {
            GLProfile profile = GLProfile.getMaxFixedFunc(true);
            drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null,
                    new GLCapabilities(profile), null, viewport[2], viewport[3]);
            drawable.addGLEventListener(new GLEventListener() {
                public void display(GLAutoDrawable glDrawable) {
                    Vec4 eye = Vec4.UNIT_W.transformBy4(Matrix.fromArray(modelViewMatrix, 0, false).getInverse());
                    for (BeltezaRenderLayer layer : renderLayers)
                        layer.render(glDrawable.getGL().getGL2(), eye, false);
                }

                public void init(GLAutoDrawable glDrawable) {
                }

                public void dispose(GLAutoDrawable glDrawable) {
                }

                public void reshape(GLAutoDrawable glDrawable, int x, int y, int width, int height) {
                }
            });
        }
        drawable.display();
        return drawable;
    }
}
