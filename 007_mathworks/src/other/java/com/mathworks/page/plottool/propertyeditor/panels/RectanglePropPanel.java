/*
 * Builds the property editor panel for a rectangle object, all in the constructor. It creates
 * controls for the LineStyle, LineWidth, Curvature, EdgeColor and FaceColor properties, each given
 * its property name, this panel and the object name "Rectangle". It then places them on a
 * GridBagLayout grid: line settings go in rows 0 to 2 of columns 0 and 1, and the two colors go in
 * rows 0 and 1 of columns 2 and 3. Spacer labels below and to the right, then the inherited button
 * panel, finish the layout.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.CurvatureControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RectanglePropPanel extends PropertyPanel {
    /**
     * Object name handed to every control together with its property name.
     */
    private final String OBJ_NAME = "Rectangle";

    /**
     * Construct and layout controls
     */
    public RectanglePropPanel() {
        super();

        // The layout is set before any add call because every later add passes GridBagConstraints,
        // which only a GridBagLayout uses.
        setLayout(new GridBagLayout());

        // create line controls
        CategoricalVariableComboControl lineStyle = new CategoricalVariableComboControl("LineStyle",
                                                                          this, OBJ_NAME);
        lineStyle.setPrototypeDisplayValue("no line"); // add space for text "no line"
        SizeControl lineWidth     = new SizeControl("LineWidth",     this, OBJ_NAME);
        CurvatureControl curvature    = new CurvatureControl("Curvature",    this, OBJ_NAME);
        ColorControl edgeColor    = new ColorControl("EdgeColor",    this,
                                                     ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                                                     PropertyEditorResources.getBundle().getString(
                                                        "ColorControl.caption.edgecolor"),
                                                     OBJ_NAME);
        ColorControl faceColor    = new ColorControl("FaceColor",    this,
                                                     ColorPicker.SURFACE_FACECOLOR,
                                                     ColorPicker.FILL_ICON,
                                                     PropertyEditorResources.getBundle().getString(
                                                            "ColorControl.caption.facecolor"),
                                                     OBJ_NAME);
        // The three non-color controls share a width of 120, so column 1 lines up. The color
        // swatches keep their own size.
        lineStyle.setWidth(120);
        lineWidth.setWidth(120);
        curvature.setWidth(120);

        // Every control goes through the inherited size guard before it is added, including the
        // color swatches that get no explicit width.
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(curvature);
        protectSizeFromGridBag(edgeColor);
        protectSizeFromGridBag(faceColor);

        // Lay out the controls
        GridBagConstraints labelConstraints = createLabelGBC();
        GridBagConstraints controlConstraints = createControlGBC();
        // NONE with weightx 0 keeps each control at its own width instead of stretching across the
        // column. Extra width goes to the right spacer instead.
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

        // add curvature
        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.curvature")), labelConstraints);
        controlConstraints.gridx = 1;
        add(curvature, controlConstraints);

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
        // Row 4 lies below the last filled row, 2, so this empty label sits under every control.
        bottomConstraints.gridy = 4;
        MJLabel spacer = new MJLabel("");
        add(spacer, bottomConstraints);

        // add right spacer
        GridBagConstraints rightConstraints = createRightSpacerGBC();
        rightConstraints.fill = GridBagConstraints.HORIZONTAL;
        // weightx 1 lets this spacer take up extra width. controlConstraints.gridx was last set to
        // 3, so the spacer lands in column 4.
        rightConstraints.weightx = 1;
        rightConstraints.gridx = controlConstraints.gridx + 1;
        MJLabel rightSpacer = new MJLabel("");
        add(rightSpacer, rightConstraints);

        // add button panel
        GridBagConstraints buttonGBC = createButtonGBC();
        // Placed one column past the spacer, so the button panel sits in column 5, to the right of
        // the stretching column.
        buttonGBC.gridx = rightConstraints.gridx + 1;

        add(createButtonPanel(), buttonGBC);
    }
}
