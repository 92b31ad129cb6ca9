package com.mathworks.toolbox.sl3d.dialog;

import com.mathworks.mwswing.MJPanel;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;

/**
 * <p>This class encapsulates logic common to all dialog group boxes.
 * The constructor in this class takes two parameters.  The first parameter specifies
 * the title of the group box.  The second parameter specifies the group box's layout
 * manager.</p>
 */

public class VRGroupBox extends MJPanel {

	/**Constructs a VRGroupBox with title groupText and using the layout manager
    layout.*/

	VRGroupBox(String groupText, LayoutManager layout) {
		super(layout);
		// The component name has a "_GroupBox" suffix for lookup, for example "Options_GroupBox",
		// and the border shows groupText as its title.
		setName(groupText + "_GroupBox");
		setBorder(BorderFactory.createTitledBorder(groupText));
	}
}
