/*
 * Shows a 3D model file in the scene through a native renderer and saves and restores its
 * settings. The constructor records the file as the first resource. The native model is only
 * created and loaded on the first render call, which then sets the diameter and origin, swaps the
 * resources for the files the model refers to, and builds one ModelLayer per native layer.
 * toDBNode and fromDBNode write and read state as string properties, with one colon-joined entry
 * per layer; entries read before loading wait in restoreNode. animate blends two saved nodes, and
 * the scale, wireframe and lighting setters snapshot history, copy the value to the other selected
 * models and fire a change.
 */
package com.belteza.model;

import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.demo.BeanBinder;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.belteza.api.Language;
import com.belteza.api.BeltezaUtils;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.clipbox.ClipBox;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.model.obj.NativeRenderer;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.osgi.framework.BundleContext;

public class ModelObject extends DataObject
{
    /**
     * Multiplies the model in render, getDiameter and getOriginAsVec4; for example radius 5 at
     * scale 2 gives a diameter of 20.
     */
    private double scale = 1;
    private String upAxis = "Z";
    /**
     * Separates the twelve fields of each saved layer string; as a split regex ":" matches only
     * itself.
     */
    private final static String delimiter = ":";

    private boolean wireframe = false;
    private boolean lighting = true;

    /**
     * Location taken right after a successful load; stays null before that, so getOriginAsVec4
     * returns zero.
     */
    private Vec4 origin = null;

    /**
     * Lets configureFromResource run its body once per object.
     */
    private boolean initialisedModel = false;

    private Pointer modelPointer;
    /**
     * -1 means LoadModel has not been called yet; any other result, success or not, stops later
     * load attempts, and close then deletes the native model.
     */
    private int modelID = -1;

    private File modelFile;
    /**
     * True for objects made from a file, so loading moves the object to the model's centre; false
     * when restored, so the saved location is kept.
     */
    private boolean setPosition = false;

    /**
     * Scratch space shared by every instance's render call: the matrix goes into this double
     * array, then into a direct float buffer in native byte order that the native renderer can
     * read.
     */
    private static final double[] position = new double[16];
    private final static FloatBuffer matrixBuffer = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    /**
     * Refilled on each successful load, one layer per native layer, with index i matching the
     * native layer number.
     */
    private final List<ModelLayer> modelLayers=new ArrayList<ModelLayer>();

    public void setModelLayers(List<ModelLayer> layers){
    }

    public List<ModelLayer> getModelLayers(){
        return modelLayers;
    }

    /**
     * If the file is null or absent, no resource is added and configureFromResource is skipped, so
     * modelFile stays null and render never loads anything.
     */
    public ModelObject(BundleContext context, File modelFile, Vec4 position) {
        super(context, new ImageIcon(ModelObject.class.getClassLoader().getResource("icons/model.png")), true, true, true, true);

        setCorrectForEarth(true);

        setLocationAsVec4(position);

        if (modelFile != null && modelFile.exists()) {
            resources.add(new DBResource(modelFile.toURI()));
            configureFromResource(true);
        }

        // Binds this object to the property sheet using the bean info below, so edits in the sheet
        // call the setters here.
        new BeanBinder(this, sheet, new ModelObjectBeanInfo());
    }

