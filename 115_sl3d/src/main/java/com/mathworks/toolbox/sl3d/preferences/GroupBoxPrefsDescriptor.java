/*
 * Wraps a set of child descriptors in one bordered panel, leaving value loading and command
 * building to its parent class. The two- and three-argument constructors give a titled border
 * taken from the prompt. The four-argument one uses the border it is given, or none when that is
 * null.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class GroupBoxPrefsDescriptor extends MultiPrefsDescriptor {
	private LayoutManager fLayout;
	private Border fBorder;
	private boolean fUseDefaultBorder;

	public GroupBoxPrefsDescriptor(String name, PrefsDescriptor[] desc) {
		super(name, desc);
		fLayout = new MGridLayout(0, 1, 0, 3, 131072);
		fUseDefaultBorder = true;
	}

	public GroupBoxPrefsDescriptor(String name, PrefsDescriptor[] desc,
			LayoutManager layout) {
		super(name, desc);
		fLayout = layout;
		fUseDefaultBorder = true;
	}

	public GroupBoxPrefsDescriptor(String name, PrefsDescriptor[] desc,
			LayoutManager layout, Border border) {
		super(name, desc);
		fLayout = layout;
		fBorder = border;
		fUseDefaultBorder = false;
	}

	public void addPrefsWidget(MJPanel panelP, ResourceBundle res) {
		super.addPrefsWidget(panelP, res);

		MJPanel panel = new MJPanel(fLayout);
		panel.setName(fParamName+"_Panel");

		if (fUseDefaultBorder) {
			panel
					.setBorder(BorderFactory.createTitledBorder(getPrompt()));
		} else {
			if (fBorder != null) {
				panel.setBorder(fBorder);
			}
		}

		// Children are added in array order, which is also the order the parent class uses to pair
		// loaded values with them.
		for (int c = 0; c < fMultiDesc.length; c += 1) {
			fMultiDesc[c].addPrefsWidget(panel, res);
		}

		panelP.add(panel);
	}
}
