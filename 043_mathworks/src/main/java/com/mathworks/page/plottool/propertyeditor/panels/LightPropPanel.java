/*
 * Builds the property editor page for a light as three labelled rows: position, style and color.
 * Each control is bound to a named property and tagged with the object name. The constructor sizes
 * the controls, then places labels in column 0 and controls in column 1 by updating two reused
 * constraint objects. The button panel goes to their right.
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
    /**
     * Object name passed to every control on this page.
     */
    private final String OBJ_NAME = "Light";
    
    public LightPropPanel()
    {
        super();
        
        setLayout(new GridBagLayout());        

        PositionControl positionControl = new PositionControl("Position",  this,
                                                               OBJ_NAME);
        
        // Only two choices: the localized infinite label paired with 0 and the local label with 1.
        ComboControl styleControl = new ComboControl("Style", this,
                                                      new EnumPair[]{
                                                              new EnumPair(PropertyEditorResources.getBundle().getString("value.infinite"), 0), 
                                                              new EnumPair(PropertyEditorResources.getBundle().getString("value.local"), 1)}, 
                                                              OBJ_NAME);
        
        styleControl.setEditable(false);
        // The row count of 2 equals the number of entries supplied above.
        styleControl.setMaximumRowCount(2);
        
        final ColorControl colorControl = new ColorControl("Color",  this, 
                                                            ColorPicker.NO_OPTIONS, 
                                                            ColorPicker.NO_ICON,
                                                            PropertyEditorResources.getBundle().getString("ColorControl.caption.color"),
                                                            OBJ_NAME);
        // The fixed width is set before protectSizeFromGridBag is called on this control.
        positionControl.setWidth(220);

        protectSizeFromGridBag(positionControl);
        protectSizeFromGridBag(styleControl);
        protectSizeFromGridBag(colorControl);
        
        GridBagConstraints glc = PropertyPanel.createLabelGBC();
        GridBagConstraints gcc = PropertyPanel.createControlGBC();

        // The first row contains model position controls.
        gcc.gridy = 0;
        glc.gridy = 0;
        // No fill and zero weight keep the column 1 controls at their own size instead of
        // stretching into spare width. These settings carry over to the next two rows because gcc
        // is reused.
        gcc.weightx = 0.0;
        gcc.fill    = GridBagConstraints.NONE;
        glc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.position")), glc);

        gcc.gridx = 1;
        add(positionControl, gcc);

        // The second row contains the style control.
        gcc.gridy = 1;
        glc.gridy = 1;
        
        glc.gridx = 0;
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.style")), glc);

        gcc.gridx = 1;
        add(styleControl, gcc);

        // The third row contains the color controls
        gcc.gridy = 2;
        glc.gridy = 2;
        glc.gridx = 0;
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.color")), glc);

        gcc.gridx = 1;
        add(colorControl, gcc);

        add (new MJLabel(""), PropertyPanel.createBottomSpacerGBC ());


        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        // gcc.gridx is still 1 from the color row, so the button panel lands in column 2, right of
        // the controls.
        gbcButton.gridx = gcc.gridx + 1;
        add(createButtonPanel(), gbcButton);
    }
}
