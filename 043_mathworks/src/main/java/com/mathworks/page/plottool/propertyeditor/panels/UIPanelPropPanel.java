/*
 * Builds the property editor form for UI panels with the object type "UIPanel". Title, title
 * position and two colour pickers fill the left group; border type, border width and two border
 * colour pickers fill the right. Each pair of colour pickers shares one label and one row, one
 * picker per column, while the other controls span two columns. Two reused GridBagConstraints
 * objects are adjusted before each add. The trailing spacer and button columns are derived from
 * wherever the last control was placed. Three nested combo controls supply fixed lists for title
 * position, border type and border width, and only the width list is made editable.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.event.CellEditorListener;

public class UIPanelPropPanel extends PropertyPanel {
    /**
     * Passed to every control as the object type it edits.
     */
    private final String OBJ_NAME = "UIPanel";

    public UIPanelPropPanel() {
        super();

        setLayout(new GridBagLayout());

        // A single-line title editor; unlike the UI control string editor, it gets no row count or
        // extra flag.
        TextControl titleControl = new TextControl("Title", this, OBJ_NAME);
        TitlePositionControl titleLocation =
            new TitlePositionControl("TitlePosition", this, OBJ_NAME);
        ColorControl backgroundColor =
            new ColorControl("BackgroundColor", this,
                             ColorPicker.NO_OPTIONS,
                             ColorPicker.FILL_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),
                             OBJ_NAME);

        ColorControl foregroundColor =
            new ColorControl("ForegroundColor", this,
                             ColorPicker.NO_OPTIONS,
                             ColorPicker.TEXT_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"),
                             OBJ_NAME);

        ComboControl borderTypeControl =
                new BorderTypeControl("BorderType", this, OBJ_NAME);
        ComboControl borderWidthControl =
                new BorderWidthControl("BorderWidth", this, OBJ_NAME);
        ColorControl borderHighlightCtrl =
                new ColorControl("HighlightColor", this,
                                 ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.highlight"),
                                 OBJ_NAME);
        ColorControl borderShadowCtrl =
                new ColorControl("ShadowColor",
                                 this, ColorPicker.NO_OPTIONS,
                                 ColorPicker.LINE_ICON,
                                 PropertyEditorResources.getBundle().getString("ColorControl.caption.shadow"),
                                 OBJ_NAME);

        // The title and the two border combos get a fixed width of 100; the position combo and the
        // colour pickers are not sized here.
        titleControl.setWidth(100);
        borderTypeControl.setWidth(100);
        borderWidthControl.setWidth(100);

        // Every control placed in the grid goes through this, and the labels do not.
        protectSizeFromGridBag(titleControl);
        protectSizeFromGridBag(titleLocation);
        protectSizeFromGridBag(backgroundColor);
        protectSizeFromGridBag(foregroundColor);
        protectSizeFromGridBag(borderTypeControl);
        protectSizeFromGridBag(borderWidthControl);
        protectSizeFromGridBag(borderHighlightCtrl);
        protectSizeFromGridBag(borderShadowCtrl);

        GridBagConstraints labelGBC = createLabelGBC();
        GridBagConstraints controlGBC = createControlGBC();

        // With no fill and zero horizontal weight, the controls keep their own size instead of
        // stretching with their cells.
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Title and position span columns 1 and 2.
        controlGBC.gridwidth = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")), labelGBC);
        controlGBC.gridx = 1;
        add(titleControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.position")), labelGBC);
        controlGBC.gridx = 1;
        add(titleLocation, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        // Dropping to one column lets background (column 1) and foreground (column 2) share the
        // "colors" row under the two-column controls above.
        controlGBC.gridwidth = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), labelGBC);
        controlGBC.gridx = 1;
        add(backgroundColor, controlGBC);
        controlGBC.gridx = 2;
        add(foregroundColor, controlGBC);

        // The 30-pixel left inset separates the right-hand labels in column 3 from the left group
        // and stays on labelGBC for every later label.
        labelGBC.insets = new Insets(0, 30, 0, 5);
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Restored to two columns, so border type and border width span columns 4 and 5, mirroring
        // the left group.
        controlGBC.gridwidth = 2;
        labelGBC.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.bordertype")), labelGBC);
        controlGBC.gridx = 4;
        add(borderTypeControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.borderwidth")), labelGBC);
        controlGBC.gridx = 4;
        add(borderWidthControl, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        // One column each puts highlight in column 4 and shadow in column 5.
        controlGBC.gridwidth = 1;
        labelGBC.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.bordercolors")), labelGBC);
        controlGBC.gridx = 4;
        add(borderHighlightCtrl, controlGBC);
        controlGBC.gridx = 5;
        add(borderShadowCtrl, controlGBC);

        // add extra labels to force the controls to stay
        // put when the panel is resized.
        GridBagConstraints filler = createBottomSpacerGBC();
        filler.gridx = 0;
        // Row 4 lies below all content, which ends at row 2.
        filler.gridy = 4;
        add(new MJLabel(""), filler);

        filler = createRightSpacerGBC();
        filler.fill = GridBagConstraints.HORIZONTAL;
        filler.weightx = 1.0;
        // Taken from the shadow picker's column: 5 + 1 puts the spacer in column 6. This line must
        // follow the last control's placement; moving that control moves the spacer and the button
        // panel with it.
        filler.gridx = controlGBC.gridx + 1;
        add(new MJLabel(""), filler);

        GridBagConstraints buttonGBC = createButtonGBC();
        // One column past the spacer, which is column 7 here.
        buttonGBC.gridx = filler.gridx + 1;

        add(createButtonPanel(), buttonGBC);
    }

    /**
     * Lists six title positions with values 0 to 5 in display order. It is not editable, and six
     * visible rows show every entry.
     */
    static class TitlePositionControl extends ComboControl {
        public TitlePositionControl(
                String propertyName,
                CellEditorListener editor,
                String objName) {
            super(
                    propertyName,
                    editor,
                    new EnumPair[]{
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.lefttop"), 0),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.centertop"), 1),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.righttop"), 2),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.leftbottom"), 3),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.centerbottom"), 4),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.rightbottom"), 5)
                    },
                    objName
            );
            setEditable(false);
            setMaximumRowCount(6);
        }
    }

    /**
     * Lists six border types with values 0 to 5 in display order. It is not editable, and six
     * visible rows show every entry.
     */
    static class BorderTypeControl extends ComboControl {
        public BorderTypeControl(String propertyName,
                                 CellEditorListener editor,
                                 String objName) {
            super(
                    propertyName,
                    editor,
                    new EnumPair[]{
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.none"), 0),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.etchedin"), 1),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.etchedout"), 2),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.beveledin"), 3),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.beveledout"), 4),
                        new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.line"), 5)
                    },
                    objName
            );

            setEditable(false);
            setMaximumRowCount(6);
        }
    }

    /**
     * Each label's text equals its numeric value; the list skips 5, 7, 9 and 11 to 14.
     */
    public static class BorderWidthControl extends ComboControl {
        public BorderWidthControl(String propertyName,
                                  CellEditorListener editor,
                                  String objName) {
            super(propertyName, editor,
                  new EnumPair[] {
                      new EnumPair("1", 1),
                      new EnumPair("2", 2),
                      new EnumPair("3", 3),
                      new EnumPair("4", 4),
                      new EnumPair("6", 6),
                      new EnumPair("8", 8),
                      new EnumPair("10", 10),
                      new EnumPair("15", 15)
                  }, objName);

            setCanBeEmpty(false);
            setCanBeNegative(false);
            // Unlike the other combos in these files, this one is editable, so the eight listed
            // widths are offered as choices. The two flags set just above govern empty and
            // negative entries.
            setEditable(true);
            setMaximumRowCount(8);
        }
    }
}
