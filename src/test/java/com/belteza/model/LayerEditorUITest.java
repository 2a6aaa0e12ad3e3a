/*
 * Exercises LayerEditorUI on the loaded two-layer sample. One case opens it from the modelLayers
 * row, hides a layer and checks with the native picker that it can no longer be hit, then resets
 * the layer's offset. It also maps the Arcball gizmo to the selected layer's relative transform
 * under a moved, turned and scaled parent. The other case feeds synthetic clicks to the view's
 * listeners; only ctrl-clicks over a layer, while the editor is open, change the selection.
 */
package com.belteza.model;

import static org.junit.jupiter.api.Assertions.*;

import com.belteza.api.data.DataObject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.arcball.Arcball;
import com.belteza.model.obj.NativeRenderer;
import com.l2fprod.common.propertysheet.Property;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyEditor;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LayerEditorUITest extends HostHarness {

    @AfterEach
    void closeEditors() {
        // JUnit runs this before the inherited stopHost, so editors opened by a case are gone
        // before the host stops.
        Arrays.stream(Window.getWindows()).forEach(Window::dispose);
    }

    /** The first component of the given type, with the given text when one is given. */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            // Text is compared only when given, and then the component is cast to AbstractButton,
            // so a text search suits button types only.
            if (type.isInstance(component)
                    && (text == null || text.equals(((AbstractButton) component).getText())))
                return type.cast(component);
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Whether a ray down the z axis through (x, y) picks a layer of the model. */
    static int pickDownZ(ModelObject model, double x, double y) {
        float[] identity = new float[16];
        // Positions 0, 5, 10 and 15 are the diagonal of a 4x4 array, so this is the identity in
        // row or column order. The ray starts at z 10 and points down z; the result is a layer
        // index, or -1 for no hit.
        identity[0] = identity[5] = identity[10] = identity[15] = 1;
        return NativeRenderer.INSTANCE.PickLayer(model.getModelPointer(), new float[] { (float) x, (float) y, 10 },
                new float[] { 0, 0, -1 }, identity);
    }

    @Test
    void editorFromTheLayersRowEditsTheSelectedLayer() throws Exception {
        ModelObject model = loadSample();
        Property layersRow = Arrays.stream(model.getSheet().getProperties())
                .filter(property -> property.getName().equals("modelLayers")).findFirst().get();
        PropertyEditor editor = model.getSheet().getEditorFactory().createPropertyEditor(layersRow);
        editor.setValue(layersRow.getValue());
        // The first button in the modelLayers row's custom editor opens the layer editor window.
        find((JPanel) editor.getCustomEditor(), AbstractButton.class, null).doClick();
        LayerEditorUI ui = (LayerEditorUI) Arrays.stream(Window.getWindows())
                .filter(window -> window instanceof LayerEditorUI && window.isVisible()).findFirst().get();

        JList<?> list = find(ui, JList.class, null);
        assertEquals(2, list.getModel().getSize());
        list.setSelectedIndex(1);
        ModelLayer lid = model.getModelLayers().get(1);
        // The lid's centre is (2.5, 0.5, 1), so a ray down z at that x and y hits layer 1 until
        // Layer Visible hides it.
        assertEquals(1, pickDownZ(model, 2.5, 0.5));
        find(ui, AbstractButton.class, "Layer Visible").doClick();
        assertFalse(lid.visible);
        assertEquals(-1, pickDownZ(model, 2.5, 0.5));

        lid.relativePosition = new Vec4(1, 2, 3);
        lid.relativeRotation = Quaternion.fromAxisAngle(Angle.fromDegrees(30), Vec4.UNIT_X);
        find(ui, AbstractButton.class, "Reset Position").doClick();
        assertEquals(Vec4.ZERO, lid.relativePosition);
        assertEquals(Quaternion.IDENTITY, lid.relativeRotation);

        // the parent is moved, turned a quarter about z and scaled by 2
        model.setLocationAsVec4(new Vec4(10, 0, 0));
        Quaternion quarter = Quaternion.fromAxisAngle(Angle.fromDegrees(90), Vec4.UNIT_Z);
        model.setRotationQuaternion(quarter);
        model.setScale(2);
        DataObject arcball = Arcball.dataObject;
        arcball.setLocationAsVec4(new Vec4(17, 1, 2));
        // (17, 1, 2) less (10, 0, 0), turned back a quarter, halved, less the lid's centre (2.5, 0.5, 1)
        assertTrue(new Vec4(-2, -4, 0).distanceTo3(lid.relativePosition) < 1e-9);
        assertTrue(new Vec4(17, 1, 2).distanceTo3(arcball.getLocationAsVec4()) < 1e-9);
        Quaternion half = quarter.multiply(quarter);
        arcball.setRotationQuaternion(half);
        // The parent's quarter turn taken back from the gizmo's half turn leaves a quarter. The
        // absolute dot product is 1 because q and -q are the same rotation.
        assertEquals(1, Math.abs(lid.relativeRotation.dot(quarter)), 1e-9);
        assertEquals(1, Math.abs(arcball.getRotationQuaternion().dot(half)), 1e-9);
    }

    @Test
    void ctrlClickOverALayerSelectsItInTheEditor() throws Exception {
        ModelObject model = loadSample();
        Matrix view = Matrix.fromViewLookAt(new Vec4(3, 1, 10), new Vec4(3, 1, 0), Vec4.UNIT_Y);
        Matrix projection = Matrix.fromPerspective(Angle.fromDegrees(45), 640, 480, 0.1, 100);
        RenderSettings.modelViewMatrix = view.toArray(new double[16], 0, false);
        RenderSettings.projectionMatrix = projection.toArray(new double[16], 0, false);
        // The editor is never shown here, yet the ctrl-click below selects through
        // RenderSettings.mouseListeners; the first layer starts selected.
        LayerEditorUI ui = new LayerEditorUI(model.getModelLayers());
        JList<?> list = find(ui, JList.class, null);
        assertEquals(0, list.getSelectedIndex());

        // the lid's centre on screen: the model is drawn at its location, as ModelObject.render does
        Vec4 clip = model.getModelLayers().get(1).centre.transformBy4(view.multiply(model.getMatrix()))
                .transformBy4(projection);
        // Perspective division gives coordinates in -1..1, scaled to the 640 by 480 viewport; y is
        // flipped because screen rows grow downward.
        int x = (int) Math.round((clip.x / clip.w + 1) / 2 * 640), y = (int) Math.round((1 - clip.y / clip.w) / 2 * 480);
        click(x, y, 0);
        click(5, 5, InputEvent.CTRL_DOWN_MASK);
        // Neither the plain click over the lid nor the ctrl-click at (5, 5) away from it changes
        // the selection.
        assertEquals(0, list.getSelectedIndex());
        click(x, y, InputEvent.CTRL_DOWN_MASK);
        assertEquals(1, list.getSelectedIndex());

        // a closed editor no longer picks
        list.setSelectedIndex(0);
        ui.setVisible(true);
        ui.dispose();
        // The window is shown first so dispose closes a displayed window. The empty invokeAndWait
        // returns only after the event thread has handled what was queued before it.
        SwingUtilities.invokeAndWait(() -> {});
        click(x, y, InputEvent.CTRL_DOWN_MASK);
        assertEquals(0, list.getSelectedIndex());
    }

    static void click(int x, int y, int modifiers) {
        // Every registered listener is called directly with a throwaway panel as the source, as
        // the host's view would on a click.
        MouseEvent event = new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, modifiers, x, y, 1, false);
        for (MouseListener listener : RenderSettings.mouseListeners)
            listener.mouseClicked(event);
    }
}
