/*
 * Builds the line property editor in two rows. The Line row holds style, width and color; the
 * Marker row holds style, size, face color and edge color. Each control takes a line property name
 * such as LineWidth or MarkerFaceColor. The narrow controls get fixed widths, and all are
 * size-protected before layout. The shared control constraint then steps gridx across each row, so
 * the marker row ends in column 4 and the button panel goes in column 5.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LinePropPanel extends PropertyPanel
{
    public LinePropPanel()
    {
        setLayout(new GridBagLayout());

        // Create all component controls.
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle",this);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        ColorControl lineColorControl = new ColorControl("Color", 
            this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        MarkerStyleControl markerStyleControl = new MarkerStyleControl("Marker",this);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);
        // Both marker colors use the ColorPicker.MARKER option, while the line color uses
        // NO_OPTIONS.
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", 
            this, ColorPicker.MARKER, ColorPicker.FILL_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor",
            this, ColorPicker.MARKER, ColorPicker.LINE_ICON, 
            PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // Limit the sizes of the narrow combo boxes.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(70);
        markerStyleControl.setWidth(100);
        markerSizeControl.setWidth(70);

        // Set combo boxes to their minimum size so that they are not stretched by resizing.
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
	
        // Add controls to panel
        GridBagConstraints labelGbc = createLabelGBC();
        GridBagConstraints fieldGbc = createControlGBC();
        fieldGbc.gridy = 0;
        labelGbc.gridy = 0;
        // EAST aligns the Line and Marker labels to the right, against the controls in column 1.
        labelGbc.anchor = GridBagConstraints.EAST;
        fieldGbc.weightx = 0;
        fieldGbc.fill = GridBagConstraints.NONE;

        // Add the Line controls.        
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), labelGbc);
        fieldGbc.gridx = 1;
        add(lineStyleControl, fieldGbc);
        // Incrementing gridx puts the width in column 2 and the color in column 3.
        fieldGbc.gridx++;
        add(lineWidthControl, fieldGbc);
        fieldGbc.gridx++;
        add(lineColorControl, fieldGbc);

        // Add the Marker controls.
        fieldGbc.gridy = 1;
        labelGbc.gridy = 1;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGbc);
        fieldGbc.gridx = 1;
        add(markerStyleControl, fieldGbc);
        fieldGbc.gridx++;
        add(markerSizeControl, fieldGbc);
        fieldGbc.gridx++;
        add(markerFaceColorControl, fieldGbc);
        // The marker row has one more control than the line row, so it ends at column 4.
        fieldGbc.gridx++;
        add(markerEdgeColorControl, fieldGbc);

        // Add a spacing label and open/close buttons.
        add(new MJLabel(""), createBottomSpacerGBC());
        GridBagConstraints closeGBC = createButtonGBC();
        // fieldGbc.gridx is 4 after the marker row, so the buttons land in column 5.
        closeGBC.gridx = fieldGbc.gridx + 1;
        add(createButtonPanel(), closeGBC);
    }
}
