/*
 * Loads Wavefront .obj files into ModelObject data objects and draws them through a dedicated
 * render layer. Each load request runs on a new thread. Each file becomes a ModelObject, stored in
 * the inherited objects map together with its OSGi service registration, and the loading state is
 * raised around the batch. Saved nodes are restored through createObjectDBNode. The inner layer
 * reads the same map each frame: on its first render it sets up the native GL loader and shader
 * program, then draws every enabled model with the projection matrix uploaded.
 */
package com.belteza.model;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL4;
import com.belteza.api.Language;
import com.belteza.api.coordinates.CoordinateConvertor;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.ui.OpenFileFilter;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.model.obj.NativeRenderer;
import com.belteza.model.obj.ShaderLoader;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.osgi.framework.BundleContext;

public class ModelTool extends DataObjectHandler {
	@Override public boolean isWorldWindOnly() {return false;}
	
	/**
	 * Render layer that owns the one shader program shared by all models; shaderID stays 0 until
	 * the first render builds it.
	 */
	private class ModelRenderLayer extends BeltezaRenderLayer{
        boolean init = false;
        int shaderID = 0;
        public ModelRenderLayer(){
            super(2,false,true);
        }

        /**
         * Scratch buffer reused by every upload, so no array is allocated per frame. The source
         * matrix needs at least 16 entries, and transpose is false, so the values go up in the
         * order they are stored.
         */
        private final float[] floatBuffer = new float[16];
        private void uploadMatrix(GL4 gl, int shaderID, String name, double[] matrix) {
            int loc = gl.glGetUniformLocation(shaderID, name);
            // Convert double to float array for the uniform upload
            for(int i=0; i<16; i++) floatBuffer[i] = (float)matrix[i];
            gl.glUniformMatrix4fv(loc, 1, false, floatBuffer, 0);
        }
        public void render(GL2 gl, Vec4 eye,boolean picking){
            // Setup happens here rather than in the constructor because it needs a current GL
            // context. init is set even if program creation throws, so setup runs once and
            // shaderID stays 0 on failure.
            if(!init){
            	int version = NativeRenderer.INSTANCE.InitGLAD();
                System.out.println("DLL GLAD Initialized. Version: " + version);
                try {
                    shaderID = ShaderLoader.createProgram(gl.getGL4(),  "shaders/model.vert", "shaders/model.frag");
                    System.out.println("Shader complete : " + shaderID);
                } catch (Exception e) {e.printStackTrace();}
                init = true;
            }
            // Client and server attributes are saved before the program switch and restored at the
            // end, so state changed while drawing models does not carry into other layers.
            gl.glPushClientAttrib((int) GL2.GL_CLIENT_ALL_ATTRIB_BITS);
            gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
            gl.glUseProgram(shaderID);

            // The projection is uploaded once per frame; each model then gets the shader ID, eye
            // and picking flag and sets its own remaining uniforms.
            uploadMatrix(gl.getGL4(), shaderID, "projection", RenderSettings.getProjectionMatrix());

            for(DataObject dob : objects.keySet()){
                if(dob.isEnabled())((ModelObject)dob).render(gl, shaderID, eye,picking);
            }
            gl.glUseProgram(0);
            if(picking && RenderSettings.getSnap()){}
            gl.glPopClientAttrib();
            gl.glPopAttrib();
        }
    }
	

    private final ModelRenderLayer modelRenderLayer = new ModelRenderLayer();
	
    public ModelTool(BundleContext context) {
        super(context);
        this.requiresFile = true;
        this.name = Language.getTranslatedText("Model", "3d_model");
        this.englishName = Language.getTranslatedText("Model", "3d_model", Locale.ENGLISH);
        this.icon = new ImageIcon(ModelTool.class.getClassLoader().getResource("icons/model.png"));
        // The chooser accepts several files at once, files only, with a .obj filter. Construction
        // also adds the layer to RenderSettings and publishes the handler as a
        // DataObjectHandlerInterface service.
        fileChooser = new BeltezaFileChooser("", ModelTool.this.getClass());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.addChoosableFileFilter(new OpenFileFilter(".obj", ".obj (Wavefront)"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        RenderSettings.addRenderLayer(modelRenderLayer);
        context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
    }

    /**
     * Places every model at Vec4.ZERO; selectedPosition and properties are not read. The work runs
     * on its own thread, so objects reach the map after this method returns.
     */
    public void createObjectWithProperties(final File[] files, final Vec4 selectedPosition, final Object properties){
        new Thread(new Runnable() {
            public void run(){
            	setLoading(true);
                for (File file : files) {
                    try {
                        ModelObject object = new ModelObject(context, file, Vec4.ZERO);
                        objects.put(object, context.registerService(DataObject.class.getName(), object, null));
                        object.enableHistoryTracking(true);
                    } catch (Exception e1) {
                        LogHelper.logError(getClass(), e1.getStackTrace());
                    }
                }
                setLoading(false);
            }
        }).start();
    }

    /**
     * Places models at selectedPosition and scales them by the distance multiplier, which is read
     * once for the whole batch.
     */
    protected void loadData(final File[] files, final Vec4 selectedPosition) {
        new Thread(new Runnable() {
            public void run() {
            	setLoading(true);
                double distance = CoordinateConvertor.getDistanceMultiplier();

                for (File file : files) {
                    try {
                        ModelObject object = new ModelObject(context, file, selectedPosition);
                        object.setScale(distance);
                        object.setEpsg(object.getEpsg());
                        objects.put(object, context.registerService(DataObject.class.getName(), object, null));
                        object.enableHistoryTracking(true);
                    } catch (Exception e1) {
                        LogHelper.logError(getClass(), e1.getStackTrace());
                    }
                }
                setLoading(false);
            }
        }).start();
    }

    /**
     * Objects of other types are ignored instead of being passed to the base unload.
     */
    @Override
    public void unload(DataObject e){
        if (supports(e))
            super.unload(e);
    }

    public boolean supports(DataObject e) {
        return e instanceof ModelObject;
    }

    public DataObject createObjectDBNode(DBNode xml) {
        // The match uses contains, so any tag ID that includes the model tag qualifies. The object
        // is built without a file at the view center and then filled from the node; other nodes
        // yield null.
        if (xml.getTagID().contains(ModelObject.getXMLTag())) {
            DataObject obj = new ModelObject(context, null, LocationHelper.getCenterPositionAsVector());
            obj.fromDBNode(xml);
            objects.put(obj, context.registerService(DataObject.class.getName(), obj, null));
            obj.enableHistoryTracking(true);
            return obj;
        }
        return null;
    }

    @Override
    public JMenuItem[] getContextualItems(ArrayList<DataObject> items) {
        for (DataObject object : items) {
            if (!(object instanceof ModelObject))
                return super.getContextualItems(items);
        }
        return super.getContextualItems(items);
    }
	
    private double distance = Double.MAX_VALUE;
    private Vec4 closestModelPoint = null;
	
}
