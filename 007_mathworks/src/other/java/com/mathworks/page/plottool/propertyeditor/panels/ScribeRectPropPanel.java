/*
 * Builds the property editor panel for a rectangle annotation object named "ScribeRect", all in
 * the constructor. It creates line style, line width, edge color and face color controls and sets
 * the two line controls to width 100. The line controls go in rows 0 and 1 of columns 0 and 1, and
 * the color controls go in rows 0 and 1 of columns 2 and 3 of a GridBagLayout. A spacer in row 4,
 * a horizontally stretching spacer in column 4 and the inherited button panel in column 5 complete
 * it. The edge swatch edits the "Color" property.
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
import java.awt.Insets;

public class ScribeRectPropPanel extends PropertyPanel {
    /**
     * Object name given to each control next to its property name.
     */
    private final String OBJ_NAME = "ScribeRect";

    /**
     * Construct and layout controls
     */
    public ScribeRectPropPanel() {
        super();

        // Set before any add, since each add below passes GridBagConstraints.
        setLayout(new GridBagLayout());

        // create line controls
        ComboControl lineStyle = new CategoricalVariableComboControl("LineStyle",
                                                                          this, OBJ_NAME);
        ((CategoricalVariableComboControl) lineStyle).setPrototypeDisplayValue("no line"); // add space for text "no line"
        // The line style above is typed as ComboControl, so it is cast back to its concrete class
        // only for setPrototypeDisplayValue. The cast always holds because the object was created
        // as that class.
        SizeControl lineWidth     = new SizeControl("LineWidth",     this, OBJ_NAME);
        // The edge swatch binds to "Color" but uses the edge color caption and the line icon.
        ColorControl edgeColor    = new ColorControl("Color",    this,
                                                     ColorPicker.NONE, ColorPicker.LINE_ICON,
                                                     PropertyEditorResources.getBundle().getString(
                                                        "ColorControl.caption.edgecolor"),
                                                     OBJ_NAME);
        ColorControl faceColor    = new ColorControl("FaceColor",    this,
                                                     ColorPicker.NONE,
                                                     ColorPicker.FILL_ICON,
                                                     PropertyEditorResources.getBundle().getString(
                                                            "ColorControl.caption.facecolor"),
                                                     OBJ_NAME);
        // A shared width of 100 keeps the two line controls aligned in column 1. The color
        // swatches are left at their own size.
        lineStyle.setWidth(100);
        lineWidth.setWidth(100);

        // Each of the four controls is passed to the inherited size guard before layout.
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(edgeColor);
        protectSizeFromGridBag(faceColor);

        // Lay out the controls
        GridBagConstraints labelConstraints = createLabelGBC();
        GridBagConstraints controlConstraints = createControlGBC();
        // NONE with weightx 0 stops the grid from resizing the controls away from the widths set
        // above.
        controlConstraints.fill = GridBagConstraints.NONE;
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

        // add edge color
        labelConstraints.insets = new Insets(0, 30, 0, 5);
        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        labelConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelConstraints);
        controlConstraints.gridx = 3;
        add(edgeColor, controlConstraints);

        // add face color
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        labelConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.facecolor")), labelConstraints);
        controlConstraints.gridx = 3;
        add(faceColor, controlConstraints);

        // add bottom spacer
        GridBagConstraints bottomConstraints = createBottomSpacerGBC();
        bottomConstraints.gridx = 0;
        // Row 4 is below the last filled row, 1, so the spacer sits under the whole grid.
        bottomConstraints.gridy = 4;
        MJLabel spacer = new MJLabel("");
        add(spacer, bottomConstraints);

        // add right spacer
        GridBagConstraints rightConstraints = createRightSpacerGBC();
        rightConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightConstraints.weightx = 1;
        // controlConstraints.gridx was last set to 3, giving column 4 for the spacer and column 5
        // for the buttons.
        rightConstraints.gridx = controlConstraints.gridx + 1;
        MJLabel rightSpacer = new MJLabel("");
        add(rightSpacer, rightConstraints);

        // add button panel
        GridBagConstraints buttonGBC = createButtonGBC();
        buttonGBC.gridx = rightConstraints.gridx + 1;

        // The inherited button panel is added last, to the right of the stretching spacer.
        add(createButtonPanel(), buttonGBC);
    }
}
