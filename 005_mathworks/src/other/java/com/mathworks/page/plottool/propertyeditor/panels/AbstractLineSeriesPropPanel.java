/*
 * Builds the appearance section of series panels for line-style plots, with seven property
 * controls for LineStyle, LineWidth, Color, Marker, MarkerSize, MarkerFaceColor and
 * MarkerEdgeColor, each created with this panel as its listener. They are laid out as a line row
 * and a marker row. The base constructor calls createAndLayoutAppearanceControls through
 * createAppearancePanel, so it runs before any subclass field initializers.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

/**
 * Base class for series that plot line series where we include line style, marker style, etc.
 */
public abstract class AbstractLineSeriesPropPanel extends AbstractSeriesPropPanel {

    /**
     * Does this plot series panel use a plot type control?
     */
    protected boolean usesPlotTypeControl() {
        // Returning true makes the base constructor build fPlotTypeCB. layoutControls then places
        // it only when the property editor also shows the plot type.
        return(true);
    }

    /*
     * Create and layout appearance controls.
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel) {
        // Controls
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);

        SizeControl lineWidthControl = new SizeControl("LineWidth", this);

        // The line color picker gets NO_OPTIONS, while both marker pickers below get MARKER. The
        // face and edge pickers differ only by icon and caption.
        ColorControl lineColorControl = new ColorControl(
            "Color",
            this,
            ColorPicker.NO_OPTIONS,
            ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        MarkerStyleControl markerStyleControl = new MarkerStyleControl("Marker", this);

        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);

        ColorControl markerFaceControl = new ColorControl(
            "MarkerFaceColor",
            this,
            ColorPicker.MARKER,
            ColorPicker.FILL_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        ColorControl markerEdgeControl = new ColorControl(
            "MarkerEdgeColor",
            this,
            ColorPicker.MARKER,
            ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // Layout the controls
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceControl);
        protectSizeFromGridBag(markerEdgeControl);

        // Line controls will fit on one row...

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        // weightx 0 and fill NONE keep each control at its preferred width instead of stretching
        // across the row. The same constraint objects are reused for every add, which works
        // because GridBagLayout copies the constraints when a component is added.
        controlGBC.weightx = 0;
        controlGBC.fill = GridBagConstraints.NONE;
        labelGBC.gridx = 0;
        // Both rows share column 0 for their labels; the line row is row 0.
        controlGBC.gridy = labelGBC.gridy = 0;

        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), labelGBC);
        controlGBC.gridx = 1;
        panel.add(lineStyleControl, controlGBC);
        controlGBC.gridx = 2;
        panel.add(lineWidthControl, controlGBC);
        controlGBC.gridx = 3;
        panel.add(lineColorControl, controlGBC);

        // Marker controls also on one row

        controlGBC.gridy = labelGBC.gridy = 1;

        // The marker row is row 1 and needs one more column than the line row. Column 4 holds only
        // the edge color control.
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGBC);
        controlGBC.gridx = 1;
        panel.add(markerStyleControl, controlGBC);
        controlGBC.gridx = 2;
        panel.add(markerSizeControl, controlGBC);
        controlGBC.gridx = 3;
        panel.add(markerFaceControl, controlGBC);
        controlGBC.gridx = 4;
        panel.add(markerEdgeControl, controlGBC);
    }

}
