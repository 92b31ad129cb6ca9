/*
 * Builds the patch property editor with property-named controls such as FaceColor, EdgeColor and
 * MarkerSize, laid out in three labelled rows. The Face row holds face color; the Edge row holds
 * line style, width and edge color; the Markers row holds style, size, face color and edge color.
 * The narrow controls get fixed widths and are size-protected before layout. The shared
 * constraints then move down one row per group and step gridx across each row, so the marker row
 * ends in column 4 and the buttons go in column 5.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class PatchPropPanel extends PropertyPanel
{
    public PatchPropPanel()
    {
        setLayout(new GridBagLayout());

        // Create all component controls.
        TextControl verticesControl = new TextControl("Vertices", this);
        // The face color uses the SURFACE_AND_PATCH option, unlike NO_OPTIONS for the edge color
        // and MARKER for the marker colors.
        ColorControl faceColorControl = new ColorControl("FaceColor", 
            this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.FILL_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        LineStyleControl edgeLineStyleControl = new LineStyleControl("LineStyle",this);
        SizeControl edgeLineWidthControl = new SizeControl("LineWidth", this);
        ColorControl edgeColorControl = new ColorControl("EdgeColor", 
            this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        MarkerStyleControl markerStyleControl = new MarkerStyleControl("Marker",this);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor",
            this, ColorPicker.MARKER, ColorPicker.FILL_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", 
            this, ColorPicker.MARKER, ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        AlphaControl faceAlphaControl = new AlphaControl("FaceAlpha", this);
        AlphaControl edgeAlphaControl = new AlphaControl("EdgeAlpha", this);

        // Limit the sizes of the narrow combo boxes.
        verticesControl.setWidth(100);
        // Style controls are 100 wide; width and size controls are 70.
        edgeLineStyleControl.setWidth(100);
        edgeLineWidthControl.setWidth(70);
        markerStyleControl.setWidth(100);
        markerSizeControl.setWidth(70);
        faceAlphaControl.setWidth(100);
        edgeAlphaControl.setWidth(100);

        // Set combo boxes to their minimum size so that they are not stretched by resizing.
        protectSizeFromGridBag(edgeLineStyleControl);
        protectSizeFromGridBag(edgeLineWidthControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(faceAlphaControl);
        protectSizeFromGridBag(edgeAlphaControl);

        // Add controls to panel
        GridBagConstraints labelGbc = createLabelGBC();
        // GridBagLayout copies these constraints on each add, so changing them later does not move
        // components already added.
        GridBagConstraints fieldGbc = createControlGBC();
        fieldGbc.gridy = 0;
        labelGbc.gridy = 0;
        // WEST aligns the Face, Edge and Markers labels to the left.
        labelGbc.anchor = GridBagConstraints.WEST;
        fieldGbc.weightx = 0;
        fieldGbc.fill = GridBagConstraints.NONE;

        // Add the Face controls.        
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchface")), labelGbc);
        fieldGbc.gridx = 1;
        // The face row holds only this one control, in column 1.
        add(faceColorControl, fieldGbc);

        // Add the Edge controls.
        fieldGbc.gridy = 1;
        labelGbc.gridy = 1;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchedge")), labelGbc);
        fieldGbc.gridx = 1;
        // With gridx++ between adds, the edge controls fill columns 1 to 3.
        add(edgeLineStyleControl, fieldGbc);
        fieldGbc.gridx++;
        add(edgeLineWidthControl, fieldGbc);
        fieldGbc.gridx++;
        add(edgeColorControl, fieldGbc);

        // Add the Marker controls.
        fieldGbc.gridy = 2;
        labelGbc.gridy = 2;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchmarkers")), labelGbc);
        fieldGbc.gridx = 1;
        add(markerStyleControl, fieldGbc);
        fieldGbc.gridx++;
        add(markerSizeControl, fieldGbc);
        fieldGbc.gridx++;
        add(markerFaceColorControl, fieldGbc);
        fieldGbc.gridx++;
        add(markerEdgeColorControl, fieldGbc);

        // Add the spacing label and open/close buttons.
        add(new MJLabel(""), createBottomSpacerGBC());
        GridBagConstraints closeGBC = createButtonGBC();
        // fieldGbc.gridx is 4 after the marker row, so the buttons land in column 5.
        closeGBC.gridx = fieldGbc.gridx + 1;
        add(createButtonPanel(), closeGBC);
    }
}
