package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

/**
 * Dialog boxes used by the spreadsheet to handle various tasks.
 */
final class SpreadsheetDialog {
    private static final int STYLE_INSERT = 0;
    private static final int STYLE_DELETE = 1;

    // Private Constructor
    private SpreadsheetDialog() {}

    /**
     * Left and right share 100, and up and down share 200. These values equal (selection index +
     * 1) * 100, which is how showInsertDeleteDialog builds its result.
     */
    static final int SHIFT_LEFT = 100;
    static final int SHIFT_RIGHT = 100;
    static final int SHIFT_UP = 200;
    static final int SHIFT_DOWN = 200;
    static final int ENTIRE_ROW = 300;
    static final int ENTIRE_COLUMN = 400;

    /**
     * Shows the insert cells dialog box.
     * 
     * @param parent
     *            The parent component.
     * @param deleteRow
     *            Whether or not to enable the "entire row" option
     * @param deleteCol
     *            Whether or not to enable the "entire column" option
     * @param showDialog
     *            Whether or not to actually show the dialog box. If false
     *            <code>SHIFT_DOWN</code> will be returned.
     * @return int The insert style selected (<code>SHIFT_RIGHT</code>,
     *         <code>SHIFT_DOWN</code>, <code>ENTIRE_ROW</code> or
     *         <code>ENTIRE_COLUMN</code>) or the option pane result if not confirmed.
     */
    static int showInsertDialog(Component parent, boolean deleteRow, boolean deleteCol, boolean showDialog) {
        return showInsertDeleteDialog(parent, STYLE_INSERT, deleteRow, deleteCol, showDialog);
    }

    /**
     * Shows the delete cells dialog box.
     * 
     * @param parent
     *            The parent component.
     * @param deleteRow
     *            Whether or not to enable the "entire row" option
     * @param deleteCol
     *            Whether or not to enable the "entire column" option
     * @param showDialog
     *            Whether or not to actually show the dialog box. If false
     *            <code>SHIFT_LEFT</code> will be returned.
     * @return int The delete style selected (<code>SHIFT_LEFT</code>,
     *         <code>SHIFT_UP</code>, <code>ENTIRE_ROW</code> or
     *         <code>ENTIRE_COLUMN</code>) or the option pane result if not confirmed.
     */
    static int showDeleteDialog(Component parent, boolean deleteRow, boolean deleteCol, boolean showDialog) {
        return showInsertDeleteDialog(parent, STYLE_DELETE, deleteRow, deleteCol, showDialog);
    }

    static private int showInsertDeleteDialog(Component parent, int style, boolean deleteRow,
            boolean deleteCol, boolean showDialog) {
        // The instance exists only to construct the inner RadioButtonPanel.
        SpreadsheetDialog sd = new SpreadsheetDialog();
        // The dialog is parented to the window containing the parent component.
        int returnValue = 0;
        RadioButtonPanel panel = null;

        // The delete title is the default and is replaced for inserts.
        String titleString = SpreadsheetUtils.getResource("delete.Title");
        if (style == STYLE_INSERT) {
            titleString = SpreadsheetUtils.getResource("insert.Title");
        }
        panel = sd.new RadioButtonPanel(style, titleString, deleteRow, deleteCol);

        if (showDialog) {
            returnValue = MJOptionPane
                    .showConfirmDialog(SwingUtilities.getAncestorOfClass(Window.class, parent), panel,
                            titleString, MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);

            if (returnValue == MJOptionPane.OK_OPTION) {
                // Index 0 gives 100, 1 gives 200, 2 gives 300 (ENTIRE_ROW) and 3 gives 400
                // (ENTIRE_COLUMN). Any other option pane result passes through unchanged and
                // cannot equal these codes.
                returnValue = (panel.getSelection()+1)*100;
            }
        } else {
            if (style == STYLE_INSERT) {
                // SHIFT_UP has the same value as SHIFT_DOWN, 200, so the insert default matches
                // the documented result.
                returnValue = SHIFT_UP;
            } else {
                returnValue = SHIFT_LEFT;
            }
        }

        return returnValue;
    }

    

    /**
     * Panel containing the radio buttons and border.
     */
    class RadioButtonPanel extends MJPanel {
        /**
         * The array order fixes the getSelection index, and with it the returned code. Buttons 0
         * and 1 start with delete labels and are replaced for inserts.
         */
        private MJRadioButton[] fButtons = { new MJRadioButton(SpreadsheetUtils.getResource("delete.Left")),
                new MJRadioButton(SpreadsheetUtils.getResource("delete.Up")),
                new MJRadioButton(SpreadsheetUtils.getResource("insertDelete.entireRow")),
                new MJRadioButton(SpreadsheetUtils.getResource("insertDelete.entireColumn")) };

        RadioButtonPanel(int style, String label, boolean deleteRow, boolean deleteCol) {
            super();

            if (style == STYLE_INSERT) {
                // The replacement happens before the buttons are added to the panel and group, so
                // only the insert buttons are shown.
                fButtons[0] = new MJRadioButton(SpreadsheetUtils.getResource("insert.Right"));
                fButtons[0].setName("insertRight");
                fButtons[1] = new MJRadioButton(SpreadsheetUtils.getResource("insert.Down"));
                fButtons[1].setName("insertDown");
            }else{
                fButtons[0].setName("deleteLeft");
                fButtons[1].setName("deleteUp");
            }

            // Disable the entire row option
            if (!deleteRow) {
                fButtons[2].setEnabled(false);
            }

            // Disable the entire column option
            if (!deleteCol) {
                fButtons[3].setEnabled(false);
            }

            // One row for each of the four buttons.
            setLayout(new GridLayout(4, 1));
            ButtonGroup buttonGroup = new ButtonGroup();

            setBorder(BorderFactory.createTitledBorder(label));
            for (int i = 0; i < fButtons.length; i++) {
                add(fButtons[i]);
                buttonGroup.add(fButtons[i]);
            }

            // Select appropriate default based on STYLE
            if (style == STYLE_INSERT) {
                // Inserts default to down (index 1). Deletes default to left (index 0).
                fButtons[1].setSelected(true);
            } else {
                fButtons[0].setSelected(true);
            }
            fButtons[2].setName("insertDeleteEntireRow");
            fButtons[3].setName("insertDeleteEntireColumn");
        }

        /**
         * Returns an index representing the selected option.
         * 
         * @return int 0=right or left, 1=down or up, 2=row, 3=column
         */
        int getSelection() {
            // The default 2 is returned only when no button is selected. Otherwise the last
            // selected index wins.
            int index = 2; // default is entire row
            for (int i = 0; i < fButtons.length; i++) {
                if (fButtons[i].isSelected()) {
                    index = i;
                }
            }
            return index;
        }
    }// end RadioButtonPanel
}
