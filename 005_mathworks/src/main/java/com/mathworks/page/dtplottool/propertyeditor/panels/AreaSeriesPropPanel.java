/*
 * Supplies the series property panel for area plots. The data source rows come from the area plot
 * signature, the plot type combo is shown, and the appearance panel holds two rows. The first row
 * edits BaseValue with a text field beside the baseline label. The second row, beside the area
 * label, holds line style, line width, face color and edge color controls. The superclass calls
 * these methods while it is being constructed, so they use no fields of this class.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

public class AreaSeriesPropPanel extends AbstractSeriesPropPanel {

    /**
     * The signature's primary arguments decide which data source rows the superclass creates.
     */
    protected PlotSignature getPlotSignature()
    {
        PlotSignature sig = PlotMetadata.getPlotSignature(
                    PlotCommandDescriptor.AREA);
        return sig;
    }

    protected String getPlotType()
    {
        // This value is passed to the combo's setSelectedItem both when the combo is built and
        // after each setObject.
        return "Area"; // Special unlocalized message
    }

    protected boolean usesPlotTypeControl()
    {
        return true;
    }

    protected void createAndLayoutAppearanceControls(final MJPanel appearancePanel)
    {
        // Appearance panel controls (a baseline row and an area row)
        final MJLabel baseLabelL = new MJLabel(
            PropertyEditorResources.getBundle().getString(
                               "label.baseline"));
        final MJLabel baseL = new MJLabel(
            PropertyEditorResources.getBundle().getString(
                               "label.area"));

        final LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        final SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        // Face and edge colors use the surface and patch color options, unlike the colors in the
        // line series panel.
        final ColorControl faceColorControl = new ColorControl("FaceColor", this, ColorPicker.SURFACE_AND_PATCH,
                                          ColorPicker.FILL_ICON,
                                          PropertyEditorResources.getBundle().getString("ColorControl" +
                                                                        ".caption.facecolor"));
        final ColorControl edgeColorControl = new ColorControl("EdgeColor", this,
                                          ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON,
                                          PropertyEditorResources.getBundle().getString("ColorControl" +
                                                                        ".caption.edgecolor"));
        final TextControl baseValueControl = new TextControl("BaseValue", this);
        baseValueControl.setWidth(70);
        
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(faceColorControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(baseValueControl);

        // Layout components in two rows
        GridBagConstraints controlGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints gbc = PropertyPanel.createControlGBC();
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        controlGBC.gridx = 0;
        gbc.gridy = 0;
        controlGBC.gridy = 0;
        appearancePanel.add(baseLabelL, controlGBC);
        gbc.gridx = 1;
        appearancePanel.add(baseValueControl, gbc);
        // The base value row has one control and the area row four, so columns 2 to 4 are filled
        // only in the second row.
        gbc.gridy = 1;
        controlGBC.gridy = 1;
        appearancePanel.add(baseL, controlGBC);
        gbc.gridx = 1;
        appearancePanel.add(lineStyleControl, gbc);
        gbc.gridx = 2;
        appearancePanel.add(lineWidthControl, gbc);
        gbc.gridx = 3;
        appearancePanel.add(faceColorControl, gbc);
        gbc.gridx = 4;
        appearancePanel.add(edgeColorControl, gbc);
    }
}
