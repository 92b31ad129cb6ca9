/*
 * Builds the property panel for a patch as a three-row GridBagLayout form. The face row holds the
 * face color button. The edge row holds line style, width and edge color. The marker row holds
 * marker style, size, face color and edge color. Labels go in column 0 and controls fill columns 1
 * to 4, with the shared button panel after the last column. The two alpha controls and the
 * vertices control are created and sized, but only the controls in the three rows are added.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class PatchPropPanel extends PropertyPanel {

    public PatchPropPanel() {
        super();
        setLayout(new GridBagLayout());

        // vertices (created but not placed in the layout)
        TextControl vertsControl = new TextControl("Vertices", this);

        // patch face
        ColorControl faceColorControl = new ColorControl("FaceColor", this, ColorPicker.SURFACE_AND_PATCH,
                ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        // patch edge
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        // Edits the EdgeColor property but shows the line color caption.
        ColorControl lineColorControl = new ColorControl("EdgeColor", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        // patch markers
        MarkerStyleControl markerStyleControl = new MarkerStyleControl("Marker", this);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this,
                ColorPicker.MARKER, ColorPicker.FILL_ICON, 
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this,
                ColorPicker.MARKER, ColorPicker.LINE_ICON, 
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // alpha controls
        AlphaControl faceAlphaControl = new AlphaControl("FaceAlpha", this);
        AlphaControl edgeAlphaControl = new AlphaControl("EdgeAlpha", this);

        // Style and alpha controls get a width of 100 and size controls 70, so the edge and marker
        // rows share widths in columns 1 and 2.
        vertsControl.setWidth(100);
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(70);
        markerStyleControl.setWidth(100);
        markerSizeControl.setWidth(70);
        faceAlphaControl.setWidth(100);
        edgeAlphaControl.setWidth(100);

        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(faceAlphaControl);
        protectSizeFromGridBag(edgeAlphaControl);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();

        // labels are left aligned
        labelGBC.anchor = GridBagConstraints.WEST;

        // Face-label
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Zero weight and no fill carry over to every control in all three rows.
        controlGBC.weightx = 0.0;
        controlGBC.fill = GridBagConstraints.NONE;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchface")), labelGBC);

        // faceColor button
        controlGBC.gridx = 1;
        // The face row uses only column 1.
        add(faceColorControl, controlGBC);

        // Edge-label
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchedge")), labelGBC);

        // lineStyle combo
        controlGBC.gridx = 1;
        add(lineStyleControl, controlGBC);

        // lineWidth level
        controlGBC.gridx = 2;
        add(lineWidthControl, controlGBC);

        // lineColor button
        controlGBC.gridx = 3;
        add(lineColorControl, controlGBC);

        // Marker-label
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchmarkers")), labelGBC);

        // markerStyle combo
        controlGBC.gridx = 1;
        add(markerStyleControl, controlGBC);

        // markerSize
        controlGBC.gridx = 2;
        add(markerSizeControl, controlGBC);

        // markerFaceColor
        controlGBC.gridx = 3;
        add(markerFaceColorControl, controlGBC);

        // markerEdgeColor
        controlGBC.gridx = 4;
        add(markerEdgeColorControl, controlGBC);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints buttongbc = PropertyPanel.createButtonGBC();
        // controlGBC.gridx ends at 4, so the button panel goes in column 5.
        buttongbc.gridx = controlGBC.gridx + 1;
        add(createButtonPanel(), buttongbc);
    }

}
