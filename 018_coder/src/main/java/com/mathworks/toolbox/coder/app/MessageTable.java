/*
 * Shows messages in a table whose message column holds wrapped HTML text with clickable links,
 * sizing each row to fit its text. The constructor installs an anonymous MessageCellRenderer that
 * takes its text from the subclass's getCellText and, on a popup trigger, opens a copy menu.
 * Whenever the message column width changes, doLayout measures every row's text in a separate
 * offscreen label and applies the resulting heights. fSuppressValidation keeps the layout
 * triggered by setRowHeight from starting another pass, and setFont clears the remembered width so
 * the next layout remeasures.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.toolbox.coder.model.CodegenMessage;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public abstract class MessageTable extends MJTable {

    private static final Color BORDER_COLOR = new Color(200, 200, 200);

    private final int fMessageColumnIndex;
    /**
     * True only while row heights are being measured and applied, so any nested doLayout call in
     * that time does nothing.
     */
    private boolean fSuppressValidation = false;
    /**
     * Starts at 0, so the first layout with a non-zero column width always measures the rows.
     */
    private int fPreviousMessageColumnWidth;
    /**
     * Grown to the table's row count when row heights are remeasured and it is too short.
     */
    private int[] fRowHeights;
    /**
     * Used only to measure row text, so measuring never touches the label the renderer paints
     * with.
     */
    private final HyperlinkTextLabel fDummyMessageTextLabel;

    MessageTable(TableModel model, int messageColumnIndex) {
        super(model);
        fMessageColumnIndex = messageColumnIndex;
        fRowHeights = new int[model.getRowCount()];

        fDummyMessageTextLabel = MessageCellRenderer.createMessageTextLabel();

        MessageCellRenderer messageCellRenderer =
            new MessageCellRenderer(this, fMessageColumnIndex, new ParameterRunnable<MouseEvent>() {
                @Override
                public void run(MouseEvent e) {
                    selectRowAndShowPopupMenu(e.getPoint());
                }
            }) {
                @Override
                String getText(final int row, final int column) {
                    return getCellText(row, column);
                }
            };
        getColumnModel().getColumn(fMessageColumnIndex)
                        .setCellRenderer(messageCellRenderer);

        getTableHeader().setResizingAllowed(true);
        setGridColor(BORDER_COLOR);
        setName("codegen.message.table");
    }

    /**
     * Gets the HTML text to be displayed for the given row and column.
     *
     * @param row the index of the table row
     * @param column the index of the table column
     * @return HTML text to be displayed
     */
    public abstract String getCellText(final int row, final int column);

    @Override
    public void doLayout() {
        if (!fSuppressValidation) {
            super.doLayout();

            final int newMessageWidth =
                getColumnModel().getColumn(fMessageColumnIndex).getWidth();
            // Heights are recomputed only when wrapping can change, e.g. the column narrows from
            // 300 to 250 pixels. A layout at an unchanged width skips the work.
            if (fPreviousMessageColumnWidth != newMessageWidth) {
                fPreviousMessageColumnWidth = newMessageWidth;
                fSuppressValidation = true;
                try {
                    MessageCellRenderer.configureMessageTextLabel(fDummyMessageTextLabel, getFont());
                    // The array is replaced only when it is too short and never shrinks, so
                    // entries past getRowCount() are left unused.
                    if (fRowHeights.length < getRowCount()) {
                        fRowHeights = new int[getRowCount()];
                    }
                    for (int i = 0; i < getRowCount(); i++) {
                        fRowHeights[i] = calculateRowHeight(i);
                    }
                    for (int i = 0; i < getRowCount(); i++) {
                        setRowHeight(i, fRowHeights[i]);
                    }
                } finally {
                    // Runs even if measuring throws, so the guard is always cleared and the table
                    // still repaints.
                    fSuppressValidation = false;
                    resizeAndRepaint();
                }
            }
        }
    }

    @Override
    public void setFont(final Font font) {
        // A width of 0 differs from any real column width, so the next doLayout measures the rows
        // again with the new font.
        fPreviousMessageColumnWidth = 0;
        super.setFont(font);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                resizeAndRepaint();
            }
        });
    }

    private void selectRowAndShowPopupMenu(Point p) {
        int row = rowAtPoint(p);
        if (row > -1) {
            // The text is read from column 1 when the menu opens, so the copy action copies that
            // snapshot.
            final String textToCopy =
                ((CodegenMessage)getValueAt(row, 1)).getText();
            // Selects the clicked row first, so the highlighted row matches the message being
            // copied.
            setRowSelectionInterval(row, row);
            MJPopupMenu popupMenu = new MJPopupMenu();
            popupMenu.add(new MJAbstractAction(CoderResources.getString("f2f.action.copyErrorMessage")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MJClipboard.getMJClipboard().setContents(textToCopy, null);
                }
            });

            popupMenu.show(this, p.x, p.y);
        }
    }

    /**
     * Fetches the row's HTML from the installed renderer, lays it out in the measuring label at
     * the current column width, capped at the renderer's maximum row height, and returns the
     * label's preferred height, border included.
     */
    private int calculateRowHeight(final int row) {
        MessageCellRenderer.constrainSize(fDummyMessageTextLabel,
                                          ((MessageCellRenderer) getColumnModel()
                                              .getColumn(fMessageColumnIndex)
                                              .getCellRenderer()).getText(row, fMessageColumnIndex),
                                          getColumnModel().getColumn(
                                              fMessageColumnIndex).getWidth());
        return (int) fDummyMessageTextLabel.getHTMLPane()
                                           .getPreferredSize()
                                           .getHeight();
    }
}
