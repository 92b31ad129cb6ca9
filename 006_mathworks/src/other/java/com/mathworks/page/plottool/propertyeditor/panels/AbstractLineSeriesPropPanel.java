package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

/**
 * Base appearance panel for line series plot types. This panel
 * allows inclusion of the plot type control and has the controls
 * specific to line series objects.
 */
abstract public class AbstractLineSeriesPropPanel extends AbstractSeriesPropPanel
{
    /**
     * Always true, so every line series panel includes the plot type control.
     */
    protected boolean usesPlotTypeControl()
    {
        return true;
    }

    // helper method to create and layout the line and marker controls
    protected void createAndLayoutAppearanceControls(MJPanel parent)
    {
        // create all the controls
        // Line Style
        LineStyleControl lineStyleCntrl = new LineStyleControl("LineStyle", this);

        // LineWidth and MarkerSize both use SizeControl, each bound to its own property name.
        SizeControl lineWidthCntrl = new SizeControl("LineWidth", this);

        ColorControl lineColorCntrl = new ColorControl("Color", this,
                                                       ColorPicker.NO_OPTIONS,
                                                       ColorPicker.LINE_ICON,
                                                       PropertyEditorResources.getBundle().getString(
                                                           "ColorControl.caption.linecolor"));

        // Marker Type
        MarkerStyleControl markerCntrl = new MarkerStyleControl("Marker", this);

        // Marker Size
        SizeControl markerSizeCntrl = new SizeControl("MarkerSize", this);

        // Marker Face Color
        ColorControl markerFaceColorCntrl = new ColorControl("MarkerFaceColor", this,
                                                             ColorPicker.MARKER,
                                                             ColorPicker.FILL_ICON,
                                                             PropertyEditorResources.getBundle().getString(
                                                                 "ColorControl.caption.facecolor"));

        // Marker Edge Color
        ColorControl markerEdgeColorCntrl = new ColorControl("MarkerEdgeColor", this,
                                                             ColorPicker.MARKER,
                                                             ColorPicker.LINE_ICON,
                                                             PropertyEditorResources.getBundle().getString(
                                                                 "ColorControl.caption.edgecolor"));

        // set fixed size for each of the controls
        protectSizeFromGridBag(lineStyleCntrl);
        // Each control keeps its own fixed size instead of being stretched by the grid.
        protectSizeFromGridBag(lineWidthCntrl);
        protectSizeFromGridBag(lineColorCntrl);
        protectSizeFromGridBag(markerCntrl);
        protectSizeFromGridBag(markerSizeCntrl);
        protectSizeFromGridBag(markerFaceColorCntrl);
        protectSizeFromGridBag(markerEdgeColorCntrl);

        // create the separate constraints to use with labels versus
        // with controls
        GridBagConstraints labelConstraints = PropertyPanel.createLabelGBC();
        // Separate constraint objects keep label settings apart from control settings.
        GridBagConstraints controlConstraints = PropertyPanel.createControlGBC();
        // adjust the weightX and fill properties
        controlConstraints.weightx = 0;
        // With zero weight and no fill, the controls keep their preferred size and do not take the
        // extra width.
        controlConstraints.fill = GridBagConstraints.NONE;

        // Labels always go in column 0 and controls in columns 1 to 4. Only the marker row uses
        // column 4.
        labelConstraints.gridx = 0;

        // layout LINE CONTROLS
        // LINE LABEL
        controlConstraints.gridy = 0;
        // Row 0 holds the label, then line style, width and color in columns 1 to 3.
        labelConstraints.gridy = 0;

        String lineLabel = PropertyEditorResources.getBundle().getString("label.line");

        // One constraints object can be reused for each add because GridBagLayout copies the
        // constraints when a component is added.
        parent.add(new MJLabel(lineLabel), labelConstraints);

        // LINE STYLE
        controlConstraints.gridx = 1;
        parent.add(lineStyleCntrl, controlConstraints);
        // LINE WIDTH
        controlConstraints.gridx = 2;
        parent.add(lineWidthCntrl, controlConstraints);
        // LINE COLOR
        controlConstraints.gridx = 3;
        parent.add(lineColorCntrl, controlConstraints);
        // layout LINE CONTROLS

        // layout MARKER CONTROLS
        // MARKER LABEL
        controlConstraints.gridy = 1;
        // Row 1 holds the marker label, then symbol, size, face color and edge color in columns 1
        // to 4.
        labelConstraints.gridy = 1;

        String markerLabel = PropertyEditorResources.getBundle().getString("label.marker");

        parent.add(new MJLabel(markerLabel), labelConstraints);
        // MARKER SYMBOL
        controlConstraints.gridx = 1;
        parent.add(markerCntrl, controlConstraints);
        // MARKER SIZE
        controlConstraints.gridx = 2;
        parent.add(markerSizeCntrl, controlConstraints);
        // MARKER FACE COLOR
        controlConstraints.gridx = 3;
        parent.add(markerFaceColorCntrl, controlConstraints);
        // MARKER EDGE COLOR
        controlConstraints.gridx = 4;
        parent.add(markerEdgeColorCntrl, controlConstraints);
        // layout MARKER CONTROLS
    }
}
