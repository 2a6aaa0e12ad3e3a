package com.belteza.model;

import com.belteza.api.data.DataObject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.arcball.Arcball;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.model.obj.NativeRenderer;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * UI to handle assigning the various model layer properties
 */
public class LayerEditorUI extends JFrame {

	private JList<ModelLayer> layerList;
	private DefaultListModel<ModelLayer> listModel;

	// UI Controls for the Editor Panel
	private final JLabel lblLayerName;
	private final JLabel controlLabel = new JLabel("CTRL + Left Mouse to select in 3D View");
	private JCheckBox chkVisible;
	private JCheckBox chkUseOverride;
	private JButton btnColorPicker;
	private final JButton resetButton;
	private final JPanel colorPreview;
	private final LayerDataObject ldo = new LayerDataObject();
	private ModelLayer currentlySelectedLayer;

	public LayerEditorUI(List<ModelLayer> layers) {
		setTitle("OBJ Layer Editor");
		setSize(600, 400);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null); // Center on screen
		setLayout(new BorderLayout());

		// 1. Left Side: The List of Objects
		listModel = new DefaultListModel<>();
		for (ModelLayer layer : layers) {
			listModel.addElement(layer);
		}

		layerList = new JList<>(listModel);
		layerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		layerList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof ModelLayer) {
					setText(((ModelLayer) value).name);
				}
				return this;
			}
		});
		layerList.addListSelectionListener(this::onLayerSelected);

		JScrollPane listScrollPane = new JScrollPane(layerList);
		listScrollPane.setPreferredSize(new Dimension(200, 0));
		add(listScrollPane, BorderLayout.WEST);

		// 2. Right Side: The Property Editor Panel
		JPanel editorPanel = new JPanel();
		editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
		editorPanel.setBorder(new EmptyBorder(15, 15, 15, 15));

		lblLayerName = new JLabel("Select a layer to edit");
		lblLayerName.setFont(new Font("SansSerif", Font.BOLD, 16));
		lblLayerName.setAlignmentX(Component.LEFT_ALIGNMENT);
		editorPanel.add(controlLabel);
		editorPanel.add(new JLabel(""));
		editorPanel.add(lblLayerName);
		editorPanel.add(Box.createRigidArea(new Dimension(0, 20)));

		// Visible Checkbox

		chkVisible = new JCheckBox("Layer Visible");
		chkVisible.setAlignmentX(Component.LEFT_ALIGNMENT);
		chkVisible.addActionListener(e -> {
			if (currentlySelectedLayer != null) {
				currentlySelectedLayer.visible = chkVisible.isSelected();
				triggerRenderUpdate();
			}
		});
		editorPanel.add(chkVisible);
		editorPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		// Override Checkbox
		chkUseOverride = new JCheckBox("Use Override Color");
		chkUseOverride.setAlignmentX(Component.LEFT_ALIGNMENT);
		chkUseOverride.addActionListener(e -> {
			if (currentlySelectedLayer != null) {
				currentlySelectedLayer.useOverride = chkUseOverride.isSelected();

				// Disable color picker if not using override
				btnColorPicker.setEnabled(currentlySelectedLayer.useOverride);
				triggerRenderUpdate();
			}
		});
		editorPanel.add(chkUseOverride);
		editorPanel.add(Box.createRigidArea(new Dimension(0, 10)));

				// Reset Button
		resetButton = new JButton("Reset Position");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (currentlySelectedLayer != null) {
					currentlySelectedLayer.relativePosition = Vec4.ZERO;
					currentlySelectedLayer.relativeRotation = Quaternion.IDENTITY;
					triggerRenderUpdate();
					// Reset clears both offset and rotation, so the layer returns to the pose the
					// native model loaded with.
					LayoutHelper.forceRedraw();
				}
			}

		});
		editorPanel.add(resetButton);
		editorPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		// Color Picker Row
		JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		colorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		colorPreview = new JPanel();
		colorPreview.setPreferredSize(new Dimension(24, 24));
		colorPreview.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

		btnColorPicker = new JButton("Choose Color...");
		btnColorPicker.addActionListener(this::openColorPicker);

		colorPanel.add(colorPreview);
		colorPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		colorPanel.add(btnColorPicker);

		editorPanel.add(colorPanel);
		editorPanel.add(Box.createRigidArea(new Dimension(0, 20)));

		add(editorPanel, BorderLayout.CENTER);

		// Select the first item by default if available
		if (!listModel.isEmpty()) {
			// Selecting row 0 runs onLayerSelected, which fills the editor and binds the arcball
			// right away.
			layerList.setSelectedIndex(0);
		}

		// This listener is added every time the window opens and removed once the window is closed.
		final MouseAdapter picker = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Check for CTRL+Click
				if (e.isControlDown() && !layers.isEmpty()) {
					// 1. Calculate Ray Origin (Camera Position)
					// In View Space, the camera is always at 0,0,0
					float[] origin = { 0.0f, 0.0f, 0.0f };

					// 2. Calculate Ray Direction (Normalized Device Coordinates)
					float x = (2.0f * e.getX()) / (RenderSettings.viewport[2] / RenderSettings.getSuperSample()) - 1.0f;
					// Screen y grows downward while device y grows upward, so y is flipped.
					// Dividing the viewport by the supersample factor maps mouse pixels into the
					// unsampled window size; a click at the centre gives x = y = 0.
					float y = 1.0f - (2.0f * e.getY()) / (RenderSettings.viewport[3] / RenderSettings.getSuperSample());

					// Create a vector at z=-1.0 (into the screen) and w=1.0 (projective)
					Vec4 rayClip = new Vec4(x, y, -1.0, 1.0);

					// We need to un-project this back to View Space
					Matrix invProjection = Matrix.fromArray(RenderSettings.getProjectionMatrix(), 0, false).getInverse();
					// Only the direction is kept, so the w left by the inverse projection is
					// dropped instead of divided out.
					Vec4 rayViewRaw = rayClip.transformBy4(invProjection);

					// Treat as vector (w=0) and normalize just the XYZ.
					Vec4 rayDirView = new Vec4(rayViewRaw.x, rayViewRaw.y, rayViewRaw.z, 0.0).normalize3();

					// Convert double to float for the native call
					float[] dir = { (float) rayDirView.x, (float) rayDirView.y, (float) rayDirView.z };

					// 3. Prepare the model-view matrix (camera * model * scale) for the native picker

					Matrix viewMatrix = Matrix.fromArray(RenderSettings.getModelViewMatrix(false), 0, false);
					// The picking transform is taken only from the first layer's parent, so every
					// layer in the list is assumed to share one parent object and one native model
					// pointer.
					Matrix scaleMatrix = Matrix.fromScale(layers.get(0).parentObject.getScale());
					Matrix modelMatrix = layers.get(0).parentObject.getMatrix();
					modelMatrix = modelMatrix.multiply(scaleMatrix);
					// Order matters: parent matrix times scale, then view, matching the transform
					// used in getLocationAsVec4.
					viewMatrix = viewMatrix.multiply(modelMatrix);

					// Convert Matrix to double[16]
					double[] dblArray = new double[16];
					viewMatrix.toArray(dblArray, 0, false);

					// Convert double[] to float[]
					float[] matrix = new float[16];
					for (int i = 0; i < 16; i++) {
						matrix[i] = (float) dblArray[i];
					}

					// 4. Call the native picking function
					int result = NativeRenderer.INSTANCE.PickLayer(layers.get(0).modelPointer, origin, dir, matrix);

					// 5. User Feedback
					if (result != -1) {
						layerList.setSelectedIndex(result);
						layerList.ensureIndexIsVisible(result);

					}
				}
			}
		};
		RenderSettings.addMouseListener(picker);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				RenderSettings.removeMouseListener(picker);
			}
		});

	}

	/**
	 * Called when the user clicks a new layer in the list on the left
	 */
	private void onLayerSelected(ListSelectionEvent e) {
		// Selection fires repeatedly while the mouse drags; only the final settled event is
		// handled.
		if (e.getValueIsAdjusting()) {
			return; // Prevent double-firing
		}

		currentlySelectedLayer = layerList.getSelectedValue();
		if (currentlySelectedLayer == null)
			return;

		// The arcball is bound only once a non-null layer is selected, which keeps the null layer
		// away from LayerDataObject.
		Arcball.setDataObject(ldo);

		// Update sidebar UI elements to reflect the exact state of the selected layer
		lblLayerName.setText("Layer: " + currentlySelectedLayer.name);
		chkVisible.setSelected(currentlySelectedLayer.visible);
		chkUseOverride.setSelected(currentlySelectedLayer.useOverride);

		// If override color is disabled, typically we don't let them change it
		btnColorPicker.setEnabled(currentlySelectedLayer.useOverride);

		// Paint the color preview box
		float[] c = currentlySelectedLayer.overrideColor;
		// overrideColor is expected to hold four floats in the 0..1 range; Color rejects values
		// outside that range.
		Color layerColor = new Color(c[0], c[1], c[2], c[3]);
		colorPreview.setBackground(layerColor);

		LayoutHelper.forceRedraw();
	}

	/**
	 * Opens the Swing JColorChooser and applies the result
	 */
	private void openColorPicker(ActionEvent e) {
		if (currentlySelectedLayer == null)
			return;

		Color initialColor = colorPreview.getBackground();
		Color newColor = JColorChooser.showDialog(this, "Choose Override Color", initialColor);

		if (newColor != null) {
			colorPreview.setBackground(newColor);

			// Extract RGBA components from Swing Color
			float[] components = newColor.getRGBComponents(null);

			// The array is changed in place because the field is final; the native side receives
			// it on the next Update.
			currentlySelectedLayer.overrideColor[0] = components[0]; // R
			currentlySelectedLayer.overrideColor[1] = components[1]; // G
			currentlySelectedLayer.overrideColor[2] = components[2]; // B
			currentlySelectedLayer.overrideColor[3] = components[3]; // A

			triggerRenderUpdate();
		}
	}

	/**
	 * Helper method to push the selected layer's properties to the native
	 * renderer and redraw
	 */
	private void triggerRenderUpdate() {
		// Called only from handlers that first check currentlySelectedLayer for null.
		currentlySelectedLayer.Update();
		LayoutHelper.forceRedraw();
	}

	private class LayerDataObject extends DataObject {

		public LayerDataObject() {
			super(null, null, true, false, true, true);
		}

		@Override
		public void setLocationAsVec4(Vec4 location) {
			// Every LayerDataObject method reads currentlySelectedLayer without a null check, so
			// the arcball must only be bound after a layer is selected.
			double scale = currentlySelectedLayer.parentObject.getScale();

			// 1. Reverse the parent's transforms: Parent_Matrix^-1 * Screen_Position
			location = location.transformBy4(currentlySelectedLayer.parentObject.getMatrix().getInverse())
					.divide3(scale);

			// 2. Subtract the layer's local origin center to get the relative offset
			currentlySelectedLayer.relativePosition = location.subtract3(currentlySelectedLayer.centre);
			triggerRenderUpdate();
		}

		@Override
		public Vec4 getLocationAsVec4() {
			// 1. Start with the layer's local raw center + your relative offset
			Vec4 actualLocation = currentlySelectedLayer.centre.add3(currentlySelectedLayer.relativePosition);

			// 2. Map it into screen space: Parent_Matrix * Parent_Scale * Actual_Position
			return actualLocation
					.transformBy4(
							currentlySelectedLayer.parentObject.getMatrix().multiply(Matrix.fromScale(currentlySelectedLayer.parentObject.getScale())));
		}

		@Override
		public Quaternion getRotationQuaternion() {
			Quaternion parentRot = currentlySelectedLayer.parentObject.getRotationQuaternion();
			return parentRot.multiply(currentlySelectedLayer.relativeRotation);
		}

		@Override
		public void setRotationQuaternion(Quaternion rotation) {
			Quaternion parentInverse = currentlySelectedLayer.parentObject.getRotationQuaternion().getInverse();
			// Keeps parentRotation * relativeRotation equal to the requested rotation, so
			// getRotationQuaternion returns what was set.
			currentlySelectedLayer.relativeRotation = parentInverse.multiply(rotation);
			triggerRenderUpdate();
		}

	}
}
