package com.mathworks.bde.components;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The user interface of diagram elements: the context menu an element shows in a view, and the
 * helpers its property panels share (a row spacing, labels and color pickers in rows, combo boxes
 * that can show a "mixed" value when the selected elements differ).
 */
public abstract class BDEUI {
    public static final Dimension BOX_LAYOUT_SPACE = new Dimension(0, 5);
    public static final String MIXED = "mixed";

    /** Adds the element's items to menu; true when the menu should be shown. */
    public abstract boolean populateContextSensitiveMenu(MJPopupMenu menu, DiagramView view, JFrame frame);

    /** Whether the values differ (null values count as values). */
    public static boolean areValuesMixed(Object[] values) {
        for (int i = 1; i < values.length; i++) {
            Object a = values[0], b = values[i];
            if (a == null ? b != null : !a.equals(b)) return true;
        }
        return false;
    }

    /** Lets the box show "mixed" when the selected elements differ. */
    public static void configureComboBoxForMixed(JComboBox box, boolean isMixed) {
        if (isMixed) box.addItem(MIXED);
    }

    public static void populateComboBox(JComboBox box, String[] items) {
        for (int i = 0; i < items.length; i++) box.addItem(items[i]);
    }

    /** A row holding the label at its left. */
    public static MJPanel wrapLabelInPanel(JLabel label) {
        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(label);
        return panel;
    }

    /** A row with the color picker and its description. */
    public static MJPanel createColorPickerPanel(ColorPicker picker, String description) {
        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(picker);
        panel.add(new JLabel(description));
        return panel;
    }
}
