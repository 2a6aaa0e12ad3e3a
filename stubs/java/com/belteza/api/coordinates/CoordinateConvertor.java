/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.coordinates;

public class CoordinateConvertor {

    /** Scene units per model unit, as the host's coordinate system sets it. */
    public static double distanceMultiplier = 1;

    public static double getDistanceMultiplier() {
        return distanceMultiplier;
    }
}
