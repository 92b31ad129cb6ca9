/*
 * Builds the appearance section of the property editor for quiver series by overriding three
 * methods of AbstractSeriesPropPanel. The plot signature comes from PlotMetadata for the QUIVER3
 * command, and the plot type is the fixed string "Quiver". createAndLayoutAppearanceControls
 * creates controls bound to quiver properties under getGroupName() and places them in a three-row
 * grid on the supplied panel: line, marker, then arrow length.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.SliderControl;

import java.awt.GridBagConstraints;

/**
 * QuiverGroupPropPanel is derived from AbstractSeriesPropPanel and provides
 * all of the controls and lays them out for the quiver series.
 * 
 */
public class QuiverGroupPropPanel extends AbstractSeriesPropPanel
{
    /**
     * The signature is looked up in PlotMetadata by the QUIVER3 command descriptor rather than
     * built here.
     */
    protected PlotSignature getPlotSignature()
    {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.QUIVER3);
    }
    
    protected String getPlotType()
    {
        return "Quiver";
    }

    /**
     * Each row puts a localized label in column 0 and its controls in columns 1 onward. The line
     * row ends at column 3, the marker row at column 4, and the length row at column 4 by
     * spanning.
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel)
    {
        // create controls for line attributes
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, getGroupName());
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, getGroupName());
        // Line color passes ColorPicker.NO_OPTIONS, whereas both marker colors below pass
        // ColorPicker.MARKER.
        ColorControl lineColorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), getGroupName());

        // create controls for marker attributes
        MarkerStyleControl markerControl = new MarkerStyleControl("Marker", this, getGroupName());
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this, getGroupName());
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), getGroupName());
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), getGroupName());

        // create controls for length attributes
        SliderControl autoScaleControl = new SliderControl("AutoScaleFactor", this, 0, 100, getGroupName());
        // scale allows auto values from 0 to 1.0
        autoScaleControl.setMultiplier(.01f);
        BooleanControl showArrowHeadControl = new BooleanControl("ShowArrowHead", this, 
                PropertyEditorResources.getBundle().getString("label.showarrowhead"), getGroupName());
        // True and false values are set explicitly, so the checked and unchecked states map to
        // Boolean true and false.
        showArrowHeadControl.setTrueValue(new Boolean(true));
        showArrowHeadControl.setFalseValue(new Boolean(false));
        
        // manually set the widths of the style, size and scale controls
        lineStyleControl.setWidth(70);
        // Style controls get 70 and size controls get 55. This keeps the line and marker rows the
        // same width in columns 1 and 2.
        lineWidthControl.setWidth(55);
    
        markerControl.setWidth(70);
        markerSizeControl.setWidth(55);

        // With the 0 to 100 slider range and the .01 multiplier, a slider position of 75 yields an
        // AutoScaleFactor of 0.75.
        autoScaleControl.setWidth(70);

        // make sure all controls can squeeze down correctly with gridbag layout
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(autoScaleControl);
        protectSizeFromGridBag(showArrowHeadControl);

        // get the gridbag constraints to start with, and turn off fill for the controls
        GridBagConstraints labelGbc = PropertyPanel.createLabelGBC();
        GridBagConstraints propertyGbc = PropertyPanel.createControlGBC();
        propertyGbc.gridy = 0;
        labelGbc.gridy = 0;
        // Labels anchor east so each label's text sits against the control to its right.
        labelGbc.anchor = GridBagConstraints.EAST;
        // Zero weight and no fill keep controls at their set widths instead of stretching into
        // spare horizontal space.
        propertyGbc.weightx = 0.0; 
        propertyGbc.fill = GridBagConstraints.NONE;

        // do the line controls
        labelGbc.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), labelGbc);
        // One constraints object is reused for every add; GridBagLayout copies constraints when a
        // component is added, so later changes to gridx and gridy don't move earlier controls.
        propertyGbc.gridx = 1;
        panel.add(lineStyleControl, propertyGbc);
        propertyGbc.gridx = 2;
        panel.add(lineWidthControl, propertyGbc);
        propertyGbc.gridx = 3;
        panel.add(lineColorControl, propertyGbc);
    
        // do the marker controls
        propertyGbc.gridy = 1;
        labelGbc.gridy = 1;
        labelGbc.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGbc);
        propertyGbc.gridx = 1;
        panel.add(markerControl, propertyGbc);
        propertyGbc.gridx = 2;
        panel.add(markerSizeControl, propertyGbc);
        propertyGbc.gridx = 3;
        panel.add(markerFaceColorControl, propertyGbc);
        // Only the marker row has a fourth control, so column 4 exists because of edge color.
        propertyGbc.gridx = 4;
        panel.add(markerEdgeColorControl, propertyGbc);

        // do the arrow length controls
        propertyGbc.gridy = 2;
        labelGbc.gridy = 2;
        labelGbc.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.length")), labelGbc);
        propertyGbc.gridx = 1;
        panel.add(autoScaleControl, propertyGbc);
        // gridwidth is changed only after every other control is added, because propertyGbc is
        // shared. Setting it earlier would make those controls span three columns too. Spanning
        // columns 2 to 4 spreads the checkbox's width over those columns instead of widening
        // column 2 alone.
        propertyGbc.gridwidth = 3;
        propertyGbc.gridx = 2;
        panel.add(showArrowHeadControl, propertyGbc);
    }
}
