/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.ui.helpers;

import gov.nasa.worldwind.geom.Vec4;

public class LocationHelper {

    /** The point at the centre of the host's view; this stand-in's view looks at the origin. */
    public static Vec4 getCenterPositionAsVector() {
        return Vec4.ZERO;
    }
}
