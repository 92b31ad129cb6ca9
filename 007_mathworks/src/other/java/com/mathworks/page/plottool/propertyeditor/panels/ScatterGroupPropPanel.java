/*
 * Supplies the scatter-specific parts of a series property panel based on AbstractSeriesPropPanel.
 * These are the plot signature looked up for the SCATTER3 command, the plot type name "Scatter",
 * the rule for which arguments are required, and the appearance controls. The appearance section
 * is a single row: a Marker label followed by the marker style combo and the marker face and edge
 * color swatches. Each control is bound to the panel's group name rather than a fixed object name.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

/**
 * A Property Panel that shows property controls for SCATTER.
 */
public class ScatterGroupPropPanel extends AbstractSeriesPropPanel {

    //==================================================================================================================
    // Methods overridden from AbstractSeriesPropPanel
    //==================================================================================================================

    @Override
    protected PlotSignature getPlotSignature() {
        // The signature comes from the SCATTER3 descriptor, while the type name below is plain
        // "Scatter".
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SCATTER3);
    }

    @Override
    protected String getPlotType() {
        return "Scatter";
    }

    /**
     * An argument named exactly "C" is required whatever its descriptor says. Any other name falls
     * through to the parent's rule. The match is case-sensitive, and calling equals on the literal
     * means a null name is simply not matched.
     */
    @Override
    protected boolean isPropertyRequired(PlotArgDescriptor propertyDescriptor) {
        // the color argument "C" is always required
        if ("C".equals(propertyDescriptor.getName())) return true;
        return super.isPropertyRequired(propertyDescriptor);
    }

    @Override
    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {
        // Each control takes its property name, this panel and the name returned by
        // getGroupName().
        CategoricalVariableComboControl markerControl = new CategoricalVariableComboControl("Marker", this, getGroupName());

        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this,
                                                 ColorPicker.MARKER, ColorPicker.FILL_ICON,
                                                 PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                                                 getGroupName());
        // The edge swatch uses the SCATTER_EDGECOLOR picker option, while the face swatch above
        // uses MARKER.
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this,
                                                 ColorPicker.SCATTER_EDGECOLOR,  ColorPicker.LINE_ICON,
                                                 PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                                 getGroupName());
        // Protect controls from LayoutManager size sabotage:
        protectSizeFromGridBag(markerControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);

        // Lay out and add the controls
        GridBagConstraints labelConstraints = PropertyPanel.createLabelGBC();
        GridBagConstraints controlConstraints = PropertyPanel.createControlGBC();
        // weightx 0 with fill NONE keeps the three controls at their own sizes, side by side.
        controlConstraints.weightx = 0;
        controlConstraints.fill = GridBagConstraints.NONE;

        // Only row 0 is used: the label sits in column 0 and the three controls in columns 1 to 3.
        // They share one constraints object because add copies it.
        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        labelConstraints.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelConstraints);
        controlConstraints.gridx = 1;
        appearancePanel.add(markerControl, controlConstraints);  // style combo
        controlConstraints.gridx = 2;
        appearancePanel.add(markerFaceColorControl, controlConstraints); // face color
        controlConstraints.gridx = 3;
        appearancePanel.add(markerEdgeColorControl, controlConstraints); // edge color
    }
}
