/*
 * Builds the property editor form for UI controls, binding each control to a named property with
 * the object type "UIControl". On the left, a six-row string editor spans three grid rows above a
 * background colour picker; on the right sit style, alignment and a font panel. Two
 * GridBagConstraints objects are reused, with position and span changed before each add. The
 * spacer and button columns are computed from the font panel's column. The nested UIStyleControl
 * supplies the fixed list of style choices.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.event.CellEditorListener;

public class UIControlPropPanel extends PropertyPanel {

    private final String OBJ_NAME = "UIControl";

    public UIControlPropPanel() {
        super();

        setLayout(new GridBagLayout());

        TextControl stringControl =
                new TextControl("String", this, true, OBJ_NAME);
        // The string editor shows six rows and, a few lines below, is given a width of 120.
        stringControl.setRows(6);

        UIStyleControl styleControl = new UIStyleControl("Style", this, OBJ_NAME);
        ColorControl backgroundColor =
            new ColorControl("BackgroundColor", this, ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.background"), OBJ_NAME);

        ColorControl textColor =
            new ColorControl("ForegroundColor", this, ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"), OBJ_NAME);

        AlignmentControl alignmentControl =
                new AlignmentControl("HorizontalAlignment", this, OBJ_NAME);

        // Only the string editor gets a fixed width here; the other controls keep the width they
        // are built with.
        stringControl.setWidth(120);

        // Every control placed directly in the grid goes through this; the labels and the font
        // panel do not.
        protectSizeFromGridBag(stringControl);
        protectSizeFromGridBag(styleControl);
        protectSizeFromGridBag(backgroundColor);
        protectSizeFromGridBag(textColor);
        protectSizeFromGridBag(alignmentControl);

        GridBagConstraints labelGBC = createLabelGBC();
        GridBagConstraints controlGBC = createControlGBC();

        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Spanning rows 0 to 2 lets the tall string editor sit beside the style, alignment and
        // font rows on the right.
        controlGBC.gridheight = 3;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.string")), labelGBC);
        controlGBC.gridx = 1;
        add(stringControl, controlGBC);

        controlGBC.gridy = 3;
        labelGBC.gridy = 3;
        // Reset to one row, or the colour picker and every later control would also span three
        // rows.
        controlGBC.gridheight = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC);
        controlGBC.gridx = 1;
        add(backgroundColor, controlGBC);

        // The 30-pixel left inset separates the right-hand labels in column 3 from the left group
        // and stays on labelGBC for all later labels.
        labelGBC.insets = new Insets(0, 30, 0, 5);

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Anchored east, these labels sit against their controls in column 4.
        labelGBC.anchor = GridBagConstraints.EAST;
        // Style and alignment span columns 4 and 5.
        controlGBC.gridwidth = 2;
        labelGBC.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.style")), labelGBC);
        controlGBC.gridx = 4;
        add(styleControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelGBC);
        controlGBC.gridx = 4;
        add(alignmentControl, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);

        // The font panel covers columns 4 to 6 and rows 2 and 3.
        controlGBC.gridwidth = 3;
        controlGBC.gridheight = 2;
        // These insets apply only to the font panel, the last component added with controlGBC.
        controlGBC.insets = new Insets(0, HORIZ_SPACE, 0, HORIZ_SPACE);

        // "ForegroundColor" is the same property the text colour picker edits.
        MJPanel fontPanel = createFontPanel(this, "ForegroundColor", OBJ_NAME);
        controlGBC.gridx = 4;
        add(fontPanel, controlGBC);

        // add an extra label to force the string and bkgrnd controls to stay
        // put when the panel is resized.
        GridBagConstraints filler = createBottomSpacerGBC();
        filler.gridx = 0;
        // Row 5 lies below all content; the font panel's last row is 3.
        filler.gridy = 5;
        add(new MJLabel(""), filler);

        filler = createRightSpacerGBC();
        filler.fill = GridBagConstraints.HORIZONTAL;
        filler.weightx = 1.0;
        // Taken from the font panel's column: 4 + 1 puts the spacer in column 5. This line must
        // therefore stay after the font panel is placed.
        filler.gridx = controlGBC.gridx + 1;
        add(new MJLabel(""), filler);

        GridBagConstraints buttonGBC = createButtonGBC();
        // One column past the spacer, which is column 6 here.
        buttonGBC.gridx = filler.gridx + 1;

        add(createButtonPanel(), buttonGBC);
    }

    /**
     * Offers the style choices from the resource bundle, each paired with a fixed integer. The
     * integers do not follow display order: the second entry carries 9 and the seventh carries 1.
     * Each of 0 to 9 is used once, so an entry must keep its own number if the list is reordered.
     */
    static class UIStyleControl extends ComboControl {
        public UIStyleControl (
                String propertyName,
                CellEditorListener editor,
                String objType) {
            super(
                    propertyName,
                    editor,
                    new EnumPair[]{
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.pushbutton"), 0) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.togglebutton"), 9) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.radiobutton"), 2) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.checkbox"), 3) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.edit"), 4) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.text"), 5) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.slider"), 1) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.frame"), 6) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.listbox"), 8) ,
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.style.value.popupmenu"), 7)
                    },
                    objType
            );
            // Not editable, with ten visible rows for the ten entries.
            setEditable(false);
            setMaximumRowCount(10);
        }
    }
}
