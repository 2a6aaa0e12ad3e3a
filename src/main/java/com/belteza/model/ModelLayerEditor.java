/*
 * Property-sheet editor for a model's layer list. Its panel shows a text field reading "Edit" next
 * to a mini button, and the button opens a LayerEditorUI over the list most recently given to
 * setValue. The list reference is stored as it is, so the window edits the same ModelLayer objects
 * that the property holds.
 */
package com.belteza.model;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.ComponentFactory;
import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.l2fprod.common.swing.PercentLayout;
import com.belteza.api.ui.helpers.LayoutHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ModelLayerEditor extends AbstractPropertyEditor {
	private JButton button;
	private JTextField textfield;
	/**
	 * Each instance keeps the list it was last set, so opening an editor shows its own model's layers.
	 */
	private List<ModelLayer> modelLayers;

	public ModelLayerEditor() {
		// The anonymous panel overrides setEnabled so that disabling the property also disables
		// the text field and the button inside it.
		editor = new JPanel(new PercentLayout(PercentLayout.HORIZONTAL, 0)) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				button.setEnabled(enabled);
				textfield.setEnabled(enabled);
			}
		};

		((JPanel) editor).add("*", textfield = new JTextField());
		((JPanel) editor).add(button = ComponentFactory.Helper.getFactory().createMiniButton());

		textfield.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		textfield.setText("Edit");

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showEditor();
				LayoutHelper.forceRedraw();

			}
		});
	}

	protected void showEditor() {
		LayerEditorUI layerEditorUI = new LayerEditorUI(modelLayers);
		layerEditorUI.setLocationRelativeTo(editor);
		layerEditorUI.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		layerEditorUI.setAlwaysOnTop(true);
		layerEditorUI.setVisible(true);

	}

	public Object getValue() {
		return modelLayers;
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		// A null value is ignored, so the previously set list stays in place and getValue keeps
		// returning it.
		if (value != null) {
			modelLayers = (List<ModelLayer>) value;
		}
	}
}
