/*
 * Builds the property editor panel for a double arrow annotation inside the constructor, using the
 * single arrow panel's grid plus one extra column. Column 0 holds labels and column 1 the line
 * style, width and colour. Column 2 holds the head labels. Columns 3 and 4 hold the first and
 * second head's style, width and length, so both heads share one label per row. Every control is
 * bound to the object name "DoubleArrow" and passed through protectSizeFromGridBag before it is
 * added. Spacers and the command button panel complete the grid.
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

public class DoubleArrowPropPanel extends PropertyPanel {
    /**
     * The name of the annotation displayed by this panel.
     */
    private static final String OBJ_NAME = "DoubleArrow";

    /**
     * Public constructor
     */
    public DoubleArrowPropPanel() {
        // The layout is set first because every add below passes GridBagConstraints, which only a
        // GridBagLayout uses.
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

        // Each head has its own style, width and length properties, prefixed Head1 and Head2. They
        // match the HeadStyle, HeadWidth and HeadLength of the single arrow.
        CategoricalVariableComboControl fHead1Style =
                new CategoricalVariableComboControl("Head1Style", this, OBJ_NAME);
        fHead1Style.setPrototypeDisplayValue(PropertyEditorResources.getBundle().getString("arrowhead.hypocycloid"));
        SizeControl fHead1Width =
                new SizeControl("Head1Width", this, OBJ_NAME);
        SizeControl fHead1Length =
                new SizeControl("Head1Length", this, OBJ_NAME);

        CategoricalVariableComboControl fHead2Style =
                new CategoricalVariableComboControl("Head2Style", this, OBJ_NAME);
        fHead2Style.setPrototypeDisplayValue(PropertyEditorResources.getBundle().getString("arrowhead.hypocycloid"));
        
        SizeControl fHead2Width =
                new SizeControl("Head2Width", this, OBJ_NAME);
        SizeControl fHead2Length =
                new SizeControl("Head2Length", this, OBJ_NAME);

        protectSizeFromGridBag(fLineStyle);
        protectSizeFromGridBag(fLineWidth);
        protectSizeFromGridBag(fColor);

        protectSizeFromGridBag(fHead1Style);
        protectSizeFromGridBag(fHead1Width);
        protectSizeFromGridBag(fHead1Length);
        
        protectSizeFromGridBag(fHead2Style);
        protectSizeFromGridBag(fHead2Width);
        protectSizeFromGridBag(fHead2Length);
        
        

        // Create layout constraints objects
        GridBagConstraints labelGBC = createLabelGBC();
        // Both constraint objects are reused across adds. GridBagLayout keeps its own copy on each
        // add, so later edits only place the next component.
        GridBagConstraints controlGBC = createControlGBC();

        // Line sub-panel
        controlGBC.fill = GridBagConstraints.HORIZONTAL;
        // weightx 0 leaves all spare width to the right spacer. HORIZONTAL fill stretches each
        // control only to the width of its own column.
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

        // The clone copies gridx 1 and gridy 2, which controlGBC already holds, so the colour
        // control lands in column 1 of row 2 with fill NONE. controlGBC itself keeps HORIZONTAL
        // fill for the head controls.
        GridBagConstraints colorGBC = (GridBagConstraints) controlGBC.clone();
        colorGBC.fill = GridBagConstraints.NONE;
        controlGBC.gridx = 1;
        add(fColor, colorGBC);


        // Arrowhead sub-panel
        labelGBC.insets = new Insets(0,25,0,0);  // Add a little spacing

        // Arrowhead style
        controlGBC.gridy = 0;
        // The head rows reuse gridy 0 to 2 beside the line rows. The left inset set above applies
        // to all three head labels.
        labelGBC.gridy = 0;

        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelGBC);

        controlGBC.gridx = 3;
        add(fHead1Style, controlGBC);
        // Column 4 holds the second head, directly to the right of the first head's control in
        // column 3.
        controlGBC.gridx = 4;
        add(fHead2Style, controlGBC);

        // Arrowhead width
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelGBC);

        controlGBC.gridx = 3;
        add(fHead1Width, controlGBC);
        controlGBC.gridx = 4;
        add(fHead2Width, controlGBC);

        // Arrowhead length
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;

        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelGBC);

        controlGBC.gridx = 3;
        add(fHead1Length, controlGBC);
        controlGBC.gridx = 4;
        add(fHead2Length, controlGBC);

        // Bottom spacer
        GridBagConstraints bottomGBC = createBottomSpacerGBC();
        bottomGBC.gridx = 0;
        // Row 4 lies below rows 0 to 2, so the spacer sits beneath every control.
        bottomGBC.gridy = 4;
        add(new MJLabel(""), bottomGBC);

        // Right horizontal spacer - gets any extra horizontal space
        GridBagConstraints rightGBC = createRightSpacerGBC();
        rightGBC.fill = GridBagConstraints.HORIZONTAL;
        rightGBC.weightx = 1d;
        // controlGBC.gridx is 4 after the second head's length control, so the spacer takes column
        // 5 and the buttons column 6.
        rightGBC.gridx = controlGBC.gridx + 1;
        add(new MJLabel(""), rightGBC);

        // Command buttons
        GridBagConstraints buttonGBC = createButtonGBC();
        buttonGBC.gridx = rightGBC.gridx + 1;
        add(createButtonPanel(), buttonGBC);
    }
}
