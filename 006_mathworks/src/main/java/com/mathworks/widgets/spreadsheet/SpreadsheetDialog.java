package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Package private class to store dialogs associated with the spreadsheet
 *
 */
final class SpreadsheetDialog {

    /**
     * Selects labels and the preselected choice. The dialog result does not include it.
     */
    private static final int STYLE_INSERT = 0; // Used by showInsertDialog
    private static final int STYLE_DELETE = 1; // Used by showDeleteDialog

    /**
     * Each value is (button index + 1) * 100. Left and right share 100, and up and down share 200.
     * Callers tell them apart only by whether they asked to insert or to delete.
     */
    static final int SHIFT_LEFT = 1 * 100;
    static final int SHIFT_RIGHT = 1 * 100;
    static final int SHIFT_UP = 2 * 100;
    static final int SHIFT_DOWN = 2 * 100;
    static final int ENTIRE_ROW = 3 * 100;
    static final int ENTIRE_COLUMN = 4 * 100;

    private SpreadsheetDialog() {
    }

    /**
     * Display the dialog to ask what the user wants to do when
     * inserting a cell/row/column.
     * @param parent Component to parent the dialog
     * @param allowRow true if inserting a row is allowed (can be used to adjust
     * the options the user sees)
     * @param allowColumn true if inserting a column is allowed (can be used to adjust
     * the options the user sees)
     * @param showDialog false to skip the dialog and return the default choice
     * @return SHIFT_LEFT = 100, SHIFT_RIGHT = 100, SHIFT_UP = 200, SHIFT_DOWN = 200, ENTIRE_ROW = 300,
     * ENTIRE_COLUMN = 400, or the dialog's own result when it is not confirmed
     */
    static int showInsertDialog(Component parent, boolean allowRow, boolean allowColumn, boolean showDialog) {
        return showInsertDeleteDialog(parent, STYLE_INSERT, allowRow, allowColumn, showDialog);
    }

    /**
     * Display the dialog to ask what the user wants to do when
     * deleting a cell/row/column.
     * @param parent Component to parent the dialog
     * @param allowRow true if deleting a row is allowed (can be used to adjust
     * the options the user sees)
     * @param allowColumn true if deleting a column is allowed (can be used to adjust
     * the options the user sees)
     * @param showDialog false to skip the dialog and return the default choice
     * @return SHIFT_LEFT = 100, SHIFT_RIGHT = 100, SHIFT_UP = 200, SHIFT_DOWN = 200, ENTIRE_ROW = 300,
     * ENTIRE_COLUMN = 400, or the dialog's own result when it is not confirmed
     */
    static int showDeleteDialog(Component parent, boolean allowRow, boolean allowColumn, boolean showDialog) {
        return showInsertDeleteDialog(parent, STYLE_DELETE, allowRow, allowColumn, showDialog);
    }

    private static int showInsertDeleteDialog(Component parent, int style, boolean allowRow, boolean allowColumn, boolean showDialog) {
        // RadioButtonPanel is an inner class, so building it needs an enclosing instance.
        SpreadsheetDialog dialogGen = new SpreadsheetDialog();
        String title = SpreadsheetUtils.getResource("delete.Title");
        if (style == STYLE_INSERT) {
            title = SpreadsheetUtils.getResource("insert.Title");
        }
        RadioButtonPanel buttonPanel = dialogGen.new RadioButtonPanel(style, title, allowRow, allowColumn);
        int result;
        if (showDialog) {
            // The dialog is parented to the enclosing window. If the component has none, null is
            // passed instead.
            parent = SwingUtilities.getAncestorOfClass(Window.class, parent);
            result = MJOptionPane.showConfirmDialog(parent, buttonPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Only OK is mapped, so index 1 becomes 200. Cancel (2) and closing the dialog (-1)
            // are returned unchanged and never equal a multiple of 100.
            if (result == JOptionPane.OK_OPTION) {
                result = (buttonPanel.getSelection() + 1) * 100; // in line with static final ints
            }
        } else {
            // These defaults match the preselected buttons: "down" (200) for insert and "left"
            // (100) for delete.
            if (style == STYLE_INSERT) {
                result = SHIFT_UP;
            } else {
                result = SHIFT_LEFT;
            }
        }
        return result;
    }

    class RadioButtonPanel extends MJPanel {

        /**
         * The array order must match the constants, because index i maps to (i + 1) * 100.
         */
        private MJRadioButton[] fButtons = {
            new MJRadioButton(SpreadsheetUtils.getResource("delete.Left")),
            new MJRadioButton(SpreadsheetUtils.getResource("delete.Up")),
            new MJRadioButton(SpreadsheetUtils.getResource("insertDelete.entireRow")),
            new MJRadioButton(SpreadsheetUtils.getResource("insertDelete.entireColumn"))};

        RadioButtonPanel(int style, String title, boolean allowRow, boolean allowColumn) {
            if (style == STYLE_INSERT) {
                // override the default "Delete" labels with "Insert" ones
                fButtons[0] = new MJRadioButton(SpreadsheetUtils.getResource("insert.Right"));
                fButtons[1] = new MJRadioButton(SpreadsheetUtils.getResource("insert.Down"));
            }

            // Disabling is safe for the preselection, which is always index 0 or 1.
            if (!allowRow) {
                fButtons[2].setEnabled(false);
            }

            if (!allowColumn) {
                fButtons[3].setEnabled(false);
            }

            setLayout(new GridLayout(4, 1));

            ButtonGroup bg = new ButtonGroup();

            setBorder(BorderFactory.createTitledBorder(title));
            for (int i = 0; i < fButtons.length; i++) {
                add(fButtons[i]);
                bg.add(fButtons[i]);
            }

            if (style == STYLE_INSERT) {
                fButtons[1].setSelected(true); // default choice: "down"
            } else { // STYLE_DELETE
                fButtons[0].setSelected(true); // default choice: "left"
            }
        }

        int getSelection() {
            // The fallback of 2 maps to ENTIRE_ROW (300). It applies only when no button is
            // selected.
            int selection = 2; // default choice: "entire row"
            for (int i = 0; i < fButtons.length; i++) {
                if (fButtons[i].isSelected()) {
                    selection = i;
                }
            }
            return selection;
        }
    }
}
