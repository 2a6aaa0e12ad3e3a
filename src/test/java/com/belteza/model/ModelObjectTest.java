package com.belteza.model;

import static org.junit.jupiter.api.Assertions.*;

import com.belteza.api.BeltezaUtils;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.clipbox.ClipBox;
import com.belteza.model.ModelObject.ModelLayerRenderer;
import com.jogamp.opengl.GL4;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ModelObjectTest extends HostHarness {

    @Test
    void firstFrameBuildsTheShaderAndLoadsTheModelFromItsFile() throws Exception {
        // A clip box is set before the first frame, so enableClipBox is expected to be 1.
        RenderSettings.activeClipbox = new ClipBox(new Vec4(-1, -1, -1), new Vec4(1, 1, 1));
        ModelObject model = importFiles(new Vec4(5, 6, 7), SAMPLE).get(0);
        model.setLighting(false);
        int[] state = new int[3];
        // Runs on the GL thread with the context current, and waits for the result.
        RenderSettings.drawFrame().invoke(true, drawable -> {
            GL4 gl = drawable.getGL().getGL4();
            try {
                // Both fields are private, so they are read through get.
                int program = (int) get(get(handler, "modelRenderLayer"), "shaderID");
                gl.glGetProgramiv(program, GL4.GL_LINK_STATUS, state, 0);
                gl.glGetUniformiv(program, gl.glGetUniformLocation(program, "doLighting"), state, 1);
                gl.glGetUniformiv(program, gl.glGetUniformLocation(program, "enableClipBox"), state, 2);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return true;
        });
        // The expected values are linked, lighting off and clip box on.
        assertArrayEquals(new int[] { GL4.GL_TRUE, 0, 1 }, state);

        // Once loaded, the location is the centre of the sample's bounds, not the import position.
        // The bounds are x 0..3, y 0..1, z 0..1, giving a centre of (1.5, 0.5, 0.5) and a diameter
        // of sqrt(9 + 1 + 1) = sqrt(11).
        assertEquals(new Vec4(1.5, 0.5, 0.5), model.getLocationAsVec4());
        assertEquals(model.getLocationAsVec4(), model.getOriginAsVec4());
        assertEquals(Math.sqrt(11), model.getDiameter(), 1e-6);
        List<ModelLayer> layers = model.getModelLayers();
        assertEquals(List.of("base", "lid"), layers.stream().map(layer -> layer.name).toList());
        // The base spans x 0..1 and y 0..1 at z = 0. The lid spans x 2..3 at z = 1.
        assertEquals(new Vec4(0.5, 0.5, 0), layers.get(0).centre);
        assertEquals(new Vec4(2.5, 0.5, 1), layers.get(1).centre);
        File folder = SAMPLE.getAbsoluteFile().getParentFile();
        // The resources are the .obj, then its material and texture. They are absolute paths
        // joined with the path separator.
        assertEquals(Arrays.asList(new File(folder, "sample.obj").getPath(), new File(folder, "sample.mtl").getPath(),
                new File(folder, "sample.png").getPath()),
                Arrays.asList(model.toDBNode().getProperty("Resources").split(File.pathSeparator)));

        // a model whose file is missing draws nothing, and the frame goes on
        handler.importFiles(new File[] { new File("example/missing.obj") }, Vec4.ZERO);
        // The missing file is still registered as a second model.
        awaitModels(2);
        assertDoesNotThrow(RenderSettings::drawFrame);
    }

    @Test
    void propertySheetShowsTheModelsPropertiesAndChangesReachSelectedPeersWhenAsked() throws Exception {
        // Importing the same file twice gives two separate models.
        List<ModelObject> models = importFiles(Vec4.ZERO, SAMPLE, SAMPLE);
        ModelObject first = models.get(0), peer = models.get(1);
        PropertySheetPanel sheet = first.getSheet();
        Map<String, Property> rows = Arrays.stream(sheet.getProperties())
                .collect(Collectors.toMap(Property::getName, Function.identity()));
        Map<String, String> labels = Map.of("scale", "Scale", "wireframe", "Wireframe", "lighting", "Lighting",
                "modelLayers", "Layers");
        labels.forEach((name, label) -> {
            assertEquals(label, rows.get(name).getDisplayName());
            assertEquals("Advanced", rows.get(name).getCategory());
        });
        ModelLayerEditor editor = assertInstanceOf(ModelLayerEditor.class,
                sheet.getEditorFactory().createPropertyEditor(rows.get("modelLayers")));
        editor.setValue(first.getModelLayers());
        // A second editor does not change the first one's value.
        new ModelLayerEditor().setValue(peer.getModelLayers());
        assertSame(first.getModelLayers(), editor.getValue());
        assertInstanceOf(ModelLayerRenderer.class,
                sheet.getRendererFactory().createTableCellRenderer(rows.get("modelLayers")));

        DataObject.selectedObjects.addAll(models);
        first.setScale(3);
        first.setWireframe(true);
        first.setLighting(false);
        // Even though both models are selected, the peer keeps its defaults while
        // notifySelectedPeers is off.
        assertEquals(List.of(1.0, false, true), List.of(peer.getScale(), peer.getWireframe(), peer.getLighting()));
        first.setNotifySelectedPeers(true);
        // With the flag set, each setter copies its value to the selected peers.
        first.setScale(4);
        first.setWireframe(true);
        first.setLighting(false);
        assertEquals(List.of(4.0, true, false), List.of(peer.getScale(), peer.getWireframe(), peer.getLighting()));
    }

    @Test
    void restoreRebuildsTheModelAndAppliesLayerStateOnceLoaded() throws Exception {
        ModelObject model = loadSample();
        model.setScale(3);
        model.setWireframe(true);
        ModelLayer lid = model.getModelLayers().get(1);
        lid.overrideColor[0] = 0.25f;
        lid.relativePosition = new Vec4(1, 2, 3);
        lid.relativeRotation = Quaternion.fromAxisAngle(Angle.fromDegrees(90), Vec4.UNIT_Z);
        lid.useOverride = true;
        lid.visible = false;
        DBNode node = model.toDBNode();

        ModelObject restored = (ModelObject) handler.createObjectDBNode(node);
        // A restored model has no layers until a frame loads it.
        assertTrue(restored.getModelLayers().isEmpty());
        RenderSettings.drawFrame();
        // Each layer's state is saved as Layer_i and applied again once the model has loaded.
        assertEquals(List.of(node.getProperty("Layer_0"), node.getProperty("Layer_1")),
                List.of(restored.toDBNode().getProperty("Layer_0"), restored.toDBNode().getProperty("Layer_1")));
        assertEquals(model.getLocationAsVec4(), restored.getLocationAsVec4());
        assertEquals(3, restored.getScale());
        assertTrue(restored.getWireframe());
        assertEquals("sample.obj", restored.toDBNode().getProperty("Name"));

        // When LayerCount does not match the loaded layers, the saved layer state is ignored and
        // the lid keeps its defaults.
        node.setProperty("LayerCount", "3");
        ModelObject mismatched = (ModelObject) handler.createObjectDBNode(node);
        RenderSettings.drawFrame();
        assertTrue(mismatched.getModelLayers().get(1).visible);
        assertEquals(Vec4.ZERO, mismatched.getModelLayers().get(1).relativePosition);

        // A node with any other tag is not a model, so createObjectDBNode gives null.
        node.setTagID("Terrain");
        assertNull(handler.createObjectDBNode(node));
    }

    @Test
    void animateTweensBetweenTwoSavedStates() throws Exception {
        ModelObject model = loadSample();
        model.setLocationAsVec4(Vec4.ZERO);
        DBNode from = model.toDBNode();
        model.setLocationAsVec4(new Vec4(2, 4, 6));
        model.setRotationQuaternion(Quaternion.fromAxisAngle(Angle.fromDegrees(90), Vec4.UNIT_Z));
        model.setEnabled(false);
        ModelLayer base = model.getModelLayers().get(0);
        base.overrideColor[0] = 0;
        base.relativePosition = new Vec4(2, 2, 2);
        base.useOverride = true;
        DBNode to = model.toDBNode();
        model.setEnabled(true);

        // The easing field starts at 0, which gives a linear blend. Halfway, location is (1, 2, 3)
        // of (2, 4, 6), rotation is 45 of 90 degrees, the colour is 0.5 between 1 and 0, and the
        // offset is (1, 1, 1).
        model.animate(from, to, 0.5);
        assertEquals(new Vec4(1, 2, 3), model.getLocationAsVec4());
        assertEquals(45, model.getRotationQuaternion().getRotationZ().degrees, 1e-6);
        assertEquals(0.5f, base.overrideColor[0]);
        assertEquals(new Vec4(1, 1, 1), base.relativePosition);
        // Booleans are not blended. They keep the from value at 0.5 and take the to value at 0.75.
        assertFalse(base.useOverride);
        assertTrue(model.isEnabled());

        model.animate(from, to, 0.75);
        assertTrue(base.useOverride);
        assertFalse(model.isEnabled());

        Field easing = DataObject.class.getDeclaredField("easing");
        easing.setAccessible(true);
        // DataObject has no setter for easing, so it is set by reflection. With easing 10, x
        // follows the sigmoid and no longer the linear 0.5.
        easing.set(model, 10.0);
        model.animate(from, to, 0.25);
        assertEquals(2 * BeltezaUtils.SigmoidEase(0.25, 10), model.getLocationAsVec4().x, 1e-9);
        assertNotEquals(0.5, model.getLocationAsVec4().x, 1e-3);

        // An unreadable X in from leaves x at its previous value instead of failing.
        from.setProperty("X", "");
        model.animate(from, to, 0.5);
        assertEquals(2 * BeltezaUtils.SigmoidEase(0.25, 10), model.getLocationAsVec4().x, 1e-9);
    }

    @Test
    void trianglesAreReadFromTheFile() throws Exception {
        ModelObject model = loadSample();
        assertEquals(4, model.getTriangleCount());
        // Each triangle takes nine doubles: three vertices of x, y and z.
        double[] vertices = new double[4 * 9];
        model.getTriangles(vertices);
        // The base square at z = 0 is split along its diagonal into two triangles. The lid is the
        // same square moved by x + 2 and raised to z = 1. These are the file's raw coordinates.
        assertArrayEquals(new double[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 2, 0, 1, 3, 0, 1, 3, 1, 1,
                2, 0, 1, 3, 1, 1, 2, 1, 1 }, vertices);
    }
}
