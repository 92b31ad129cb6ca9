/*
 * Builds the property editor for "Text" objects in its constructor as a GridBagLayout with two
 * groups. Line style, line width, edge color and background take columns 0 to 2, and interpreter,
 * alignment and a font panel take columns 5 to 8. A bottom spacer, a right spacer and the button
 * panel from createButtonPanel complete the grid. The two constraint objects are reused and
 * mutated, and GridBagLayout copies them at each add, so a field set for one row carries over to
 * later rows until it is reset.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TextPropPanel extends PropertyPanel {
    private final String OBJ_NAME = "Text";

    public TextPropPanel() {
        super();

        this.setLayout(new GridBagLayout());
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
        ColorControl edgeColorControl = new ColorControl("EdgeColor", this, ColorPicker.NONE, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption." + "edgecolor"), OBJ_NAME);
        ColorControl bgColorControl = new ColorControl("BackgroundColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption." + "background"), OBJ_NAME);
        ComboControl interpreterControl = new InterpreterControl("Interpreter", this, OBJ_NAME);
        AlignmentControl alignControl = new AlignmentControl("HorizontalAlignment", this, OBJ_NAME);
        // Line style and line width get a fixed width of 100 pixels.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(100);
        // protect the minimum sizes of these controls
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(bgColorControl);
        protectSizeFromGridBag(interpreterControl);
        protectSizeFromGridBag(alignControl);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints ctrlGBC = PropertyPanel.createControlGBC();
        ctrlGBC.fill = GridBagConstraints.NONE;
        ctrlGBC.weightx = 0;

        ctrlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // gridwidth 2 lets line style and line width span columns 1 and 2. It stays at 2 for the
        // width row and is reset to 1 at the edge color row.
        ctrlGBC.gridwidth = 2;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC);
        ctrlGBC.gridx = 1;
        this.add(lineStyleControl, ctrlGBC);


        ctrlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC);
        ctrlGBC.gridx = 1;
        this.add(lineWidthControl, ctrlGBC);

        ctrlGBC.gridy = 2;
        labelGBC.gridy = 2;
        // The two color controls take only column 1.
        ctrlGBC.gridwidth = 1;
        ctrlGBC.fill = GridBagConstraints.NONE;
        ctrlGBC.weightx = 0;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGBC);
        ctrlGBC.gridx = 1;
        this.add(edgeColorControl, ctrlGBC);

        ctrlGBC.gridy = 3;
        labelGBC.gridy = 3;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelGBC);
        ctrlGBC.gridx = 1;
        this.add(bgColorControl, ctrlGBC);

        // A 30-pixel left inset separates the right group from the left one and applies to all
        // three right-hand labels.
        labelGBC.insets = new java.awt.Insets(0, 30, 0, 5);
        // Widens the interpreter control 20 pixels past its preferred width; for example, a
        // preferred width of 80 becomes 100.
        interpreterControl.setWidth(interpreterControl.getPreferredSize().width + 20);
        ctrlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // The EAST anchor right-aligns the right-hand labels in column 5 against their controls in
        // column 6.
        labelGBC.anchor = GridBagConstraints.EAST;
        // gridwidth 2 makes the interpreter and alignment controls span columns 6 and 7.
        ctrlGBC.gridwidth = 2;
        labelGBC.gridx = 5;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelGBC);
        ctrlGBC.gridx = 6;
        this.add(interpreterControl, ctrlGBC);

        ctrlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 5;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelGBC);
        ctrlGBC.gridx = 6;
        this.add(alignControl, ctrlGBC);

        ctrlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 5;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);

        // The font panel spans columns 6 to 8 and rows 2 and 3. Row 3 exists because the
        // Background row on the left uses it.
        ctrlGBC.gridwidth = 3;
        ctrlGBC.gridheight = 2;
        // The font panel receives "Color" as its property name.
        MJPanel fontPanel = createFontPanel(this, "Color", OBJ_NAME);
        ctrlGBC.gridx = 6;
        this.add(fontPanel, ctrlGBC);

        GridBagConstraints bottomSpacerGBC = PropertyPanel.createBottomSpacerGBC();
        bottomSpacerGBC.gridx = 0;
        // Row 4 is below the font panel's last row, which is row 3.
        bottomSpacerGBC.gridy = 4;
        this.add(new MJLabel(""), bottomSpacerGBC);

        GridBagConstraints spacerGBC = PropertyPanel.createRightSpacerGBC();
        spacerGBC.fill = GridBagConstraints.HORIZONTAL;
        spacerGBC.weightx = 1;
        // The right spacer sits in column 8 with weightx 1 and horizontal fill, so extra width is
        // given to column 8.
        spacerGBC.gridx = 8;
        this.add(new MJLabel(""), spacerGBC);


        GridBagConstraints buttonsGBC = PropertyPanel.createButtonGBC();
        // The buttons span columns 7 and 8, under the font panel's right part.
        buttonsGBC.gridx = 7;
        buttonsGBC.gridwidth = 2;
        this.add(createButtonPanel(), buttonsGBC);
    }
}
