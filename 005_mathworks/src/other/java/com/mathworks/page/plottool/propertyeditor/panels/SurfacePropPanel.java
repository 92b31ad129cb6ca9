/*
 * Builds a standalone surface property panel on its own GridBagLayout, arranged in three rows of
 * faces, edges and markers: column 0 carries the row labels and columns 1 to 4 the color,
 * line-style, size and marker controls. Line and marker style and size controls get a fixed width
 * before layout. After the grid, an empty label is added with bottom-spacer constraints, and the
 * button panel from createButtonPanel is placed in the column of the last control added.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class SurfacePropPanel extends PropertyPanel {

    public SurfacePropPanel() {

        //
        //  Create a layout manager for this panel
        //
        setLayout(new GridBagLayout());

        //
        //  Create property controls for this panel
        //
       ColorControl edgeColor = new ColorControl("EdgeColor", this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
       ColorControl faceColor = new ColorControl("FaceColor", this, ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
       PropertyPanel.LineStyleControl lineStyle = new PropertyPanel.LineStyleControl("LineStyle", this);
       PropertyPanel.SizeControl lineWidth = new PropertyPanel.SizeControl("LineWidth", this);
       PropertyPanel.MarkerStyleControl markerStyle = new PropertyPanel.MarkerStyleControl("Marker", this);
       PropertyPanel.SizeControl markerSize = new PropertyPanel.SizeControl("MarkerSize", this);
       ColorControl markerFaceColor = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
       ColorControl markerEdgeColor = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
       PropertyPanel.AlphaControl faceAlpha = new PropertyPanel.AlphaControl("FaceAlpha", this);
       PropertyPanel.AlphaControl edgeAlpha = new PropertyPanel.AlphaControl("EdgeAlpha", this);
        
       // The line and marker style and size controls, plus both alpha controls, are fixed at 70
       // pixels wide.
       lineStyle.setWidth(70);
       lineWidth.setWidth(70);
       markerStyle.setWidth(70);
       markerSize.setWidth(70);
       faceAlpha.setWidth(70);
       edgeAlpha.setWidth(70);
 
       protectSizeFromGridBag(edgeColor);
       protectSizeFromGridBag(faceColor);
       protectSizeFromGridBag(lineStyle);
       protectSizeFromGridBag(lineWidth);
       protectSizeFromGridBag(markerStyle);
       protectSizeFromGridBag(markerSize);
       protectSizeFromGridBag(markerFaceColor);
       protectSizeFromGridBag(markerEdgeColor);
       protectSizeFromGridBag(faceAlpha);
       protectSizeFromGridBag(edgeAlpha);
        //
        //  Instantiate the grid bag constraints for the property controls
        //
       final GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
       final GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        

        //
        //  Lay out all of the unique controls for this panel
        //
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // The WEST anchor is set once and stays, since only gridx and gridy change later, so all
        // three row labels align left in column 0.
        labelGBC.anchor = GridBagConstraints.WEST;

        // Zero weight and no fill keep each control at its preferred size rather than stretching.
        controlGBC.weightx = 0;
        controlGBC.fill = GridBagConstraints.NONE;
        
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), labelGBC);
        controlGBC.gridx = 1;
        add(faceColor, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), labelGBC);
        controlGBC.gridx = 1;
        add(lineStyle, controlGBC);
        controlGBC.gridx = 2;
        add(lineWidth, controlGBC);
        controlGBC.gridx = 3;
        add(edgeColor, controlGBC);

        // Markers row, e.g. marker style at (1,2), size at (2,2), face color at (3,2) and edge
        // color at (4,2), the widest row.
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), labelGBC);
        controlGBC.gridx = 1;
        add(markerStyle, controlGBC);
        controlGBC.gridx = 2;
        add(markerSize, controlGBC);
        controlGBC.gridx = 3;
        add(markerFaceColor, controlGBC);
        controlGBC.gridx = 4;
        add(markerEdgeColor, controlGBC);

        //
        //  Add the bottom spacer and the button panel
        //
        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        // controlGBC.gridx is 4 here, last set for the marker edge color, so the button panel
        // lines up under that column; adding controls after the markers row would shift it.
        GridBagConstraints c = PropertyPanel.createButtonGBC();
        c.gridx  = controlGBC.gridx;
        add(createButtonPanel(), c);
    }

}
