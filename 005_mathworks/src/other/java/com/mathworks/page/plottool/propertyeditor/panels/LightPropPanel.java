/*
 * Builds the light property editor as three label and control rows: position, style (infinite or
 * local) and color. Each control is bound to the light property named in its constructor. The
 * shared label and control constraints move down one row for each pair. A bottom spacer and the
 * open/close buttons in column 2 come last.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PositionControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LightPropPanel extends PropertyPanel
{
    public LightPropPanel()
    {
        setLayout(new GridBagLayout());

        // Create all component controls.
        PositionControl positionControl = new PositionControl("Position", this);
        // Items are paired with 0 and 1 in display order, with text from the bundle.
        ComboControl styleControl = new ComboControl("Style", this, new EnumPair[] {
            new EnumPair(PropertyEditorResources.getBundle().getString("value.infinite"),0),
            new EnumPair(PropertyEditorResources.getBundle().getString("value.local"),1)
        });
        // Not editable, so only the two listed styles can be chosen; a row count of 2 shows both
        // items without a scrollbar.
        styleControl.setEditable(false);
        styleControl.setMaximumRowCount(2);

        ColorControl colorControl = new ColorControl("Color", 
            this, ColorPicker.NO_OPTIONS, ColorPicker.NO_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.color"));

        // The 220 width is set before the protectSizeFromGridBag calls below.
        positionControl.setWidth(220);
	
        // Set combo boxes to their minimum size so that they are not stretched by resizing.
        protectSizeFromGridBag(positionControl);
        protectSizeFromGridBag(styleControl);
        protectSizeFromGridBag(colorControl);

        // Add controls to panel.
        GridBagConstraints labelGbc = createLabelGBC(); 
        GridBagConstraints fieldGbc = createControlGBC();
        fieldGbc.gridy = 0;
        labelGbc.gridy = 0;
        // Zero weight and NONE fill keep each control at its own size as the panel widens.
        fieldGbc.weightx = 0;
        fieldGbc.fill = GridBagConstraints.NONE;

        // Add the Position controls.        
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.position")), labelGbc);
        fieldGbc.gridx = 1;
        add(positionControl, fieldGbc);

        // Add the Style controls.
        fieldGbc.gridy = 1;
        labelGbc.gridy = 1;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.style")), labelGbc);
        fieldGbc.gridx = 1;
        add(styleControl, fieldGbc);

        // Add the Color controls.
        fieldGbc.gridy = 2;
        labelGbc.gridy = 2;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGbc);
        fieldGbc.gridx = 1;
        add(colorControl, fieldGbc);

        // Add the spacing label and open/close buttons.
        add(new MJLabel(""), createBottomSpacerGBC());
        GridBagConstraints closeGBC = createButtonGBC();
        // fieldGbc.gridx is 1 after the color row, so the buttons go to column 2.
        closeGBC.gridx = fieldGbc.gridx + 1;
        add(createButtonPanel(), closeGBC);
    }
}
