/*
 * Supplies the appearance section for scatter series on top of AbstractSeriesPropPanel.
 * getPlotSignature hands over the shared SCATTER3 signature, getPlotType names the plot "Scatter",
 * and createAndLayoutAppearanceControls places a single row of marker controls on the panel it is
 * given. The row has a localized marker label in column 0, then marker style, face colour and edge
 * colour in columns 1 to 3.
 */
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
 * ScatterGroupPropPanel is the property panel for Scatter.
 */
public class ScatterGroupPropPanel extends AbstractSeriesPropPanel {
   
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SCATTER3);
    }
    
    protected String getPlotType() {
        return "Scatter";
    }

    /**
     * Controls are added to the given panel, not to this panel. The two constraint objects are
     * reused because GridBagLayout copies them on each add.
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel) {
        MarkerStyleControl markerControl =
            new MarkerStyleControl("Marker", this);
        
        // Face and edge colour share the MARKER picker options and differ only in property, icon
        // and caption.
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this,
            ColorPicker.MARKER, ColorPicker.FILL_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this,
            ColorPicker.MARKER, ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        protectSizeFromGridBag(markerControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
 
        GridBagConstraints labelGridBagConstraints = createLabelGBC();
        GridBagConstraints controlGridBagConstraints = createControlGBC();
        // None of these controls gets an explicit width, so zero weight and no fill keep each one
        // at its own size.
        controlGridBagConstraints.weightx = 0.0;
        controlGridBagConstraints.fill = GridBagConstraints.NONE;
        controlGridBagConstraints.gridy = 0;
        labelGridBagConstraints.gridy = 0;
        labelGridBagConstraints.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 1;
        panel.add(markerControl, controlGridBagConstraints);
        controlGridBagConstraints.gridx = 2;
        panel.add(markerFaceColorControl, controlGridBagConstraints);
        controlGridBagConstraints.gridx = 3;
        panel.add(markerEdgeColorControl, controlGridBagConstraints);
    }
}
