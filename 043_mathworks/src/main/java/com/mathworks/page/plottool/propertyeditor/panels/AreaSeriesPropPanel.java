/*
 * Supplies the area-series panel. The data source rows come from the area plot signature. The
 * appearance section is a grid whose first row holds the base value text field and whose second
 * row holds line style, line width, face color and edge color in columns 1 to 4. Every appearance
 * control is bound to the series name "AreaSeries", which is built from getPlotType().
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
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

public class AreaSeriesPropPanel
    extends AbstractSeriesPropPanel {

    /**
     * The base createDataSourcesPanel adds one labelled data source row per primary argument of
     * this signature, and also gives each optional argument a DataMode property.
     */
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.AREA);
    }

    /**
     * Also used to preselect the plot type combo box, and passed directly to the DisplayName
     * control.
     */
    protected String getPlotType() {
        return "Area";
    }

    /**
     * Turns on the plot type combo box, so the layout may show it and a change of selection
     * triggers a change of series type.
     */
    protected boolean usesPlotTypeControl() {
        return true;
    }

    protected void createAndLayoutAppearanceControls( MJPanel panel ) {
        // create controls
        final LineStyleControl lineStyleCtrl    = new LineStyleControl("LineStyle", this, getSeriesName());
        final SizeControl lineWidthCtrl         = new SizeControl("LineWidth", this, getSeriesName());
        final ColorControl faceColorCtrl        = new ColorControl("FaceColor", this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), getSeriesName());
        final ColorControl edgeColorCtrl        = new ColorControl("EdgeColor", this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), getSeriesName());
        final TextControl baseValueCtrl         = new TextControl("BaseValue", this, getSeriesName());
        // A fixed width of 70, wider than the 60 the base class gives the name and data source
        // fields.
        baseValueCtrl.setWidth(70);

        // override default GridBagLayout size protection
        protectSizeFromGridBag(lineStyleCtrl);
        protectSizeFromGridBag(lineWidthCtrl);
        protectSizeFromGridBag(faceColorCtrl);
        protectSizeFromGridBag(edgeColorCtrl);
        protectSizeFromGridBag(baseValueCtrl);

        // layout controls
        GridBagConstraints gbc_Label = PropertyPanel.createLabelGBC();
        GridBagConstraints gbc_Control = PropertyPanel.createControlGBC();
        gbc_Control.weightx = 0;
        gbc_Control.fill = GridBagConstraints.NONE;
        gbc_Label.gridx = 0;
        gbc_Control.gridy = 0;
        gbc_Label.gridy = 0;
        // The baseline row comes first, above the area row, with its single control in column 1.
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.baseline")), gbc_Label);
        gbc_Control.gridx = 1;
        panel.add(baseValueCtrl, gbc_Control);

        gbc_Control.gridy = 1;
        gbc_Label.gridy = 1;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.area")), gbc_Label);
        gbc_Control.gridx = 1;
        panel.add(lineStyleCtrl, gbc_Control);

        gbc_Control.gridx = 2;
        panel.add(lineWidthCtrl, gbc_Control);

        gbc_Control.gridx = 3;
        panel.add(faceColorCtrl, gbc_Control);

        gbc_Control.gridx = 4;
        panel.add(edgeColorCtrl, gbc_Control);
    }
}