    /**
     * percentage runs from the from node (0) to the to node (1) and is eased first when easing is
     * positive. Numbers blend linearly, so X going from 0 to 10 at 0.25 gives 2.5, while flags
     * change from the from value to the to value once percentage passes 0.5.
     */
    public void animate(DBNode from, DBNode to, double percentage) {
        if (easing > 0)
            percentage = BeltezaUtils.SigmoidEase(percentage, easing);

        // Read now but only applied at the end, and only past the halfway point.
        boolean toEnabled = Boolean.valueOf(to.getProperty("Enabled"));

        // Location is blended only when the from node holds an X value.
        if (!from.getProperty("X").isEmpty()) {
            double x = Double.parseDouble(from.getProperty("X")), y = Double.parseDouble(from.getProperty("Y")), z = Double.parseDouble(from.getProperty("Z"));
            double x2 = Double.parseDouble(to.getProperty("X")), y2 = Double.parseDouble(to.getProperty("Y")), z2 = Double.parseDouble(to.getProperty("Z"));
            x += (x2 - x) * percentage;
            y += (y2 - y) * percentage;
            z += (z2 - z) * percentage;
            setLocationAsVec4(new Vec4(x, y, z));
        }

        if (!from.getProperty("RotationX").isEmpty()) {
            Quaternion fQ = new Quaternion(Double.parseDouble(from.getProperty("RotationX")),
                                           Double.parseDouble(from.getProperty("RotationY")),
                                           Double.parseDouble(from.getProperty("RotationZ")),
                                           Double.parseDouble(from.getProperty("RotationW")));

            Quaternion tQ = new Quaternion(Double.parseDouble(to.getProperty("RotationX")),
                                           Double.parseDouble(to.getProperty("RotationY")),
                                           Double.parseDouble(to.getProperty("RotationZ")),
                                           Double.parseDouble(to.getProperty("RotationW")));
            // Blends rotation along the sphere, so the intermediate quaternion stays a rotation.
            setRotationQuaternion(Quaternion.slerp(percentage, fQ, tQ));

            // Layers are blended only inside the rotation branch and only when the saved layer
            // count equals the loaded one; otherwise layers keep their current settings.
            if (to.getProperty("LayerCount") != null){
                int layerCount=Integer.parseInt(to.getProperty("LayerCount"));
                if (layerCount==modelLayers.size()){
                    for (ModelLayer layer:modelLayers) {
                        final String fromLayerString=from.getProperty("Layer_"+layer.index);
                        final String toLayerString=to.getProperty("Layer_"+layer.index);

                        final String [] fromResults=fromLayerString.split(ModelObject.delimiter);
                        final String [] toResults=toLayerString.split(ModelObject.delimiter);

                        // Fields 0 to 2 are the colour, 3 to 5 the position, 6 to 9 the rotation,
                        // 10 useOverride and 11 visible, the same layout toDBNode writes.
                        float fr = Float.parseFloat(fromResults[0]), tr = Float.parseFloat(toResults[0]);
                        float fg = Float.parseFloat(fromResults[1]), tg = Float.parseFloat(toResults[1]);
                        float fb = Float.parseFloat(fromResults[2]), tb = Float.parseFloat(toResults[2]);

                        fr+=(tr-fr)*percentage;
                        fg+=(tg-fg)*percentage;
                        fb+=(tb-fb)*percentage;

                        layer.overrideColor[0]=fr;
                        layer.overrideColor[1]=fg;
                        layer.overrideColor[2]=fb;

                        double fx = Double.parseDouble(fromResults[3]),fy = Double.parseDouble(fromResults[4]),fz = Double.parseDouble(fromResults[5]);
                        double tx = Double.parseDouble(toResults[3]),ty = Double.parseDouble(toResults[4]),tz = Double.parseDouble(toResults[5]);

                        fx+=(tx-fx)*percentage;
                        fy+=(ty-fy)*percentage;
                        fz+=(tz-fz)*percentage;

                        layer.relativePosition=new Vec4(fx,fy,fz);

                        fx = Double.parseDouble(fromResults[6]);
                        fy = Double.parseDouble(fromResults[7]);
                        fz = Double.parseDouble(fromResults[8]);
                        final double fw = Double.parseDouble(fromResults[9]);

                        tx = Double.parseDouble(toResults[6]);
                        ty = Double.parseDouble(toResults[7]);
                        tz = Double.parseDouble(toResults[8]);
                        final double tw = Double.parseDouble(toResults[9]);

                        // Unlike the object rotation, each layer's rotation component is blended
                        // linearly; for example w going from 1 to 0 at 0.5 gives 0.5.
                        fx+=(tx-fx)*percentage;
                        fy+=(ty-fy)*percentage;
                        fz+=(tz-fz)*percentage;
                        final double aw = fw+(tw-fw)*percentage;

                        layer.relativeRotation=new Quaternion(fx,fy,fz,aw);
                        layer.useOverride= percentage>0.5d ?Boolean.parseBoolean(toResults[10]) : Boolean.parseBoolean(fromResults[10]);
                        layer.visible= percentage>0.5d ?Boolean.parseBoolean(toResults[11]) : Boolean.parseBoolean(fromResults[11]);
                        // Called after all fields of the layer are set.
                        layer.Update();
                    }
                }
            }
        }
        if (percentage > 0.5)
            setEnabled(toEnabled);
    }

