/*
 * Declares the JNA binding to the native OBJRenderer library, which is loaded once into INSTANCE.
 * CreateModel returns an opaque handle that the load, render, query and pick calls take first, and
 * DeleteModel releases it. The nested Structure classes mirror native structs in getFieldOrder
 * order, and out-parameters are filled in place.
 */
package com.belteza.model.obj;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

public interface NativeRenderer extends Library {
    NativeRenderer INSTANCE = Native.loadLibrary("lib/obj/OBJRenderer", NativeRenderer.class);
    
    
	int GetLayerCount(Pointer modelPtr);
	void GetLayerInfo(Pointer modelPtr, int index, LayerInfo out);
    int PickLayer(Pointer modelPtr, float[] rayOrigin, float[] rayDir, float[] modelViewMatrix);
    
    
    /**
     * Called by the model render layer on its first frame, while a GL context is current.
     */
    int InitGLAD();

    Pointer CreateModel();
    void DeleteModel(Pointer handle);

    int LoadModel(Pointer handle, String filePath, String textureDir);
    

    void GetModelDimensions(Pointer handle, ModelDimensions.ByReference out);
    /**
     * isPickingMode is passed as a C-style int, meaning nonzero is true; the same holds for visible
     * and useOverride in SetLayerProperties.
     */
    void RenderModel(Pointer handle, int shaderID, FloatBuffer viewMatrix, int isPickingMode);
    /**
     * The caller allocates outBuffer and passes its length as bufferSize.
     */
    void GetModelFilePaths(Pointer handle, String objPath, byte[] outBuffer, int bufferSize);
    void SetLayerProperties(Pointer handle, int layerIndex, float[] matrix, int visible, float[] overrideColor, int useOverride);
	
    VertexResult GetClosestVertex(Pointer modelPtr, float[] rayOrigin, float[] rayDir, float snapRadius);
	
    int GetTriangleCount(Pointer modelPtr);
    void GetTriangleVertices(Pointer modelPtr, double[] outData);
    
    

    public static class VertexResult extends Structure {
        public float x, y, z;
        /**
         * Fixed 256-byte buffer; getLayerName decodes it with Native.toString, stopping at the
         * first zero byte.
         */
        public byte[] layerName = new byte[256];  // Maps to a native char[256]
        public int success;

        @Override
        protected List getFieldOrder() {
            return Arrays.asList("x", "y", "z", "layerName", "success");
        }

        // Helper to read the C string into a Java String
        public String getLayerName() {
            return Native.toString(layerName);
        }
    }


    public static class ModelDimensions extends Structure {
        public static class ByReference extends ModelDimensions implements Structure.ByReference {}

        public double centerX, centerY, centerZ;
        public float radius;
        public float sizeX, sizeY, sizeZ;

        /**
         * ALIGN_NONE lays fields out without padding, so the native struct must use the same
         * packed layout.
         */
        public ModelDimensions() {
            super(Structure.ALIGN_NONE); 
        }

        @Override
        protected List getFieldOrder() {
            return Arrays.asList("centerX", "centerY", "centerZ", "radius", "sizeX", "sizeY", "sizeZ");
        }
    }
    
    public static class LayerInfo extends Structure {
        public byte[] name = new byte[256];
        public int vertexCount;
        public int textureID;
        public float minX, minY, minZ;
        public float maxX, maxY, maxZ;

        public LayerInfo() { super(Structure.ALIGN_NONE); }

        @Override
        protected java.util.List<String> getFieldOrder() {
            return java.util.Arrays.asList("name", "vertexCount", "textureID", "minX", "minY", "minZ", "maxX", "maxY", "maxZ");
        }
        
        public String getName() {
            return Native.toString(name);
        }
    }
}
