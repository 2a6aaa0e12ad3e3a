/*
 * Bundle lifecycle hook: start builds and opens a ModelTool from the context, and stop closes it
 * only if start created one.
 */
package com.belteza.model;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String LANGUAGE_FILE_NAME = "Model";
	private ModelTool modelTool;

	@Override
	public void start(BundleContext context) throws Exception {
		modelTool = new ModelTool(context);
		modelTool.open();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (modelTool != null) {
			modelTool.close();
		}
	}

}