    /**
     * Non-static so it can call the enclosing object's populateBeanInfo, which adds the base
     * properties before the model ones; modelLayers gets its own editor and a table renderer.
     */
    public class ModelObjectBeanInfo extends BaseBeanInfo {
        public ModelObjectBeanInfo() {
            super(ModelObject.class);
            ModelObject.this.populateBeanInfo(this);
            addProperty("scale").setCategory(Language.getTranslatedText("Model", "advanced"));
            addProperty("wireframe").setCategory(Language.getTranslatedText("Model", "advanced"));
            addProperty("lighting").setCategory(Language.getTranslatedText("Model", "advanced"));

            final ExtendedPropertyDescriptor epd = addProperty("modelLayers");
            epd.setCategory(Language.getTranslatedText("Model", "advanced"));
            epd.setPropertyEditorClass(ModelLayerEditor.class);
            epd.setPropertyTableRendererClass(ModelLayerRenderer.class);

        }
    }

    @Override
    public void setLocationAsVec4(Vec4 location) {
        super.setLocationAsVec4(location);
    }

    /**
     * Tag name that toDBNode gives the saved node.
     */
    public static String getXMLTag() {
        return "3D Model";
    }

    public boolean getLighting() {
        return lighting;
    }

    /**
     * The snapshot is taken before the change so the prior value can be restored; every other
     * selected ModelObject then receives the same value.
     */
    public void setLighting(boolean light) {
        historySnapshot();
        lighting = light;
        if (getNotifySelectedPeers()) {
            for (DataObject object : selectedObjects)
                if (!object.equals(this))
                    if (object instanceof ModelObject)
                        ((ModelObject) object).setLighting(light);
        }
        firePropertyChanged();
    }


    /**
     * Needs at least one resource, since the first one becomes modelFile. It does not load the
     * model; the forced redraw leads to a render, which loads it. With setPosition true the object
     * is named after the file.
     */
    public void configureFromResource(boolean setPosition) {
        if (!initialisedModel) {
            this.setPosition = setPosition;

            modelFile = resources.get(0).getFile();
            for (DBResource resource : resources) {
                resource.getFile();
            }

            if (setPosition)
                name = modelFile.getName();
            // Loading checks modelID rather than this flag, so a later render still loads the
            // model.
            initialisedModel = true;

            LayoutHelper.forceRedraw();

        }
    }

    public double getDiameter() {
        return diameter * scale;
    }

    /**
     * Each layer becomes a property such as Layer_0 =
     * 1.0:0.5:0.0:0.0:0.0:0.0:0.0:0.0:0.0:1.0:true:true.
     */
    public DBNode toDBNode() {
        DBNode node = super.toDBNode();

        node.setTagID(getXMLTag());

        node.setProperty("Scale", "" + scale);
        node.setProperty("Axis", upAxis);
        node.setProperty("Wireframe", "" + wireframe);
        node.setProperty("Lighting", "" + lighting);
        node.setProperty("EPSG", "" + epsg);


        // each layer: colour r:g:b, position x:y:z, rotation x:y:z:w, useOverride, visible
        node.setProperty("LayerCount",""+modelLayers.size());
        for (ModelLayer layer:modelLayers){
            node.setProperty("Layer_"+layer.index
                    ,layer.overrideColor[0]+delimiter+layer.overrideColor[1]+delimiter+layer.overrideColor[2]+delimiter+layer.relativePosition.x+delimiter+layer.relativePosition.y+delimiter+layer.relativePosition.z+delimiter+layer.relativeRotation.x+delimiter+layer.relativeRotation.y+delimiter+layer.relativeRotation.z+delimiter+layer.relativeRotation.w+delimiter+layer.useOverride+delimiter+layer.visible);

        }
        return node;
    }

    /**
     * Holds a restored node whose layer entries wait for the model to load; while set, render runs
     * even for objects that are not visible, so the load, and with it the restore, happens.
     */
    private DBNode restoreNode=null;


