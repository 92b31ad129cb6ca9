/*
 * Shows one on/off preference as a checkbox and turns a change into a set command. addPrefsWidget
 * builds the box, and configPrefsWidget records the stored value and checks the box to match.
 * getSetPrefsString then compares the box with that recorded state and fills the %<bool> tag of
 * the parent's command template with on or off.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class BooleanPrefsDescriptor extends PrefsDescriptor {
	private MJCheckBox fCheckbox;
	private boolean fInitialState = false;

	private static final String ENUM_TAG = "%<bool>";

	private LayoutManager fLayout;
	public BooleanPrefsDescriptor(String name) {
		super(name);
		fLayout = new FlowLayout(FlowLayout.LEFT, 6, 2);
	}

	public BooleanPrefsDescriptor(String name, LayoutManager layout) {
		super(name);
		fLayout = layout;
	}

	public void addPrefsWidget(MJPanel panelP, ResourceBundle res) {
		super.addPrefsWidget(panelP, res);

		MJPanel panel = new MJPanel(fLayout);

		String prompt = getPrompt();
		if (prompt != null) {
			fCheckbox = new MJCheckBox(prompt);
			fCheckbox.setName(fParamName + "_CheckBox");
			panel.add(fCheckbox);
		}

		panelP.add(panel);
	}

	public void configPrefsWidget(Object initialState) {
		// Only the exact string on counts as checked, so off or any other value leaves the box
		// clear. The selection is applied later on the event thread to the checkbox that
		// addPrefsWidget built.
		fInitialState = ((String) initialState).compareTo("on") == 0;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fCheckbox.setSelected(fInitialState);
			}
		});
	}

	public String getSetPrefsString() {
		boolean state = fCheckbox.isSelected();
		String SetState = state ? "on" : "off";

		TaggedString tpref = new TaggedString(super.getSetPrefsString());
		if (tpref.toString() == null) {
			return null;
		}

		String command = null;
		// An unchanged state returns null, so no command is issued. After a change the new state
		// becomes the baseline, so a second call with no further clicks also returns null.
		if (state != fInitialState) {
			command = tpref.replaceTag(ENUM_TAG, SetState);
			fInitialState = state;
		}

		return command;
	}
}
