/*
 * Builds the property panel for a line object as a two-row GridBagLayout form. Row 0 has a line
 * label, then style, width and color controls in columns 1 to 3. Row 1 has a marker label, then
 * marker style, size, face color and edge color in columns 1 to 4. Each control is created with
 * the property name it edits and this panel. Style and size controls get fixed widths, and all
 * seven are passed to protectSizeFromGridBag before layout.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LinePropPanel extends PropertyPanel {

    public LinePropPanel() {
        super();

        setLayout(new GridBagLayout());

        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        // The line color uses the NO_OPTIONS picker set, while both marker colors below use the
        // MARKER set.
        ColorControl lineColorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        MarkerStyleControl markerStyleControl = new MarkerStyleControl("Marker", this);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this,
                ColorPicker.MARKER, ColorPicker.FILL_ICON, 
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this,
                ColorPicker.MARKER, ColorPicker.LINE_ICON, 
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        
        // The style and size controls share widths of 100 and 70 in both rows, so columns 1 and 2
        // get the same preferred widths from each row.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(70);

        markerStyleControl.setWidth(100);
        markerSizeControl.setWidth(70);

        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();

        // labels are right aligned
        labelGBC.anchor = GridBagConstraints.EAST;

        // line-label
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Zero weight and no fill carry over to every later control in both rows, because
        // controlGBC is only moved, not reset.
        controlGBC.weightx = 0.0;
        controlGBC.fill = GridBagConstraints.NONE;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), labelGBC);

        // lineStyle combo
        controlGBC.gridx = 1;
        add(lineStyleControl, controlGBC);

        // lineWidth level
        controlGBC.gridx = 2;
        add(lineWidthControl, controlGBC);

        // lineColor button
        controlGBC.gridx = 3;
        add(lineColorControl, controlGBC);

        // marker-label
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGBC);

        // markerStyle combo
        controlGBC.gridx = 1;
        add(markerStyleControl, controlGBC);

        // markerSize
        controlGBC.gridx = 2;
        add(markerSizeControl, controlGBC);

        // markerFaceColor
        controlGBC.gridx = 3;
        add(markerFaceColorControl, controlGBC);

        // markerEdgeColor
        controlGBC.gridx = 4;
        add(markerEdgeColorControl, controlGBC);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints buttongbc = PropertyPanel.createButtonGBC();
        // controlGBC.gridx ends at 4, so the button panel goes in column 5, right of the marker
        // edge color.
        buttongbc.gridx = controlGBC.gridx + 1;
        add(createButtonPanel(), buttongbc);
    }

}
