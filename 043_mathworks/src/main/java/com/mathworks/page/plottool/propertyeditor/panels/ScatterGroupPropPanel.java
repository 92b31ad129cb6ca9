package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

/**
 * ScatterGroupPropPanel is derived from AbstractSeriesPropPanel and provides
 * all of the controls and lays them out for the scatter series.
 * 
 */
public class ScatterGroupPropPanel extends AbstractSeriesPropPanel
{
    /**
     * Looks up the SCATTER3 signature in PlotMetadata.
     */
    protected PlotSignature getPlotSignature()
    {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SCATTER3);
    }
    
    protected String getPlotType()
    {
        return "Scatter";
    }

    /**
     * Lays out one Marker row: the label in column 0, then marker style, face color and edge color
     * in columns 1 to 3. No widths are set, so each control keeps its own size.
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel)
    {
        // create properties that apply to the scatter series
        MarkerStyleControl markerControl = new MarkerStyleControl("Marker", this, getGroupName());
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), getGroupName());
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), getGroupName());
    
        // make sure all controls can squeeze down correctly with gridbag layout
        protectSizeFromGridBag(markerControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);

        // get the gridbag constraints to start with, and ensure default is no fill
        GridBagConstraints labelGbc = PropertyPanel.createLabelGBC();
        GridBagConstraints propertyGbc = PropertyPanel.createControlGBC();
        // Without weight or fill, the controls stay at their own width rather than spreading
        // across the row.
        propertyGbc.weightx = 0.0; 
        propertyGbc.fill = GridBagConstraints.NONE;

        // do the marker controls
        propertyGbc.gridy = 0;
        labelGbc.gridy = 0;
        labelGbc.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGbc);
        propertyGbc.gridx = 1;
        panel.add(markerControl, propertyGbc);
        propertyGbc.gridx = 2;
        panel.add(markerFaceColorControl, propertyGbc);
        propertyGbc.gridx = 3;
        panel.add(markerEdgeColorControl, propertyGbc);
    }
}