    /**
     * EPSG is optional and keeps its current value when the node lacks it.
     */
    public void fromDBNode(DBNode node) {
        super.fromDBNode(node);

        upAxis = node.getProperty("Axis");
        wireframe = Boolean.parseBoolean(node.getProperty("Wireframe"));
        lighting = Boolean.parseBoolean(node.getProperty("Lighting"));
        scale = Double.parseDouble(node.getProperty("Scale"));

        if (node.getProperty("EPSG") != null)
            epsg = node.getProperty("EPSG");
        // Passes false so the name and location just restored are not replaced by the file name
        // and model centre.
        configureFromResource(false);

        // Layers exist only after a load, so they are applied now if present; otherwise the node
        // is kept for the load.
        if (!modelLayers.isEmpty()){
            populateModelLayers(node);
        }
        else {
            // layers are not known until the model is loaded; apply them then
            restoreNode=node;
        }

    }

    /**
     * Does nothing when LayerCount is missing or differs from the number of loaded layers.
     */
    private void populateModelLayers(DBNode node){
        if (node.getProperty("LayerCount") != null){
            int layerCount=Integer.parseInt(node.getProperty("LayerCount"));
            if (layerCount==modelLayers.size()){
                for (ModelLayer layer:modelLayers) {
                    final String layerString=node.getProperty("Layer_"+layer.index);
                    final String [] results=layerString.split(ModelObject.delimiter);
                    layer.overrideColor[0]=Float.parseFloat(results[0]);
                    layer.overrideColor[1]=Float.parseFloat(results[1]);
                    layer.overrideColor[2]=Float.parseFloat(results[2]);

                    layer.relativePosition=new Vec4(Double.parseDouble(results[3]),Double.parseDouble(results[4]),Double.parseDouble(results[5]));
                    layer.relativeRotation= new Quaternion(Double.parseDouble(results[6]),Double.parseDouble(results[7]),Double.parseDouble(results[8]),Double.parseDouble(results[9]));
                    layer.useOverride=Boolean.parseBoolean(results[10]);
                    layer.visible=Boolean.parseBoolean(results[11]);
                    layer.Update();
                }
            }

        }
    }

    /**
     * For example an origin of (1,2,3) at scale 2 gives (2,4,6).
     */
    public Vec4 getOriginAsVec4() {
        if (origin != null)
            return origin.multiply3(scale);
        return Vec4.ZERO;
    }

    /**
     * Only a model that LoadModel was called on is deleted here.
     */
    public void close() {
        super.close();
        if (modelID != -1)
            NativeRenderer.INSTANCE.DeleteModel(modelPointer);
    }

    /**
     * The native side fills an 8192-byte buffer; Native.toString reads up to the first zero byte,
     * a blank result gives an empty list, and empty lines are dropped.
     */
    private List<String> getAllAbsolutePaths(String originalObjPath) {
        byte[] buffer = new byte[8192];
        NativeRenderer.INSTANCE.GetModelFilePaths(modelPointer, originalObjPath, buffer, buffer.length);

        // the native side writes newline-separated paths, terminated by a null byte
        String raw = Native.toString(buffer);
        if (raw.trim().isEmpty()) return new ArrayList<>();

        return Arrays.stream(raw.split("\n"))
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }

