/*
 * Builds the shared appearance panel for line-based series panels and turns on the plot type combo
 * for all of them. The superclass calls createAndLayoutAppearanceControls while it builds its
 * appearance panel. That method fills the GridBagLayout panel with two rows: a line row with
 * style, width and color controls, and a marker row with style, size, face color and edge color
 * controls. Each control is built with the property name it edits and this panel, and the row
 * labels come from the resource bundle.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

public abstract class AbstractLineSeriesPropPanel extends AbstractSeriesPropPanel {

    /**
     * Returning true makes the superclass constructor create the plot type combo box, and it lets
     * layoutControls show the combo when the property editor asks for it.
     */
    protected boolean usesPlotTypeControl()
    {
        return true;
    }

    // For line series, most property settings are similar, so totally handle this
    // right here and you don't have to be concrete.
    protected void createAndLayoutAppearanceControls(final MJPanel appearancePanel)
    {
        // Appearance panel controls (a line row and a marker row)
        final LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        final SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        final ColorControl lineColorControl = new ColorControl(
                "Color", this, ColorPicker.NO_OPTIONS,
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl" +
                                                              ".caption.linecolor"));
        final MarkerStyleControl markerStyleControl = new MarkerStyleControl(
               "Marker", this);
        final SizeControl markerSizeControl = new SizeControl(
               "MarkerSize", this);
        final ColorControl markerFaceColorControl = new ColorControl(
                "MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl" +
                                                              ".caption.facecolor"));
        final ColorControl markerEdgeColorControl = new ColorControl(
                "MarkerEdgeColor", this, ColorPicker.MARKER,
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl" +
                                                              ".caption.edgecolor"));
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);

        // Despite the names, controlGBC comes from createLabelGBC and places the two row labels in
        // column 0, while gbc places the controls.
        GridBagConstraints controlGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints gbc = PropertyPanel.createControlGBC();
        // Zero weight and no fill keep each control at its own size instead of stretching it
        // across the extra width of the panel.
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        controlGBC.gridx = 0;
        gbc.gridy = 0;
        controlGBC.gridy = 0;
        appearancePanel.add(new MJLabel(
            PropertyEditorResources.getBundle().getString(
                               "label.line")), controlGBC);
        gbc.gridx = 1;
        appearancePanel.add(lineStyleControl, gbc);
        gbc.gridx = 2;
        appearancePanel.add(lineWidthControl, gbc);
        gbc.gridx = 3;
        appearancePanel.add(lineColorControl, gbc);
        // The marker row reuses the same constraints objects, so only gridy and gridx change. The
        // marker row has one more control than the line row, so the edge color control alone sits
        // in column 4.
        gbc.gridy = 1;
        controlGBC.gridy = 1;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().
                                getString("label.marker")), controlGBC);
        gbc.gridx = 1;
        appearancePanel.add(markerStyleControl, gbc);
        gbc.gridx = 2;
        appearancePanel.add(markerSizeControl, gbc);
        gbc.gridx = 3;
        appearancePanel.add(markerFaceColorControl, gbc);
        gbc.gridx = 4;
        appearancePanel.add(markerEdgeColorControl, gbc);
    }
}
