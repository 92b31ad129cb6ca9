/*
 * Builds the property editor form for text box annotations. Each control is bound to one named
 * property and tagged with the object type "TextBox". The constructor creates all the controls,
 * fixes their widths, then places label and control pairs by changing two shared
 * GridBagConstraints objects between add calls. GridBagLayout copies the constraints at each add,
 * so later changes never move components already added. Line style, line width, edge colour and
 * background fill rows 0 to 3 on the left; interpreter, alignment and a font panel sit on the
 * right, followed by spacers and a button panel.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * <p>TextboxPropPanel creates the property editor panel for annotations.
 * </p>
 */
public class TextboxPropPanel extends PropertyPanel {

    /**
     * Passed to every control and to the font panel as the object type they edit.
     */
    private final String OBJ_NAME = "TextBox";

    public TextboxPropPanel() {
        super();

        setLayout(new GridBagLayout());

        LineStyleControl lineStyleControl =
                new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthControl =
                new SizeControl("LineWidth", this, OBJ_NAME);
        ColorControl lineColorControl =
                new ColorControl("EdgeColor", this,
                                 ColorPicker.NONE,
                                 ColorPicker.LINE_ICON,
                                 PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                 OBJ_NAME);
        ColorControl fillColorControl =
                new ColorControl("BackgroundColor", this,
                                 ColorPicker.NONE,
                                 ColorPicker.FILL_ICON,
                                 PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),
                                 OBJ_NAME);

        ComboControl interpreterControl = new InterpreterControl("Interpreter",
                                                                 this, OBJ_NAME);
        AlignmentControl alignmentControl =
                new AlignmentControl("HorizontalAlignment", this, OBJ_NAME);


        // Line style and line width get a fixed width of 100; the interpreter's width is set later
        // from its own preferred size.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(100);

        // Every control placed directly in the grid goes through this; the labels and the font
        // panel do not.
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(fillColorControl);
        protectSizeFromGridBag(interpreterControl);
        protectSizeFromGridBag(alignmentControl);

        GridBagConstraints labelGBC = createLabelGBC();
        GridBagConstraints controlGBC = createControlGBC();

        // With no fill and zero horizontal weight, the controls keep their own size instead of
        // stretching with their cells.
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // In rows 0 and 1 the control spans columns 1 and 2; the colour rows drop back to column 1
        // alone.
        controlGBC.gridwidth = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC);
        controlGBC.gridx = 1;
        add(lineStyleControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC);
        controlGBC.gridx = 1;
        add(lineWidthControl, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        controlGBC.gridwidth = 1;
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGBC);
        controlGBC.gridx = 1;
        add(lineColorControl, controlGBC);

        controlGBC.gridy = 3;
        labelGBC.gridy = 3;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelGBC);
        controlGBC.gridx = 1;
        add(fillColorControl, controlGBC);

        // This 30-pixel left inset stays on labelGBC for every later label and opens the gap
        // before the right-hand labels in column 5. Columns 3 and 4 hold nothing, so the inset is
        // the only thing separating the groups.
        labelGBC.insets = new Insets(0, 30, 0, 5);
        // Widens the interpreter by 10 over its preferred width at this point; for example, a
        // preferred width of 85 becomes 95.
        Dimension size =  interpreterControl.getPreferredSize();
        interpreterControl.setWidth(size.width + 10);

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Anchored east, the right-hand labels sit against their controls in column 6.
        labelGBC.anchor = GridBagConstraints.EAST;
        controlGBC.gridwidth = 2;
        labelGBC.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelGBC);
        controlGBC.gridx = 6;
        add(interpreterControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelGBC);
        controlGBC.gridx = 6;
        add(alignmentControl, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);

        // The font panel covers columns 6 to 8 and rows 2 and 3, beside the edge and background
        // colour rows.
        controlGBC.gridwidth = 3;
        controlGBC.gridheight = 2;

        // Text boxes pass "Color" here, where UI controls pass "ForegroundColor".
        MJPanel fontPanel = createFontPanel(this, "Color", OBJ_NAME);
        controlGBC.gridx = 6;
        add(fontPanel, controlGBC);

        // add extra labels to force the controls to stay
        // put when the panel is resized.
        GridBagConstraints filler = createBottomSpacerGBC();
        filler.gridx = 0;
        // Row 4 is the first row below all placed content.
        filler.gridy = 4;
        add(new MJLabel(""), filler);

        filler = createRightSpacerGBC();
        filler.fill = GridBagConstraints.HORIZONTAL;
        filler.weightx = 1.0;
        // Column 8 is the last column the font panel covers; weight 1 with horizontal fill gives
        // this spacer a share of any extra width.
        filler.gridx = 8;
        add(new MJLabel(""), filler);

        GridBagConstraints buttonGBC = createButtonGBC();
        // Spans columns 7 and 8; its row comes from createButtonGBC.
        buttonGBC.gridx = 7;
        buttonGBC.gridwidth = 2;

        add(createButtonPanel(), buttonGBC);
    }
}
