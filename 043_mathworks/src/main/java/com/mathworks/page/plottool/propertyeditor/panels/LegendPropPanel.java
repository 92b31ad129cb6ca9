/*
 * Builds the property editor page for a legend from labelled controls, each bound to a named
 * property ("Orientation", "EdgeColor", "Color", "Location" and others) and tagged with the object
 * name. All layout happens in the constructor. It reuses two constraint objects, one for labels
 * and one for controls, and changes their grid position, span and insets between adds. The
 * location control sits on the left across four rows. Orientation, colors and the font panel stack
 * in the columns to its right, and the button panel is added last.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.LegendPositionControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class LegendPropPanel extends PropertyPanel
{
    /**
     * Passed as the last argument to every control and to the font panel, so all of them carry the
     * same object name.
     */
    private final String OBJ_NAME = "Legend";
    
    public LegendPropPanel()
    {
        super();
        
        setLayout(new GridBagLayout());        

        // Pairs the localized horizontal label with 0 and the vertical label with 1, in that
        // order.
        ComboControl orientationControl = new ComboControl ("Orientation",  this,
                new EnumPair [] {
                        new EnumPair (PropertyEditorResources.getBundle().getString("value.horizontal"), 0),
                        new EnumPair (PropertyEditorResources.getBundle().getString("value.vertical"), 1)}, 
                        OBJ_NAME);
        
        ColorControl textColorControl  = new ColorControl ("TextColor",  this, 
                                                           ColorPicker.NO_OPTIONS,
                                                           ColorPicker.TEXT_ICON,
                                                           PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"),
                                                           OBJ_NAME);
        
        ColorControl edgeColorControl  = new ColorControl ("EdgeColor",  this, 
                                                           ColorPicker.NO_OPTIONS,
                                                           ColorPicker.LINE_ICON,
                                                           PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                                           OBJ_NAME);
        
        ColorControl backgroundColorControl  = new ColorControl ("Color",  this, 
                                                           ColorPicker.NO_OPTIONS,
                                                           ColorPicker.FILL_ICON,
                                                           PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),
                                                           OBJ_NAME);


        LegendPositionControl locationControl  = new LegendPositionControl ("Location",  this, 
                                                                             OBJ_NAME);
        
        protectSizeFromGridBag (textColorControl);
        protectSizeFromGridBag (edgeColorControl);
        protectSizeFromGridBag (backgroundColorControl);
        protectSizeFromGridBag (locationControl);

        // GridBagLayout keeps its own copy of the constraints on each add, so these two objects
        // can be changed and reused below without moving components already placed.
        GridBagConstraints glc = PropertyPanel.createLabelGBC();
        GridBagConstraints gcc = PropertyPanel.createControlGBC();

        // The default is to fill a control to the right, this changes the Label and location to act as the
        //  a leftmost control in the panel.
        gcc.fill    = GridBagConstraints.NONE;
        gcc.weightx = 0.0;
        
        glc.anchor = GridBagConstraints.NORTHWEST;
        gcc.anchor = GridBagConstraints.NORTHWEST;

        glc.insets = new Insets (4, 0, 0,  5);

        // The first row contains legend location and orientation controls.
        gcc.gridy = 0;
        glc.gridy = 0;
        gcc.weightx = 0.0;
        gcc.fill    = GridBagConstraints.NONE;
        // Spanning rows 0 through 3 lets the location control run beside the orientation, colors
        // and font rows. The right inset LG_HORIZ_SPACE separates it from the label column.
        gcc.gridheight = 4;
        gcc.insets = new Insets (PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE, 0,  PropertyPanel.LG_HORIZ_SPACE);
                
        glc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.location")), glc);
        gcc.gridx = 1;
        add (locationControl, gcc);;
        
        gcc.gridy = 0;
        glc.gridy = 0;
        gcc.gridwidth  = 3;
        // Reset from the location control's span of 4, or the orientation control would also span
        // four rows. Width 3 covers columns 3 to 5, the same columns the color controls and font
        // panel use.
        gcc.gridheight = 1;
        gcc.insets = new Insets (PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE, PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE);

        // Labels in column 2 are right-anchored toward the control they name, and this anchor
        // stays in effect for the colors and font labels too.
        glc.anchor = GridBagConstraints.NORTHEAST;
        glc.gridx = 2;
        add (new MJLabel (PropertyEditorResources.getBundle().getString("label.orientation")), glc);
        gcc.gridx = 3;

        add(orientationControl, gcc);

        // Setup the size and location for the next row.
        gcc.gridy = 1;
        glc.gridy = 1;
        // Back to a single column so the edge and background color controls sit side by side in
        // columns 3 and 4.
        gcc.gridwidth  = 1;

        glc.gridx = 2;
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.colors")), glc);
        // The larger bottom inset LG_VERT_SPACE leaves extra room beneath the color row.
        gcc.insets = new Insets (PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE,  PropertyPanel.LG_VERT_SPACE, PropertyPanel.HORIZ_SPACE);

        gcc.gridx = 3;
        add(edgeColorControl,  gcc);

        gcc.gridx = 4;
        add(backgroundColorControl,  gcc);


        // The third row contains the font controls
        gcc.gridy = 2;
        glc.gridy = 2;
        glc.gridx = 2;
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.font")), glc);

        gcc.gridwidth = 3;
        // Rows 2 and 3 here plus rows 0 and 1 above make the right-hand stack end level with the
        // four-row location control.
        gcc.gridheight = 2;
        gcc.insets = new Insets (0, PropertyPanel.HORIZ_SPACE,  0, PropertyPanel.HORIZ_SPACE);
        gcc.gridx = 3;
        add(createFontPanel(this, "TextColor", OBJ_NAME), gcc);
        
        // The spacer uses its own constraints from createBottomSpacerGBC, independent of glc and
        // gcc.
        add(new MJLabel (""), PropertyPanel.createBottomSpacerGBC ());
        
        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        // Only the column is overridden; the other placement settings come from createButtonGBC.
        gbcButton.gridx = 4;
        add(createButtonPanel (), gbcButton);
    }
}