    public Pointer getModelPointer(){
        return modelPointer;
    }
    /**
     * Called from every render; after the first call it does nothing because modelID is no longer
     * -1. A result other than 1 leaves dimensions, resources and layers unset and is not retried.
     */
    private void loadAndConfigureModelFile() {
        // Loads only once, and only when there is a file; afterwards modelID is no longer -1.
        if (modelID == -1 && modelFile != null) {
            modelPointer=NativeRenderer.INSTANCE.CreateModel();

            System.out.println(modelFile.getAbsoluteFile());
            System.out.println(modelFile.getParent());

            this.modelID=NativeRenderer.INSTANCE.LoadModel(modelPointer,modelFile.getAbsolutePath(),modelFile.getParent());
            if (modelID == 1) {
                NativeRenderer.ModelDimensions.ByReference dimensions = new NativeRenderer.ModelDimensions.ByReference();
                NativeRenderer.INSTANCE.GetModelDimensions(modelPointer, dimensions);

                System.out.println("Model Radius is: "+dimensions.radius);

                if (setPosition)
                    setLocationAsVec4(new Vec4(dimensions.centerX, dimensions.centerY, dimensions.centerZ));

                // Set after the optional move, so it matches the centre for new objects and the
                // saved location for restored ones.
                origin = getLocationAsVec4();


                diameter = dimensions.radius * 2;

                // Kept before clearing, because its path is what the native side resolves the
                // referenced files from.
                DBResource modelResource=resources.get(0);

                // replace the resources with every file the loaded model refers to
                resources.clear();

                for (String s : getAllAbsolutePaths(modelResource.getPathString())) {
                    System.out.println(s);
                    File f = new File(s);
                    // Missing paths and directories are left out of the resources.
                    if (f.exists() && !f.isDirectory())
                        resources.add(new DBResource(f.toURI()));
                }

                int count= NativeRenderer.INSTANCE.GetLayerCount(modelPointer);
                modelLayers.clear();
                for (int i=0;i<count;i++) {
                    NativeRenderer.LayerInfo info=new NativeRenderer.LayerInfo();
                    NativeRenderer.INSTANCE.GetLayerInfo(modelPointer,i,info);
                    // Centre of the layer's bounding box; for example minX 0 and maxX 4 give 2.
                    Vec4 centre=new Vec4((info.minX+info.maxX)/2,(info.minY+info.maxY)/2,(info.minZ+info.maxZ)/2);
                    modelLayers.add(new ModelLayer(i,info.getName(),centre,modelPointer,this));
                }

                if (restoreNode!=null){
                    populateModelLayers(restoreNode);
                    restoreNode=null;
                }
                initialisedModel=true;
            }
        }

    }

