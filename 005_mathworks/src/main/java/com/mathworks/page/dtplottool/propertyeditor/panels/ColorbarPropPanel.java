/*
 * Builds a panel with a single ColorbarPositionControl bound to "Location". The control sits as a
 * labelled row in a left-aligned FormPanel that fills the centre, and the shared button panel goes
 * on the east side.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorbarPositionControl;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

public class ColorbarPropPanel extends PropertyPanel {
    public ColorbarPropPanel() {
        setLayout(new GridBagLayout());

        ColorbarPositionControl location = new ColorbarPositionControl("Location",this);

		FormPanel fp = new FormPanel();
        fp.setRightAligned(false);
        
        fp.addRow(PropertyEditorResources.getBundle().getString("label.location"), location, 0);

        setLayout(new BorderLayout());
        add(fp, BorderLayout.CENTER);

		MJPanel buttonsPanel = new MJPanel(new BorderLayout());
        // Putting the buttons in the NORTH slot of a BorderLayout panel keeps them at their
        // preferred height at the top, instead of stretching them down the east region.
        buttonsPanel.add(createButtonPanel(), BorderLayout.NORTH);
        add(buttonsPanel, BorderLayout.EAST);
    }
}
