/*
 * Builds the line property editor as a two-row grid, with every control bound to a property of the
 * Line object. The line row holds style, width and color controls; the marker row holds marker
 * type, size, face color and edge color. The constructor creates the controls, fixes their widths
 * and places them column by column. It finishes with a bottom spacer and the shared button panel
 * to the right of the wider marker row.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Line property panel
 */
public class LinePropPanel extends PropertyPanel {
    
    public LinePropPanel() {

        setLayout(new GridBagLayout());

        String OBJ_NAME = "Line"; // NOI18N

        // Create line property controls
        ComboControl lineStyle = new CategoricalVariableComboControl("LineStyle", this, OBJ_NAME); // NOI18N
        // LineWidth and MarkerSize both use PropertyPanel's nested SizeControl.
        SizeControl lineWidth = new PropertyPanel.SizeControl("LineWidth", this, OBJ_NAME); // NOI18N
        ColorControl lineColor  = new ColorControl("Color", this, // NOI18N
                               ColorPicker.NO_OPTIONS,
                               ColorPicker.LINE_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), // NOI18N
                               OBJ_NAME);

        // Create marker property controls
        ComboControl marker = new CategoricalVariableComboControl("Marker", this, OBJ_NAME); // NOI18N
        SizeControl markerSize = new PropertyPanel.SizeControl("MarkerSize", this, OBJ_NAME); // NOI18N
        // The marker face and edge color pickers get the MARKER option set, while the line color
        // uses NO_OPTIONS.
        ColorControl backgroundColor = new ColorControl("MarkerFaceColor", this, // NOI18N
                               ColorPicker.MARKER,
                               ColorPicker.FILL_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), // NOI18N
                               OBJ_NAME);
        ColorControl markerEdgeColor  = new ColorControl("MarkerEdgeColor", this, // NOI18N
                               ColorPicker.MARKER,
                               ColorPicker.LINE_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), // NOI18N
                               OBJ_NAME);

        // make sure controls take up right amount of space
        lineStyle.setWidth(100);
        // Fixed widths of 100 for the two combos and 70 for the two size controls make the
        // matching controls in the two rows line up.
        lineWidth.setWidth(70);
        marker.setWidth(100);
        markerSize.setWidth(70);

        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(lineColor);
        protectSizeFromGridBag(marker);
        protectSizeFromGridBag(markerSize);
        protectSizeFromGridBag(backgroundColor);
        protectSizeFromGridBag(markerEdgeColor);

        // layout controls
        // labels in first column, controls in the following columns

        GridBagConstraints labelConstraints = PropertyPanel.createLabelGBC();
        GridBagConstraints controlConstraints = PropertyPanel.createControlGBC();

        // line property row

        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        // Labels align to the right edge of column 0 so they sit next to their controls.
        labelConstraints.anchor = GridBagConstraints.EAST;
        // Controls neither stretch nor fill, so the widths set above hold.
        controlConstraints.weightx = 0.0;
        controlConstraints.fill = GridBagConstraints.NONE;

        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), labelConstraints); // NO18N
        controlConstraints.gridx = 1;
        add(lineStyle, controlConstraints);
        controlConstraints.gridx = 2;
        add(lineWidth, controlConstraints);
        controlConstraints.gridx = 3;
        add(lineColor, controlConstraints);

        // marker property row

        controlConstraints.gridy = 1;
        // The marker row reuses the same constraints and changes only the row; its four controls
        // use columns 1 to 4, one more than the line row.
        labelConstraints.gridy = 1;

        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelConstraints); // NO18N
        controlConstraints.gridx = 1;
        add(marker, controlConstraints);
        controlConstraints.gridx = 2;
        add(markerSize, controlConstraints);
        controlConstraints.gridx = 3;
        add(backgroundColor, controlConstraints);
        controlConstraints.gridx = 4;
        add(markerEdgeColor, controlConstraints);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints gbc = PropertyPanel.createButtonGBC();
        // After the marker row controlConstraints.gridx is 4, so the button panel goes in column
        // 5, right of the marker edge color control.
        gbc.gridx = controlConstraints.gridx + 1;
        add(createButtonPanel(), gbc);
    }
}
