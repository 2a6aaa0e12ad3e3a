/*
 * Holds the Java-side state of one layer of a native model (offset, rotation, override colour and
 * visibility) and sends it to the native renderer through Update. Callers change the public fields
 * first and then call Update, since nothing reaches the renderer before that.
 */
package com.belteza.model;

import com.sun.jna.Pointer;
import com.belteza.model.obj.NativeRenderer;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

public class ModelLayer {
	public final int index;
	public final String name;

	// State tracked on the Java side
	public Vec4 relativePosition = Vec4.ZERO;
	public Quaternion relativeRotation = Quaternion.IDENTITY;
	public final float[] overrideColor = { 1.0f, 1.0f, 1.0f, 1.0f };
	public boolean useOverride = false;
	public boolean visible = true;

	public final Pointer modelPointer;
	public final ModelObject parentObject;
	public final Vec4 centre;

	public ModelLayer(int index, String name, Vec4 centre, Pointer modelPointer, ModelObject parentObject) {
		this.index = index;
		this.name = name;
		this.modelPointer = modelPointer;
		this.parentObject = parentObject;
		this.centre = centre;
	}

	public void Update() {
		double[] dmatrix = new double[16];
		float[] fmatrix = new float[16];

		// Translation times rotation, so points are rotated first and then shifted by
		// relativePosition; with the default zero offset and identity rotation this is the
		// identity matrix.
		Matrix localMatrix = Matrix.fromTranslation(relativePosition).multiply(Matrix.fromQuaternion(relativeRotation));

		localMatrix.toArray(dmatrix, 0, false);

		for (int i = 0; i < 16; i++) {
			fmatrix[i] = (float) dmatrix[i];
		}

		// Booleans cross as 1 or 0, and the colour array is passed as it is, so any element edits
		// take effect at the next Update.
		NativeRenderer.INSTANCE.SetLayerProperties(modelPointer, index, fmatrix, visible ? 1 : 0, overrideColor,
				useOverride ? 1 : 0);
	}
}
