/*
 * Builds the property panel for a light with GridBagLayout. It has a position control, a
 * non-editable style combo with infinite and local choices, and a color button. Each sits in its
 * own row, with its label in column 0 and the control in column 1. A bottom spacer and the shared
 * button panel from createButtonPanel close the layout.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PositionControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LightPropPanel extends PropertyPanel {

    public LightPropPanel() {
        super();
        setLayout(new GridBagLayout());

        PositionControl posControl = new PositionControl("Position", this);

        ComboControl styleControl = new ComboControl("Style", this,
                                                     new EnumPair[] {new EnumPair(PropertyEditorResources.getBundle().getString("value.infinite"), 0),
                                                                     new EnumPair(PropertyEditorResources.getBundle().getString("value.local"), 1)});
        styleControl.setEditable(false);
        // Caps the visible list at 2 rows, the number of entries supplied above.
        styleControl.setMaximumRowCount(2);

        ColorControl colorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.NO_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.color"));

        // The position control is given a width of 220 before protectSizeFromGridBag is called on
        // it.
        posControl.setWidth(220);
        protectSizeFromGridBag(posControl);
        protectSizeFromGridBag(styleControl);
        protectSizeFromGridBag(colorControl);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Zero weight and no fill stay in effect for rows 1 and 2, because controlGBC is reused
        // without resetting these fields.
        controlGBC.weightx = 0.0;
        controlGBC.fill = GridBagConstraints.NONE;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.position")), labelGBC);
        controlGBC.gridx = 1;
        add(posControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.style")), labelGBC);
        controlGBC.gridx = 1;
        add(styleControl, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC);
        controlGBC.gridx = 1;
        add(colorControl, controlGBC);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints buttongbc = PropertyPanel.createButtonGBC();
        // controlGBC.gridx is 1 here, so the button panel goes in column 2.
        buttongbc.gridx = controlGBC.gridx + 1;
        add(createButtonPanel(), buttongbc);
    }
}
