/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

/** An object in the host's scene: its place, rotation, files and property sheet. */
public class DataObject {
    /** The host's selection. */
    public static final List<DataObject> selectedObjects = new CopyOnWriteArrayList<>();

    protected String name = "";
    protected double diameter;
    protected double easing;
    protected String epsg = "";
    protected boolean clipSafe;
    protected final List<DBResource> resources = new ArrayList<>();
    protected final PropertySheetPanel sheet = new PropertySheetPanel();

    private Vec4 location = Vec4.ZERO;
    private Quaternion rotation = Quaternion.IDENTITY;
    private boolean enabled = true;
    private boolean notifySelectedPeers;

    public DataObject(BundleContext context, ImageIcon icon, boolean option1, boolean option2, boolean option3,
            boolean option4) {
    }

    public void setCorrectForEarth(boolean correct) {
    }

    public void setLocationAsVec4(Vec4 location) {
        this.location = location;
    }

    public Vec4 getLocationAsVec4() {
        return location;
    }

    public void setRotationQuaternion(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Quaternion getRotationQuaternion() {
        return rotation;
    }

    /** Translation * rotation. */
    public Matrix getMatrix() {
        return Matrix.fromTranslation(getLocationAsVec4()).multiply(Matrix.fromQuaternion(getRotationQuaternion()));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEpsg() {
        return epsg;
    }

    public void setEpsg(String epsg) {
        this.epsg = epsg;
    }

    /** The sheet the host shows while this object is selected. */
    public PropertySheetPanel getSheet() {
        return sheet;
    }

    /** Adds the host's own properties; this stand-in has none. */
    public void populateBeanInfo(BaseBeanInfo info) {
    }

    /** The host records undo history here; this stand-in keeps none. */
    public void historySnapshot() {
    }

    public void enableHistoryTracking(boolean track) {
    }

    /** Set by the host on the object a change starts from, so a peer does not pass it on again. */
    public void setNotifySelectedPeers(boolean notify) {
        notifySelectedPeers = notify;
    }

    public boolean getNotifySelectedPeers() {
        return notifySelectedPeers;
    }

    /** The host refreshes its views here. */
    public void firePropertyChanged() {
    }

    public DBNode toDBNode() {
        DBNode node = new DBNode();
        node.setProperty("Name", name);
        node.setProperty("Enabled", "" + enabled);
        node.setProperty("X", "" + location.x);
        node.setProperty("Y", "" + location.y);
        node.setProperty("Z", "" + location.z);
        node.setProperty("RotationX", "" + rotation.x);
        node.setProperty("RotationY", "" + rotation.y);
        node.setProperty("RotationZ", "" + rotation.z);
        node.setProperty("RotationW", "" + rotation.w);
        node.setProperty("Resources",
                resources.stream().map(DBResource::getPathString).collect(Collectors.joining(File.pathSeparator)));
        return node;
    }

    public void fromDBNode(DBNode node) {
        name = node.getProperty("Name");
        setEnabled(Boolean.parseBoolean(node.getProperty("Enabled")));
        setLocationAsVec4(new Vec4(Double.parseDouble(node.getProperty("X")), Double.parseDouble(node.getProperty("Y")),
                Double.parseDouble(node.getProperty("Z"))));
        setRotationQuaternion(new Quaternion(Double.parseDouble(node.getProperty("RotationX")),
                Double.parseDouble(node.getProperty("RotationY")), Double.parseDouble(node.getProperty("RotationZ")),
                Double.parseDouble(node.getProperty("RotationW"))));
        resources.clear();
        for (String path : node.getProperty("Resources").split(File.pathSeparator))
            if (!path.isEmpty())
                resources.add(new DBResource(new File(path).toURI()));
    }

    public void close() {
    }

    /** Pushes the modelview matrix, which the object pops once drawn. */
    public void preRender(GL2 gl) {
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
    }

    public void postRender(GL2 gl) {
    }
}
