/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.rendering.arcball;

import com.belteza.api.data.DataObject;

/** The host's arcball; this stand-in only keeps the object it moves and rotates. */
public class Arcball {
    public static DataObject dataObject;

    public static void setDataObject(DataObject object) {
        dataObject = object;
    }
}
