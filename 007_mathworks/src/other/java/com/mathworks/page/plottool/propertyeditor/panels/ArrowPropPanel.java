/*
 * Builds the property editor panel for an arrow annotation as one GridBag grid, all inside the
 * constructor. Column 0 holds labels and column 1 the line style, width and colour controls.
 * Columns 2 and 3 hold the arrowhead style, width and length in the same three rows. Each control
 * is bound to the object name "Arrow" and passed through protectSizeFromGridBag before it is
 * added. A bottom spacer, a right spacer that takes spare width, and the panel from
 * createButtonPanel complete the grid.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ArrowPropPanel extends PropertyPanel {
    /**
     * The name of the annotation displayed by this panel.
     */
    private static final String OBJ_NAME = "Arrow";

    /**
     * Public constructor
     */
    public ArrowPropPanel() {
        // The layout is set before any add call because every add below passes GridBagConstraints,
        // which only a GridBagLayout uses.
        setLayout(new GridBagLayout());

        // Create Controls
        CategoricalVariableComboControl fLineStyle =
                new CategoricalVariableComboControl("LineStyle", this, OBJ_NAME);
        fLineStyle.setPrototypeDisplayValue("no line");
        SizeControl fLineWidth =
                new SizeControl("LineWidth", this, OBJ_NAME);
        ColorControl fColor =
                new ColorControl("Color", this,
                        ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                        PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), OBJ_NAME);

        CategoricalVariableComboControl fHeadStyle =
                new CategoricalVariableComboControl("HeadStyle", this, OBJ_NAME);
        fHeadStyle.setPrototypeDisplayValue(PropertyEditorResources.getBundle().getString("arrowhead.hypocycloid"));

        SizeControl fHeadWidth =
                new SizeControl("HeadWidth", this, OBJ_NAME);
        SizeControl fHeadLength =
                new SizeControl("HeadLength", this, OBJ_NAME);

        protectSizeFromGridBag(fLineStyle);
        protectSizeFromGridBag(fLineWidth);
        protectSizeFromGridBag(fColor);
        protectSizeFromGridBag(fHeadStyle);
        protectSizeFromGridBag(fHeadWidth);
        protectSizeFromGridBag(fHeadLength);

        // Create layout constraints objects
        GridBagConstraints labelGBC = createLabelGBC();
        // Both constraint objects are reused for every label and control. GridBagLayout stores its
        // own copy of the constraints on each add, so changing gridx or gridy afterwards only
        // places the next component.
        GridBagConstraints controlGBC = createControlGBC();

        // Line sub-panel
        controlGBC.fill = GridBagConstraints.HORIZONTAL;
        // With weightx 0 on the controls, spare width goes to the right spacer, which has weightx
        // 1, instead of widening these columns. Fill HORIZONTAL still stretches each control to
        // its column's width.
        controlGBC.weightx = 0;

        // Line style
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC);

        controlGBC.gridx = 1;
        add(fLineStyle, controlGBC);

        // Line width
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC);

        controlGBC.gridx = 1;
        add(fLineWidth, controlGBC);

        // Color
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC);

        controlGBC.gridx = 1;

        // The colour control gets a clone so that fill NONE applies to it alone, while controlGBC
        // keeps HORIZONTAL fill for the head controls added later.
        GridBagConstraints colorGBC = (GridBagConstraints) controlGBC.clone();
        colorGBC.fill = GridBagConstraints.NONE;
        add(fColor, colorGBC);


        // Arrowhead sub-panel
        labelGBC.insets = new Insets(0,25,0,0);  // Add a little spacing

        // Arrowhead style
        controlGBC.gridy = 0;
        // The head rows reuse gridy 0 to 2, so each head setting sits beside the line setting of
        // the same row. The left inset set just above stays on labelGBC for all three head labels.
        labelGBC.gridy = 0;

        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelGBC);

        controlGBC.gridx = 3;
        add(fHeadStyle, controlGBC);

        // Arrowhead width
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelGBC);

        controlGBC.gridx = 3;
        add(fHeadWidth, controlGBC);

        // Arrowhead length
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;

        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelGBC);

        controlGBC.gridx = 3;
        add(fHeadLength, controlGBC);

        // Bottom spacer
        GridBagConstraints bottomGBC = createBottomSpacerGBC();
        bottomGBC.gridx = 0;
        // Row 4 lies below the three used rows (0 to 2), so this spacer sits beneath every
        // control.
        bottomGBC.gridy = 4;
        add(new MJLabel(""), bottomGBC);

        // Right horizontal spacer - gets any extra horizontal space
        GridBagConstraints rightGBC = createRightSpacerGBC();
        rightGBC.fill = GridBagConstraints.HORIZONTAL;
        rightGBC.weightx = 1d;
        // controlGBC.gridx is still 3 from the head length control, so the spacer lands in column
        // 4 and the buttons in column 5. An extra control column would move both along.
        rightGBC.gridx = controlGBC.gridx + 1;
        add(new MJLabel(""), rightGBC);

        // Command buttons
        GridBagConstraints buttonGBC = createButtonGBC();
        buttonGBC.gridx = rightGBC.gridx + 1;
        add(createButtonPanel(), buttonGBC);
    }
}