    /**
     * Scratch arrays shared by all instances: six clip planes with three floats each, passed to
     * the shader as vec3 arrays.
     */
    private final static float[] flatNormals = new float[6 * 3];
    private final static float[] flatPoPs = new float[6 * 3];
    /**
     * preRender and postRender run on every call, while loading, state setup and drawing run only
     * for enabled objects that are visible or still waiting on restoreNode. The finally block
     * turns off fixed-function lighting states and pops the modelview matrix even if a step
     * throws.
     */
    public void render(GL2 gl, int shaderID, Vec4 eyePoint, boolean picking) {
            preRender(gl);

            if (isEnabled() && (RenderSettings.isVisible(this) || (restoreNode!=null))) {
                try {
                    loadAndConfigureModelFile();

                    gl.glDisable(GL2.GL_CULL_FACE);

                    if (wireframe) {
                        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                        gl.glLineWidth(1);
                    } else {
                        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                    }


                    gl.glUniform1i(gl.glGetUniformLocation(shaderID, "doLighting"), lighting ? 1 : 0);


                    Matrix viewMatrix = Matrix.fromArray(RenderSettings.getModelViewMatrix(false), 0, false);
                    Matrix m = getMatrix();
                    // Scale is applied first, in the model's own space, then the object matrix,
                    // then the view, so the object is scaled about its own origin.
                    m = viewMatrix.multiply(m.multiply(Matrix.fromScale(scale)));

                    if (lighting) {
                        // Points from the light camera's eye to its centre, then is turned into
                        // view space with transformBy3 (no translation) and normalised again.
                        Vec4 lightDirection = RenderSettings.lightCamera.center.subtract3(RenderSettings.lightCamera.eye).normalize3();
                        lightDirection = lightDirection.transformBy3(viewMatrix);
                        lightDirection = lightDirection.normalize3();

                        gl.glUniform3f(gl.glGetUniformLocation(shaderID, "lightDir"), (float) lightDirection.x, (float) lightDirection.y, (float) lightDirection.z);
                    }

                    // Clipping is used only when an active clip box exists and the object is not
                    // clip-safe; otherwise the shader is told to skip it.
                    if (!clipSafe && RenderSettings.activeClipbox != null) {

                        ClipBox box = RenderSettings.activeClipbox;

                        gl.glUniform1i(gl.glGetUniformLocation(shaderID, "enableClipBox"), 1);

                            // six planes, each given as a normal followed by a point on the plane
                            double[] parameters = box.setupParameters();

                            // Each plane takes six doubles, the normal then a point; for example
                            // plane 2 reads its normal from 12 to 14 and its point from 15 to 17.
                            for (int i = 0; i < 6; i++) {
                                Vec4 normal = new Vec4(parameters[(i * 6) + 0], parameters[(i * 6) + 1], parameters[(i * 6) + 2]);
                                Vec4 poplane = new Vec4(parameters[(i * 6) + 3], parameters[(i * 6) + 4], parameters[(i * 6) + 5]);
                                Matrix mvMatrix = Matrix.fromArray(RenderSettings.getModelViewMatrix(false), 0, false);
                                // The point uses transformBy4 so the view translation applies,
                                // while the normal uses transformBy3 so only the rotation part
                                // does.
                                poplane = poplane.transformBy4(mvMatrix);
                                normal = normal.transformBy3(mvMatrix);

                                flatNormals[(i * 3) + 0] = (float) normal.x;
                                flatNormals[(i * 3) + 1] = (float) normal.y;
                                flatNormals[(i * 3) + 2] = (float) normal.z;

                                flatPoPs[(i * 3) + 0] = (float) poplane.x;
                                flatPoPs[(i * 3) + 1] = (float) poplane.y;
                                flatPoPs[(i * 3) + 2] = (float) poplane.z;
                            }

                        int normLoc = gl.glGetUniformLocation(shaderID, "clipNormals");
                        int popLoc = gl.glGetUniformLocation(shaderID, "clipPoPs");

                        gl.glUniform3fv(normLoc, 6, flatNormals, 0);
                        gl.glUniform3fv(popLoc, 6, flatPoPs, 0);
                    } else {
                        gl.glUniform1i(gl.glGetUniformLocation(shaderID, "enableClipBox"), 0);
                    }

                    // Written in column-major order (rowMajor false), the layout OpenGL-style code
                    // expects.
                    m.toArray(position, 0, false);
                    // clear resets the buffer position before the 16 puts, and rewind sets it back
                    // to 0 so the native call reads from the start.
                    matrixBuffer.clear();
                    for (int i = 0; i < 16; i++)
                        matrixBuffer.put((float) position[i]);
                    matrixBuffer.rewind();
                    NativeRenderer.INSTANCE.RenderModel(modelPointer, shaderID, matrixBuffer, 1);

                } finally {
                    gl.glDisable(GL2.GL_NORMALIZE);
                    gl.glDisable(GL2.GL_COLOR_MATERIAL);
                    gl.glDisable(GL2.GL_LIGHTING);

                    gl.glMatrixMode(GL2.GL_MODELVIEW);
                    gl.glPopMatrix();

                }
            }
            postRender(gl);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        historySnapshot();
        this.scale = scale;
        if (getNotifySelectedPeers()) {
            for (DataObject object : selectedObjects)
                if (!object.equals(this))
                    if (object instanceof ModelObject)
                        ((ModelObject) object).setScale(scale);
        }
        firePropertyChanged();
    }

    public boolean getWireframe() {
        return wireframe;
    }

    public void setWireframe(boolean wireframe) {
        historySnapshot();
        this.wireframe = wireframe;
        if (getNotifySelectedPeers()) {
            for (DataObject object : selectedObjects)
                if (!object.equals(this))
                    if (object instanceof ModelObject)
                        ((ModelObject) object).setWireframe(wireframe);
        }
        firePropertyChanged();
    }

    /**
     * Shows the text Edit in the layer property cell, using the table's selection colours when the
     * row is selected.
     */
    public static class ModelLayerRenderer extends JLabel implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            setText("Edit");
            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            }
            else
            {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            return this;
        }
    }



    /**
     * Asks the native model directly, so it relies on modelPointer having been created by an
     * earlier render.
     */
    public int getTriangleCount() {
        return NativeRenderer.INSTANCE.GetTriangleCount(modelPointer);
    }

    /**
     * The caller supplies and sizes the array; nothing is written when the count is zero or less.
     */
    public void getTriangles(double[] vertex) {
        final int triangleCount = getTriangleCount();
        if (triangleCount > 0)
            NativeRenderer.INSTANCE.GetTriangleVertices(modelPointer, vertex);
    }
}
