/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.ui.helpers;

public class LayoutHelper {

    /** The host repaints its windows and view here; this stand-in has none. */
    public static void forceRedraw() {
    }
}
