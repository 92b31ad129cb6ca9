/*
 * Shows a single Location row for colorbars. The row is edited through a position control bound to
 * the Location property of the Colorbar object, and the shared button panel sits on the right.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorbarPositionControl;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

/**
 * The <code>PropertyPanel</code> used for colorbars in the Property Editor.
 */
public class ColorbarPropPanel extends PropertyPanel {

    private final String OBJ_NAME = "Colorbar"; //NON-NLS

    public ColorbarPropPanel() {
        this.setLayout(new GridBagLayout());
        ColorbarPositionControl location = new ColorbarPositionControl("Location", this, OBJ_NAME);

        FormPanel formPanel = new FormPanel();
        formPanel.setRightAligned(false); // Labels left aligned
        formPanel.addRow(PropertyEditorResources.getBundle().getString("label.location"), location, 0); //NON-NLS

        // The panel ends up with this BorderLayout: the form fills the center and the buttons go
        // to the east.
        this.setLayout(new BorderLayout());
        this.add(formPanel, BorderLayout.CENTER);

        // Wrapping the buttons at NORTH of their own BorderLayout panel keeps them at the top
        // instead of stretched to the full height.
        MJPanel buttonPanel = new MJPanel(new BorderLayout());
        buttonPanel.add(createButtonPanel(), BorderLayout.NORTH);

        // Add button panel to the east of the panel
        this.add(buttonPanel, BorderLayout.EAST);
    }
}
