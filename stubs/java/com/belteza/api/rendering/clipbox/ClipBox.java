/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.rendering.clipbox;

import gov.nasa.worldwind.geom.Vec4;

/** An axis-aligned clip box; what lies inside all six planes is kept. */
public class ClipBox {
    private final double[] corners;

    public ClipBox(Vec4 min, Vec4 max) {
        corners = new double[] { min.x, min.y, min.z, max.x, max.y, max.z };
    }

    /** Six planes, min then max face on x, y and z: each an inward normal, then a point on it. */
    public double[] setupParameters() {
        double[] parameters = new double[36];
        for (int plane = 0; plane < 6; plane++) {
            int side = plane % 2;
            parameters[plane * 6 + plane / 2] = side == 0 ? 1 : -1;
            System.arraycopy(corners, side * 3, parameters, plane * 6 + 3, 3);
        }
        return parameters;
    }
}
