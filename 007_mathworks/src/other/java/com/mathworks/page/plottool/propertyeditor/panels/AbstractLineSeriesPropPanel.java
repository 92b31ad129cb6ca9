/*
 * Builds the appearance section for series drawn with lines and markers, and turns on the base
 * class's plot type combo. The section is a grid with a line row (style, width, colour) and a
 * marker row (style, size, face colour, edge colour). Each control is tied to one named series
 * property and is scoped by getSeriesName(). Subclasses can swap in a different line style or
 * marker style control by overriding the two factory methods; the rest of the layout stays fixed.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;

/**
 * Base property panel for series drawn with lines and markers.
 */
public abstract class AbstractLineSeriesPropPanel extends AbstractSeriesPropPanel {
    /**
     * The base constructor reads this before any subclass field initialiser has run, so an
     * override must return a constant and must not depend on instance state.
     */
    protected boolean usesPlotTypeControl() { return true; }

    /**
     * Creates the control for the "LineStyle" property. Subclasses may
     * override this to supply a different control.
     */
    protected ComboControl createMCOSLineStyleControl() {
        return new CategoricalVariableComboControl("LineStyle", this,
                getSeriesName());
    }

    /**
     * Creates the control for the "Marker" property. Subclasses may
     * override this to supply a different control.
     */
    protected ComboControl createMCOSMarkerStyleControl() {
        return new CategoricalVariableComboControl("Marker", this,
                getSeriesName());
    }

    /**
     * The base constructor reaches this through createAppearancePanel, so it and both factory
     * methods run before the fields of any subclass are set.
     */
    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {
        final ComboControl lineStyle = createMCOSLineStyleControl();
        final SizeControl lineThickness = new SizeControl(
                "LineWidth", this, getSeriesName()); 
        final ColorControl lineColor = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString(
                "ColorControl.caption.linecolor"), getSeriesName());

        final ComboControl markerStyle = createMCOSMarkerStyleControl();
        final SizeControl markerSize = new SizeControl(
                "MarkerSize", this, getSeriesName());  
        final ColorControl face = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString(
                "ColorControl.caption.facecolor"), getSeriesName());
        final ColorControl edge = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString(
                "ColorControl.caption.edgecolor"), getSeriesName());

        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineThickness);
        protectSizeFromGridBag(lineColor);
        protectSizeFromGridBag(markerStyle);
        protectSizeFromGridBag(markerSize);
        protectSizeFromGridBag(face);
        protectSizeFromGridBag(edge);

        // Labels go in column 0 and controls in columns 1 to 4. Row 0 holds the line controls, and
        // row 1 holds the marker controls. The marker row has four controls, so column 4 contains
        // only the edge colour.
        GridBagConstraints labelConst = createLabelGBC();
        GridBagConstraints ctrlConst  = createControlGBC();
        // Zero weight keeps these columns from taking extra width when the panel grows. The
        // horizontal fill still stretches each control to the width of its column.
        ctrlConst.weightx = 0;
        ctrlConst.fill = GridBagConstraints.HORIZONTAL;

        labelConst.gridx = 0;
        ctrlConst.gridy = 0;
        labelConst.gridy = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.line")), labelConst);
        // One constraints object is reused for every add, so gridx and gridy must be set before
        // each call. GridBagLayout keeps its own copy of the constraints at add time, so later
        // changes do not move components already added.
        ctrlConst.gridx = 1;
        appearancePanel.add(lineStyle, ctrlConst);
        ctrlConst.gridx = 2;
        appearancePanel.add(lineThickness, ctrlConst);
        ctrlConst.gridx = 3;
        appearancePanel.add(lineColor, ctrlConst);

        ctrlConst.gridy = 1;
        labelConst.gridy = 1;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.marker")), labelConst);
        ctrlConst.gridx = 1;
        appearancePanel.add(markerStyle, ctrlConst);
        ctrlConst.gridx = 2;
        appearancePanel.add(markerSize, ctrlConst);
        ctrlConst.gridx = 3;
        appearancePanel.add(face, ctrlConst);
        ctrlConst.gridx = 4;
        appearancePanel.add(edge, ctrlConst);
    }  
}
