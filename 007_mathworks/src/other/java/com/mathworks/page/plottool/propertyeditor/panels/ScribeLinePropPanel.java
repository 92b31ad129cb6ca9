/*
 * Builds the property editor panel for a line annotation object named "ScribeLine", all in the
 * constructor. Line style, line width and color controls are stacked in rows 0 to 2 of a
 * two-column GridBagLayout, with the label on the left and the control on the right. The line
 * style and line width controls stretch to fill column 1, while the color swatch keeps its own
 * size. Spacers below and to the right, then the inherited button panel, finish the layout.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class ScribeLinePropPanel extends PropertyPanel {
    /**
     * Object name handed to every control with its property name.
     */
    private final String OBJ_NAME = "ScribeLine";
    /**
     * Construct and layout controls
     */
    public ScribeLinePropPanel() {
        super();

        setLayout(new GridBagLayout());

        // create line controls
        CategoricalVariableComboControl lineStyle = new CategoricalVariableComboControl("LineStyle",
                                                                          this, OBJ_NAME);
        lineStyle.setPrototypeDisplayValue("no line"); // add space for text "no line"
        // No setWidth calls are made in this panel, so the widths come from the controls
        // themselves and from the horizontal fill set below.
        SizeControl lineWidth     = new SizeControl("LineWidth",     this, OBJ_NAME);
        ColorControl color    = new ColorControl("Color",    this,
                                                     ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                                                     PropertyEditorResources.getBundle().getString(
                                                            "ColorControl.caption.linecolor"),
                                                     OBJ_NAME);

        // All three controls go through the inherited size guard before they are added.
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(color);

        // Lay out the controls
        GridBagConstraints labelConstraints = createLabelGBC();
        GridBagConstraints controlConstraints = createControlGBC();
        // HORIZONTAL makes line style and line width fill column 1 to its widest cell, so they
        // come out the same width. weightx 0 keeps spare width out of this column.
        controlConstraints.fill = GridBagConstraints.HORIZONTAL;
        controlConstraints.weightx = 0;

        // add line style
        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelConstraints);
        controlConstraints.gridx = 1;
        add(lineStyle, controlConstraints);

        // add line width
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelConstraints);
        controlConstraints.gridx = 1;
        add(lineWidth, controlConstraints);

        // add color
        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelConstraints);
        controlConstraints.gridx = 1;
        // A clone with fill NONE keeps the color swatch at its own size while controlConstraints
        // itself stays HORIZONTAL.
        GridBagConstraints swatchGBC = (GridBagConstraints) controlConstraints.clone();
        swatchGBC.fill = GridBagConstraints.NONE;
        add(color, swatchGBC);

        // add bottom spacer
        add(new MJLabel(""), createBottomSpacerGBC());
        GridBagConstraints bottomConstraints = createBottomSpacerGBC();
        bottomConstraints.gridx = 0;
        // Row 3 is the first row below the color row, 2.
        bottomConstraints.gridy = 3;
        MJLabel spacer = new MJLabel("");
        add(spacer, bottomConstraints);

        // add right spacer
        GridBagConstraints rightConstraints = createRightSpacerGBC();
        rightConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightConstraints.weightx = 1;
        // controlConstraints.gridx is still 1, so the spacer lands in column 2 and the button
        // panel in column 3.
        rightConstraints.gridx = controlConstraints.gridx + 1;
        MJLabel rightSpacer = new MJLabel("");
        add(rightSpacer, rightConstraints);

        // add button panel
        GridBagConstraints buttonGBC = createButtonGBC();
        buttonGBC.gridx = rightConstraints.gridx + 1;

        add(createButtonPanel(), buttonGBC);
    }
}
