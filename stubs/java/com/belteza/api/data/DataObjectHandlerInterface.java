/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenuItem;

/** The service through which the host hands a plug-in its files, saved nodes and selection. */
public interface DataObjectHandlerInterface {

    void importFiles(File[] files, Vec4 position);

    void createObjectWithProperties(File[] files, Vec4 selectedPosition, Object properties);

    DataObject createObjectDBNode(DBNode xml);

    boolean supports(DataObject object);

    void unload(DataObject object);

    JMenuItem[] getContextualItems(ArrayList<DataObject> items);
}
