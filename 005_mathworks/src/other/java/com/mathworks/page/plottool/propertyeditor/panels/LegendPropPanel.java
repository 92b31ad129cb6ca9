/*
 * Builds the legend property editor from controls bound to legend properties by name, such as
 * Orientation, EdgeColor, Color and Location, plus a font panel. One label constraint and one
 * control constraint are edited between adds, which works because GridBagLayout copies constraints
 * on each add. The location control fills column 1 across four rows on the left. Orientation,
 * colors and font are stacked in columns 2 to 5 beside it, followed by a bottom spacer and the
 * open/close buttons in column 4.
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
    public LegendPropPanel()
    {
        setLayout(new GridBagLayout());

        // Create all component controls.
        ComboControl orientationControl = new ComboControl("Orientation", 
            this, new EnumPair[] {
                new EnumPair(PropertyEditorResources.getBundle().getString("value.horizontal"),0),
                new EnumPair(PropertyEditorResources.getBundle().getString("value.vertical"),1)
            });

        ColorControl textColorControl = new ColorControl("TextColor", 
            this, ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"));
        ColorControl lineColorControl = new ColorControl("EdgeColor", 
            this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        ColorControl colorControl = new ColorControl("Color", 
            this, ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));

        LegendPositionControl positionControl = new LegendPositionControl("Location", this);

        protectSizeFromGridBag(textColorControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(colorControl);
        protectSizeFromGridBag(positionControl);

        // Add controls to panel.
        GridBagConstraints labelGbc = createLabelGBC();
        GridBagConstraints fieldGbc = createControlGBC();
        fieldGbc.fill = GridBagConstraints.NONE;
        fieldGbc.weightx = 0;

        // Because the location control spans four rows, a NORTHWEST anchor keeps the Location
        // label at the top of that tall area rather than centred.
        labelGbc.anchor = GridBagConstraints.NORTHWEST;
        fieldGbc.anchor = GridBagConstraints.NORTHWEST;
        labelGbc.insets = new Insets(4,0,0,5);
        fieldGbc.gridy = 0;
        labelGbc.gridy = 0;
        fieldGbc.weightx = 0;
        fieldGbc.fill = GridBagConstraints.NONE;

        // Add the Position control.
        fieldGbc.gridheight = 4;
        // LG_HORIZ_SPACE on the right widens the gap between the location control and the labels
        // in column 2.
        fieldGbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, 0, LG_HORIZ_SPACE);
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.location")), labelGbc);
        fieldGbc.gridx = 1;
        add(positionControl, fieldGbc);
        fieldGbc.gridy = 0;
        labelGbc.gridy = 0;

        // Add the Orientation control.
        fieldGbc.gridwidth = 3;
        // Reset to 1 because fieldGbc still carries the gridheight of 4 from the location control.
        fieldGbc.gridheight = 1;
        fieldGbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        // NORTHEAST aligns these column-2 labels to the right, against their controls in column 3.
        labelGbc.anchor = GridBagConstraints.NORTHEAST;
        labelGbc.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.orientation")), labelGbc);
        fieldGbc.gridx = 3;
        add(orientationControl, fieldGbc);

        // Add the edge and background color controls.
        fieldGbc.gridy = 1;
        labelGbc.gridy = 1;
        // Back to one column each, so the edge color goes in column 3 and the background color in
        // column 4.
        fieldGbc.gridwidth = 1;
        labelGbc.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), labelGbc);
        // LG_VERT_SPACE adds extra space below the color row, before the font row.
        fieldGbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, LG_VERT_SPACE, HORIZ_SPACE);
        fieldGbc.gridx = 3;
        add(lineColorControl, fieldGbc);
        fieldGbc.gridx = 4;
        add(colorControl, fieldGbc);

        fieldGbc.gridy = 2;
        labelGbc.gridy = 2;

        // Add the Font panel.
        labelGbc.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGbc);
        fieldGbc.gridwidth = 3;
        // The font panel spans columns 3 to 5 and rows 2 and 3, filling the rest of the area
        // beside the location control.
        fieldGbc.gridheight = 2;
        fieldGbc.insets = new Insets(0, HORIZ_SPACE, 0, HORIZ_SPACE);
        fieldGbc.gridx = 3;
        add(createFontPanel(this, "TextColor"), fieldGbc);

        // Add the spacing label and open/close buttons.
        add(new MJLabel(""), createBottomSpacerGBC());
        GridBagConstraints closeGBC = createButtonGBC();
        // Column 4 is fixed here; fieldGbc.gridx is 3 at this point, so gridx + 1 would give the
        // same column.
        closeGBC.gridx = 4;
        add(createButtonPanel(), closeGBC);
    }
}
