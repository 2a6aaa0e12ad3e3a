/*
 * Checks ModelTool as the host sees it: what starting the Activator sets up, and how an import
 * places, scales and registers each file, including one that is not a model. It also checks how
 * createObjectWithProperties differs, that unload touches only ModelObjects, and that a missing
 * shader source fails early. Private handler fields are read with the harness's reflective get.
 */
package com.belteza.model;

import static org.junit.jupiter.api.Assertions.*;

import com.belteza.api.coordinates.CoordinateConvertor;
import com.belteza.api.data.DataObject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.model.obj.ShaderLoader;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelToolTest extends HostHarness {

    @Test
    void startRegistersTheHandlerAndStopUnloadsItsModels() throws Exception {
        assertInstanceOf(ModelTool.class, handler);
        assertEquals("3D Model", get(handler, "name"));
        JFileChooser chooser = (JFileChooser) get(handler, "fileChooser");
        assertTrue(chooser.isMultiSelectionEnabled());
        // With the accept-all filter left out, exactly one filter of its own, for .obj files, must
        // remain.
        FileFilter[] filters = Arrays.stream(chooser.getChoosableFileFilters())
                .filter(filter -> filter != chooser.getAcceptAllFileFilter()).toArray(FileFilter[]::new);
        assertEquals(1, filters.length);
        assertTrue(filters[0].accept(new File("house.obj")));
        assertFalse(filters[0].accept(new File("notes.txt")));
        assertTrue(RenderSettings.renderLayers.contains(get(handler, "modelRenderLayer")));

        loadSample();
        activator.stop(context);
        // Stopping the Activator alone must unregister every loaded model.
        assertTrue(models().isEmpty());
    }

    @Test
    void importPlacesScalesAndRegistersEachFileAndABadOneLoadsNoLayers(@TempDir Path dir) throws Exception {
        File copy = Files.copy(SAMPLE.toPath(), dir.resolve("copy.obj")).toFile();
        File notes = Files.writeString(dir.resolve("notes.txt"), "not a model\n").toFile();
        CoordinateConvertor.distanceMultiplier = 2;

        // Models are keyed by their saved Name, here the file name; toMap would throw on two equal
        // names.
        Map<String, ModelObject> byName = importFiles(new Vec4(5, 6, 7), SAMPLE, copy, notes).stream()
                .collect(Collectors.toMap(model -> model.toDBNode().getProperty("Name"), Function.identity()));
        assertEquals(List.of("copy.obj", "notes.txt", "sample.obj"), byName.keySet().stream().sorted().toList());
        for (ModelObject model : byName.values()) {
            // The scale comes from the multiplier set to 2 above, and every model sits at the
            // import position.
            assertEquals(2, model.getScale());
            assertEquals(new Vec4(5, 6, 7), model.getLocationAsVec4());
        }

        RenderSettings.drawFrame();
        RenderSettings.drawFrame();
        assertEquals(2, byName.get("sample.obj").getModelLayers().size());
        assertEquals(2, byName.get("copy.obj").getModelLayers().size());
        // A file that is not a model still registers a model, with no layers and its import
        // position kept.
        assertEquals(0, byName.get("notes.txt").getModelLayers().size());
        assertEquals(new Vec4(5, 6, 7), byName.get("notes.txt").getLocationAsVec4());

        // the same, at the origin and without the multiplier
        handler.createObjectWithProperties(new File[] { SAMPLE }, new Vec4(5, 6, 7), null);
        // Three models are already registered, so waiting for four finds the new one, which
        // ignores the given position and the multiplier.
        ModelObject created = awaitModels(4).stream().filter(model -> !byName.containsValue(model)).findFirst().get();
        assertEquals(Vec4.ZERO, created.getLocationAsVec4());
        assertEquals(1, created.getScale());
    }

    @Test
    void unloadRemovesModelsOnly() throws Exception {
        ModelObject model = loadSample();
        boolean[] closed = { false };
        DataObject other = new DataObject(null, null, true, true, true, true) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        handler.unload(other);
        // The anonymous object is not a ModelObject, and unload must leave it unclosed.
        assertFalse(closed[0]);

        handler.unload(model);
        assertTrue(models().isEmpty());
        RenderSettings.drawFrame();
    }

    @Test
    void shaderLoaderThrowsForASourceNotOnTheClassPath() {
        // A null GL is enough because the missing vertex source fails before any GL call.
        assertThrows(FileNotFoundException.class,
                () -> ShaderLoader.createProgram(null, "shaders/missing.vert", "shaders/model.frag"));
    }
}
