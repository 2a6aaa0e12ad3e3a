package com.belteza.model;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.rendering.RenderSettings;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/** Does the host's part for the tests: Felix, the plug-in's start and stop, the import dialog. */
abstract class HostHarness {
    /**
     * This path is relative to the working directory, so the tests must run from the project root.
     */
    static final File SAMPLE = new File("example/sample.obj");

    Felix felix;
    BundleContext context;
    Activator activator;
    DataObjectHandlerInterface handler;

    @BeforeEach
    void startHost() throws Exception {
        // These lists are static and outlive a test. Clearing them keeps the render layers and
        // mouse listeners of an earlier test's plug-in out of this one.
        RenderSettings.renderLayers.clear();
        RenderSettings.mouseListeners.clear();
        felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start();
        context = felix.getBundleContext();
        activator = new Activator();
        activator.start(context);
        // This is the handler that Activator.start registered.
        handler = context.getService(context.getServiceReference(DataObjectHandlerInterface.class));
    }

    @AfterEach
    void stopHost() throws Exception {
        activator.stop(context);
        felix.stop();
        // Felix stops asynchronously. Waiting, at most ten seconds, means the next test's
        // framework is not started on the same cache folder while this one is still stopping.
        felix.waitForStop(10000);
    }

    /** The models registered as DataObject services. */
    List<ModelObject> models() throws Exception {
        // The services are looked up afresh on every call, and each one is cast to ModelObject.
        return context.getServiceReferences(DataObject.class, null).stream()
                .map(reference -> (ModelObject) context.getService(reference)).collect(Collectors.toList());
    }

    /** Waits, at most ten seconds, for the loader thread to register count models. */
    List<ModelObject> awaitModels(int count) throws Exception {
        // After ten seconds this gives up without failing and returns whatever is registered, so
        // the caller's own assertion or get(0) is what fails.
        for (long end = System.currentTimeMillis() + 10000; models().size() < count
                && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        return models();
    }

    /** Imports through the host's call and waits for every file to be registered. */
    List<ModelObject> importFiles(Vec4 position, File... files) throws Exception {
        handler.importFiles(files, position);
        return awaitModels(files.length);
    }

    /** Imports the sample and draws a frame, which loads it. */
    ModelObject loadSample() throws Exception {
        // get(0) is the sample, because a fresh host registers no other model.
        ModelObject model = importFiles(Vec4.ZERO, SAMPLE).get(0);
        RenderSettings.drawFrame();
        return model;
    }

    /** A member the host keeps to itself. */
    static Object get(Object owner, String name) throws Exception {
        // Walks up the superclasses because the field may be declared in a parent. The last
        // NoSuchFieldException is rethrown when no class declares it.
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null)
                    throw e;
            }
        }
    }
}
