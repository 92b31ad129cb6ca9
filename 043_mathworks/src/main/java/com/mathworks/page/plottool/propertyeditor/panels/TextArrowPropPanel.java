/*
 * Edits text-arrow annotations through two tabs, text and arrow. Each tab is an inner
 * PropertyPanel that builds its own grid of controls, and the shared button panel sits to the
 * right of the tab pane. The outer panel keeps both inner panels in fSubPanels in tab order.
 * setObject first hands the object to the PropertyPanel superclass and then to each inner panel,
 * so all three edit the same object. The inner classes are non-static and read the outer OBJ_NAME,
 * "TextArrow", so every control on both tabs carries that object name.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

public class TextArrowPropPanel extends PropertyPanel {
    private final String OBJ_NAME = "TextArrow";
    /**
     * Raw Vector holding the inner panels. setObject casts each element back to PropertyPanel, so
     * anything else added here would throw ClassCastException there.
     */
    protected Vector fSubPanels;

    public TextArrowPropPanel() {
        super();

        // Created before the inner panels so each can be recorded as it is built; setObject
        // iterates over this list.
        fSubPanels = new Vector();

        this.setLayout(new GridBagLayout());

        MJTabbedPane tabPane = new MJTabbedPane();
        PropertyPanel textPanel = new TextPanel();
        PropertyPanel arrowPanel = new ArrowPanel();
        // Each inner panel is both recorded here and added as a tab. A panel that became a tab
        // without being added to fSubPanels would never receive the edited object.
        fSubPanels.addElement(textPanel);
        fSubPanels.addElement(arrowPanel);
        tabPane.addTab(PropertyEditorResources.getBundle().getString("tab.text"), textPanel);
        tabPane.addTab(PropertyEditorResources.getBundle().getString("tab.arrow"), arrowPanel);

        // A fresh constraint with the default relative cell and weight 1 in both directions lets
        // the tab pane, the first component, fill column 0 and all spare space.
        GridBagConstraints contentGBC = new GridBagConstraints();
        contentGBC.fill = GridBagConstraints.BOTH;
        contentGBC.weightx = 1;
        contentGBC.weighty = 1;
        this.add(tabPane, contentGBC);

        GridBagConstraints buttonsGBC = PropertyPanel.createButtonGBC();
        // Column 1 puts the buttons immediately to the right of the tab pane in column 0.
        buttonsGBC.gridx = 1;
        this.add(createButtonPanel(), buttonsGBC);
    }

    /**
     * Forwards the object to the superclass first, then to each inner panel by index in tab order.
     * With an empty fSubPanels, only the superclass receives it.
     */
    @Override
    public void setObject(Object o) {
        super.setObject(o);

        for (int i = 0; i < fSubPanels.size(); i++) {
            ((PropertyPanel)fSubPanels.get(i)).setObject(o);
        }
    }


    /**
     * Text tab: edge color, background and interpreter go on the left in columns 0 and 1, and
     * alignment and font on the right in columns 3 and 4. A bottom spacer and a right spacer
     * complete the grid, and column 2 receives no component.
     */
    class TextPanel extends PropertyPanel {
        public TextPanel() {
            super();

            this.setLayout(new GridBagLayout());
            // Both color controls use the NONE picker mode. They edit "TextBackgroundColor" with
            // the fill icon and "TextEdgeColor" with the text icon.
            ColorControl colorControl = new ColorControl("TextBackgroundColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption." + "background"), OBJ_NAME);
            ColorControl edgeColorControl = new ColorControl("TextEdgeColor", this, ColorPicker.NONE, ColorPicker.TEXT_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption." + "edgecolor"), OBJ_NAME);
            InterpreterControl interpControl = new InterpreterControl("Interpreter", this, OBJ_NAME);
            AlignmentControl alignControl = new AlignmentControl("HorizontalAlignment", this, OBJ_NAME);

            protectSizeFromGridBag(colorControl);
            protectSizeFromGridBag(edgeColorControl);
            protectSizeFromGridBag(interpControl);
            protectSizeFromGridBag(alignControl);

            GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
            GridBagConstraints ctrlGBC = PropertyPanel.createControlGBC();
            ctrlGBC.fill = GridBagConstraints.NONE;
            ctrlGBC.weightx = 0;
            ctrlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 0;
            // Rows 0 to 2 of the left group: edge color, background, interpreter.
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGBC);
            ctrlGBC.gridx = 1;
            this.add(edgeColorControl, ctrlGBC);

            ctrlGBC.gridy = 1;
            labelGBC.gridy = 1;
            labelGBC.gridx = 0;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelGBC);
            ctrlGBC.gridx = 1;
            this.add(colorControl, ctrlGBC);

            ctrlGBC.gridy = 2;
            labelGBC.gridy = 2;
            labelGBC.gridx = 0;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelGBC);
            ctrlGBC.gridx = 1;
            this.add(interpControl, ctrlGBC);

            // Right-hand labels get 5 pixels of padding on each side. Because labelGBC is reused,
            // the inset applies to both the Alignment and Font labels.
            labelGBC.insets = new java.awt.Insets(0, 5, 0, 5);
            ctrlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 3;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelGBC);
            ctrlGBC.gridx = 4;
            this.add(alignControl, ctrlGBC);

            ctrlGBC.gridy = 1;
            labelGBC.gridy = 1;
            // The EAST anchor is set after the Alignment label was added, so among these labels it
            // right-aligns only the Font label.
            labelGBC.anchor = GridBagConstraints.EAST;
            labelGBC.gridx = 3;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);
            // gridheight 2 makes the font panel span rows 1 and 2 in column 4, beside the
            // Background and Interpreter rows.
            ctrlGBC.gridheight = 2;
            ctrlGBC.gridx = 4;
            // The font panel is given "TextColor" as its property name, where TextPropPanel passes
            // "Color".
            this.add(createFontPanel(this, "TextColor", OBJ_NAME), ctrlGBC);

            GridBagConstraints bottomSpacerGBC = PropertyPanel.createBottomSpacerGBC();
            // Row 4 is below the lowest row used by the font panel and the Interpreter control
            // (row 2), so the spacer sits under all content.
            bottomSpacerGBC.gridx = 0;
            bottomSpacerGBC.gridy = 4;
            this.add(new MJLabel(""), bottomSpacerGBC);

            // The right spacer in column 5 has weightx 1 and horizontal fill, so extra width goes
            // to it rather than to the control columns, whose weightx is 0.
            GridBagConstraints spacerGBC = PropertyPanel.createRightSpacerGBC();
            spacerGBC.fill = GridBagConstraints.HORIZONTAL;
            spacerGBC.weightx = 1;
            spacerGBC.gridx = 5;
            this.add(new MJLabel(""), spacerGBC);
        }
    }

    /**
     * Arrow tab: line style, line width and color go in columns 0 and 1, and head style, head
     * width and head length in columns 2 and 3, one pair per row for rows 0 to 2.
     */
    class ArrowPanel extends PropertyPanel {
        public ArrowPanel() {
            super();
            this.setLayout(new GridBagLayout());

            LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, OBJ_NAME);
            SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
            // The arrow color control edits "Color" using the NO_OPTIONS picker mode and the line
            // icon.
            ColorControl colorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                    PropertyEditorResources.getBundle().getString("ColorControl.caption." + "linecolor"), OBJ_NAME);
            ArrowheadControl headStyle = new ArrowheadControl("HeadStyle", this, OBJ_NAME);
            SizeControl headWidth = new SizeControl("HeadWidth", this, OBJ_NAME);
            SizeControl headLength = new SizeControl("HeadLength", this, OBJ_NAME);

            protectSizeFromGridBag(lineStyleControl);
            protectSizeFromGridBag(lineWidthControl);
            protectSizeFromGridBag(colorControl);
            protectSizeFromGridBag(headStyle);
            protectSizeFromGridBag(headWidth);
            protectSizeFromGridBag(headLength);

            GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
            GridBagConstraints ctrlGBC = PropertyPanel.createControlGBC();
            ctrlGBC.fill = GridBagConstraints.NONE;
            ctrlGBC.weightx = 0;

            ctrlGBC.gridy = 0;
            labelGBC.gridy = 0;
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
            // gridwidth is forced to 1 before the color control, so it takes a single column
            // whatever createControlGBC set.
            ctrlGBC.gridwidth = 1;
            labelGBC.gridx = 0;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC);
            ctrlGBC.gridx = 1;
            this.add(colorControl, ctrlGBC);

            // A 25-pixel left inset separates the head labels from the line controls. It stays on
            // labelGBC for all three head rows.
            labelGBC.insets = new Insets(0, 25, 0, 5);
            ctrlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 2;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelGBC);
            ctrlGBC.gridx = 3;
            this.add(headStyle, ctrlGBC);

            ctrlGBC.gridy = 1;
            labelGBC.gridy = 1;
            labelGBC.gridx = 2;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelGBC);
            ctrlGBC.gridx = 3;
            this.add(headWidth, ctrlGBC);

            ctrlGBC.gridy = 2;
            labelGBC.gridy = 2;
            labelGBC.gridx = 2;
            this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelGBC);
            ctrlGBC.gridx = 3;
            this.add(headLength, ctrlGBC);

            // Row 3 is just below the last content row.
            GridBagConstraints spacer1GBC = PropertyPanel.createBottomSpacerGBC();
            spacer1GBC.gridx = 0;
            spacer1GBC.gridy = 3;
            this.add(new MJLabel(""), spacer1GBC);

            // Column 4 takes the extra width, keeping columns 0 to 3 packed to the left.
            GridBagConstraints spacer2GBC = PropertyPanel.createRightSpacerGBC();
            spacer2GBC.fill = GridBagConstraints.HORIZONTAL;
            spacer2GBC.weightx = 1;
            spacer2GBC.gridx = 4;
            this.add(new MJLabel(""), spacer2GBC);
        }
    }
}
