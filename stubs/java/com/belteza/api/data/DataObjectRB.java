/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.data;

import java.util.ListResourceBundle;

/** The labels of the host's own properties; this stand-in shows none of them. */
public class DataObjectRB extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[0][2];
    }
}
