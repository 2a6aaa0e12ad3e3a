/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.data;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** Base of the plug-ins' handlers: keeps each loaded object with its service registration. */
public abstract class DataObjectHandler implements DataObjectHandlerInterface {
    protected final BundleContext context;
    /** Filled by loader threads while the view's frames iterate it. */
    protected final Map<DataObject, ServiceRegistration<?>> objects = new ConcurrentHashMap<>();
    protected boolean requiresFile;
    protected String name;
    protected String englishName;
    protected ImageIcon icon;
    protected JFileChooser fileChooser;

    public DataObjectHandler(BundleContext context) {
        this.context = context;
    }

    public void open() {
    }

    /** Unloads every object left. */
    public void close() {
        for (DataObject object : objects.keySet())
            unload(object);
    }

    /** The host shows its progress indicator while loading is set. */
    protected void setLoading(boolean loading) {
    }

    public boolean isWorldWindOnly() {
        return true;
    }

    public void unload(DataObject object) {
        ServiceRegistration<?> registration = objects.remove(object);
        if (registration != null)
            registration.unregister();
        object.close();
    }

    public JMenuItem[] getContextualItems(ArrayList<DataObject> items) {
        return new JMenuItem[0];
    }

    /** The host's import: the files picked in its dialog and the position chosen in its view. */
    public void importFiles(File[] files, Vec4 position) {
        loadData(files, position);
    }

    protected abstract void loadData(File[] files, Vec4 position);
}
