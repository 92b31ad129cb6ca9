/*
 * Builds the appearance section shared by line-based series panels as a two-row grid. The Line row
 * holds style, width and color in columns 1 to 3, and the Marker row holds marker, size, face
 * color and edge color in columns 1 to 4, each row headed by a label in column 0. Every control is
 * bound to a property name and to getSeriesName(), the plot type plus "Series". The base
 * constructor calls both methods, so they run before any subclass field initialisers.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

public abstract class AbstractLineSeriesPropPanel
    extends AbstractSeriesPropPanel {

    /**
     * Returning true makes the base constructor build the plot type combo box, and lets
     * layoutControls and setObject use it.
     */
    protected boolean usesPlotTypeControl() {
        return true;    // This assumes we'll have a plot type control for all
                        // of our derived classes, all of which generate line
                        // series.
    }

    protected void createAndLayoutAppearanceControls( MJPanel panel ) {
        // create controls
        final LineStyleControl lineStyleCtrl        = new LineStyleControl("LineStyle", this, getSeriesName());
        final SizeControl lineWidthCtrl             = new SizeControl("LineWidth", this, getSeriesName());
        // The marker color controls below pass ColorPicker.MARKER instead of NO_OPTIONS, so the
        // line color picker and the marker color pickers get different options.
        final ColorControl lineColorCtrl            = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), getSeriesName());

        final MarkerStyleControl markerCtrl         = new MarkerStyleControl("Marker", this, getSeriesName());
        final SizeControl markerSizeCtrl            = new SizeControl("MarkerSize", this, getSeriesName());
        final ColorControl markerFaceColorCtrl      = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), getSeriesName());
        final ColorControl markerEdgeColorCtrl      = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), getSeriesName());

        // override default GridBagLayout size protection
        protectSizeFromGridBag(lineStyleCtrl);
        protectSizeFromGridBag(lineWidthCtrl);
        protectSizeFromGridBag(lineColorCtrl);
        protectSizeFromGridBag(markerCtrl);
        protectSizeFromGridBag(markerSizeCtrl);
        protectSizeFromGridBag(markerFaceColorCtrl);
        protectSizeFromGridBag(markerEdgeColorCtrl);

        // layout controls
        GridBagConstraints gbc_Label = PropertyPanel.createLabelGBC();
        GridBagConstraints gbc_Control = PropertyPanel.createControlGBC();
        // Zero weight and no fill keep each control at its own size instead of stretching across
        // extra width.
        gbc_Control.weightx = 0;
        gbc_Control.fill = GridBagConstraints.NONE;
        gbc_Label.gridx = 0;
        // The same constraint objects are reused for every add. GridBagLayout copies them when a
        // component is added, so changing gridx or gridy afterwards does not move earlier
        // components.
        gbc_Control.gridy = 0;
        gbc_Label.gridy = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), gbc_Label);
        gbc_Control.gridx = 1;
        panel.add(lineStyleCtrl, gbc_Control);

        gbc_Control.gridx = 2;
        panel.add(lineWidthCtrl, gbc_Control);

        gbc_Control.gridx = 3;
        panel.add(lineColorCtrl, gbc_Control);

        gbc_Control.gridy = 1;
        gbc_Label.gridy = 1;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), gbc_Label);
        gbc_Control.gridx = 1;
        panel.add(markerCtrl, gbc_Control);

        gbc_Control.gridx = 2;
        panel.add(markerSizeCtrl, gbc_Control);

        gbc_Control.gridx = 3;
        panel.add(markerFaceColorCtrl, gbc_Control);

        // The edge color takes column 4, so the marker row is one column wider than the line row.
        gbc_Control.gridx = 4;
        panel.add(markerEdgeColorCtrl, gbc_Control);
    }
}
