package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorbarPositionControl;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

public class ColorbarPropPanel extends PropertyPanel {

    public ColorbarPropPanel() {
        setLayout(new GridBagLayout());

        // Create the control that handles colorbar location specially
        ColorbarPositionControl location = new ColorbarPositionControl("Location",
                                                                       this);

        // Lay out the controls inside a form panel
        FormPanel fp = new FormPanel();
        fp.setRightAligned(false);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.location"), location, 0);

        // Add the form panel and button panel into the category panel
        setLayout(new BorderLayout());
        add(fp, BorderLayout.CENTER);
        // The button panel sits at NORTH of its own container, so it keeps its preferred height
        // instead of stretching down the EAST region.
        MJPanel p = new MJPanel(new BorderLayout());
        p.add(createButtonPanel(), BorderLayout.NORTH);
        add(p, BorderLayout.EAST);
    }
}
