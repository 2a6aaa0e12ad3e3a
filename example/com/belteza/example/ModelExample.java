/*
 * Runs the model plug-in without its host. It starts an embedded Felix framework and the plug-in's
 * Activator, passes the command-line files to the registered handler service, and waits until that
 * many DataObject services exist. It then draws one frame so the models load, and prints each
 * model's name, diameter, layer names, triangle count and saved node. Each model's property sheet
 * becomes a tab. Without --ui it stops and exits at once; with it the tabs are shown, and closing
 * the window does the same shutdown.
 */
package com.belteza.example;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.model.Activator;
import com.belteza.model.ModelObject;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

/**
 * Does the host's part: starts the plug-in in Felix, imports the .obj files named on the command
 * line, draws a frame and prints what each model loaded; with --ui it shows their property sheets.
 */
public class ModelExample {

    public static void main(String[] args) throws Exception {
        boolean ui = Arrays.asList(args).contains("--ui");
        // Every argument except --ui becomes a file, wherever the flag stands: "a.obj --ui b.obj"
        // gives ui true and the files a.obj and b.obj.
        File[] files = Arrays.stream(args).filter(arg -> !arg.equals("--ui")).map(File::new).toArray(File[]::new);

        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start();
        BundleContext context = felix.getBundleContext();
        Activator activator = new Activator();
        // The Activator is started by hand rather than installed as a bundle, so its services are
        // registered through the system bundle's context.
        activator.start(context);

        context.getService(context.getServiceReference(DataObjectHandlerInterface.class)).importFiles(files, Vec4.ZERO);
        Collection<ServiceReference<DataObject>> references;
        // Polls every 50 ms with no time limit. The count covers every DataObject service, and the
        // last collection fetched here is the one iterated below.
        while ((references = context.getServiceReferences(DataObject.class, null)).size() < files.length)
            Thread.sleep(50);
        RenderSettings.drawFrame();

        JTabbedPane sheets = new JTabbedPane();
        for (ServiceReference<DataObject> reference : references) {
            // The cast assumes every registered DataObject is a ModelObject.
            ModelObject model = (ModelObject) context.getService(reference);
            DBNode node = model.toDBNode();
            String name = node.getProperty("Name");
            System.out.println(name + ": diameter " + model.getDiameter() + ", layers "
                    + model.getModelLayers().stream().map(layer -> layer.name).toList() + ", triangles "
                    + model.getTriangleCount());
            System.out.println("  saved as " + node);
            sheets.addTab(name, model.getSheet());
        }

        if (!ui) {
            activator.stop(context);
            felix.stop();
            System.exit(0);
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("3D Model properties");
            frame.add(sheets);
            frame.setSize(400, 400);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    try {
                        activator.stop(context);
                        felix.stop();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Exits even when stopping threw, after printing the trace.
                    System.exit(0);
                }
            });
            frame.setVisible(true);
        });
    }
}
