package com.mathworks.mwt.table;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * <code>Cell</code> class for the text cells.
 */
public class CellText extends Cell {
    /**
     * One field per cell object. It is created on the first edit and reused afterwards; it is
     * added to the table on each beginEdit and removed on cancel.
     */
    private MWTextField fField;

    public CellText(Table t) {
        this(4, t);
    }

    protected CellText(int type, Table t) {
        super(type, t);
        fField = null;
    }

    // ======= Rendering Methods ==================================================================
    /**
     * Paints the cell contents
     */
    public void render(Graphics g, int row, int col, Rectangle where,
                       Object value, Style style, boolean selected) {

        if (value instanceof String) {
            boolean active = isTableActive();
            // Tabs become spaces before measuring and drawing, so the highlight width matches the
            // drawn text.
            String text = displayString((String) value);
            g.setFont(style.getFont());
            Point textLoc = getTextLocation(where, g.getFontMetrics(), text, style);

            if (selected && style.getCustomHilite()) {
                FontMetrics fm = g.getFontMetrics();
                int textWidth  = fm.stringWidth(text);
                int y          = textLoc.y - fm.getMaxAscent();
                int h          = fm.getMaxAscent() + fm.getMaxDescent();

                // 4: hilite background color
                g.setColor(Decorations.getColor(4,
                        active, getTable().getBackground()));
                g.fillRect(textLoc.x-1, y-1, textWidth+2, h+2);
            }

            // 5: hilite foreground color
            if (selected && PlatformInfo.getAppearance()!=0) {
                g.setColor(Decorations.getColor(5,
                        active, null));
            } else {
                g.setColor(style.getForeground());
            }

            g.drawString(text, textLoc.x, textLoc.y);
        }
    }

    // ======= Implementation routines ============================================================
    /**
     * Internal method for getting where to put the text
     */
    private Point getTextLocation(Rectangle cell, FontMetrics fm, String text, Style style) {
        Point textLoc = new Point();
        Insets margins = style.getMargins();
        int avail;
        int textWidth  = fm.stringWidth(text);

        avail = cell.width - margins.left - margins.right;
        // 0: left, 1: center, 2: right
        switch (style.getHAlignment()) {
            case 0:
                textLoc.x = cell.x + margins.left;
                break;
            case 1:
                // Text wider than avail gives a negative offset, so it starts left of the margin.
                textLoc.x = cell.x + margins.left + (avail-textWidth)/2;
                break;
            case 2:
                textLoc.x = cell.x + cell.width - margins.right - textWidth;
                break;
        };

        avail = cell.height - margins.top - margins.bottom;
        int textHeight = fm.getMaxAscent()+fm.getMaxDescent();
        // 0: top, 1: center, 2: bottom
        switch (style.getVAlignment()) {
            case 0:
                textLoc.y = cell.y + margins.top + fm.getMaxAscent();
                break;
            case 1:
                textLoc.y = cell.y + margins.top + (avail-textHeight)/2 + fm.getMaxAscent();
                break;
            case 2:
                textLoc.y = cell.y + cell.height - margins.bottom - fm.getMaxDescent();
                break;
        }
        return textLoc;
    }

    /**
     * Returns the bounds of the editing field for a given cell
     */
    protected Rectangle getFieldBounds(int row, int col) {
        Style style = getTable().getCellStyle(row, col);
        // A visible vertical grid line takes one pixel of width and a horizontal one takes one
        // pixel of height, so the field stops short of the grid line.
        int hGridWidth = (style.isVGridVisible() ? 1 : 0);
        int vGridWidth = (style.isHGridVisible() ? 1 : 0);
        Rectangle cellBnds = getTable().getCellBounds(row, col);
        if (cellBnds != null) {
            cellBnds.width -= hGridWidth;
            cellBnds.height -= vGridWidth;
        }
        return cellBnds;
    }

    /**
     * Returns the value that should be initially displayed for the editing field
     */
    protected String getInitialValue(int row, int col) {
        String str = "";
        Object value = getTable().getData().getData(row, col);
        if (value instanceof String) {
            str = (String) value;
        }
        return str;
    }

    // ======= Editing Methods =======================================================================
    public void beginEdit(int row, int col, KeyEvent e) {
        beginEdit(row, col);
        if (fField != null) {
            // The key that started the edit is passed on to the field, so it becomes the first
            // input.
            fField.dispatchTextComponentEvent(e);
        }
    }

    /**
     * Begins the actual editing for a cell type
     */
    public void beginEdit(int row, int col) {
        Style style = getTable().getCellStyle(row, col);

        if (style.isEditable()) {
            Rectangle bnds = getFieldBounds(row, col);

            // Listeners are attached only when the field is created, so repeated edits don't stack
            // handlers.
            if (fField == null) {
                fField = new MWTextField(8);
                fField.setBevelOn(false);
                TextFieldHandler handler = new TextFieldHandler();
                fField.addActionListener(handler);
                fField.addKeyListener(handler);
                fField.addFocusListener(handler);
            }

            // The field stays hidden while text, font, margins and bounds are set, then is shown
            // with all text selected so typing replaces it.
            fField.setVisible(false);
            getTable().add(fField);
            fField.setText(getInitialValue(row, col));
            fField.setFont(style.getFont());
            fField.setStandardMargin(style.getMargins().left);
            fField.setBottomMargin(style.getMargins().bottom);
            fField.setBounds(bnds.x, bnds.y, bnds.width, bnds.height);
            fField.validate();
            // Resets horizontal scrolling so the start of the new text is visible.
            fField.getView().setHScrollAmount(0);
            fField.selectAll();
            fField.setVisible(true);
            fField.requestFocus();

            // The handler reads this editing cell to know which cell to commit or cancel.
            getTable().setEditingCell(row, col);
        }
    }

    /**
     * Commits the cell editing
     */
    public void commitEdit(int row, int col) {
        if (getField() != null) {
            commitEdit(row, col, getField().getText());
        } else {
            super.commitEdit(row, col);
        }
    }

    /**
     * Cancels the cell editing
     */
    public void cancelEdit(int row, int col) {
        cancelEdit(row, col, false);
    }

    /**
     * Cancels the cell editing
     */
    private void cancelEdit(int row, int col, boolean cancelled) {
        // -2, -2 marks that no cell is being edited. focusLost checks for this and skips the
        // commit.
        getTable().setEditingCell(-2, -2);

        if (fField != null) {
            fField.setVisible(false);
            getTable().remove(fField);
            // Returning focus to the table makes the field lose focus. Escape and Enter clear
            // fHandleFocus beforehand, so that loss doesn't commit again.
            getTable().requestFocus();
        }

        if (cancelled) {
            getTable().fireEditCancelledEvent(row, col);
        }
    }

    /**
     * This event is sent in response to the cell being clicked on.
     * @param e    The associated mouse event
     * @param row  The table row clicked on
     * @param col  The table column clicked on
     * @return <code>true</code> if the event was eaten, <code>false</code> if not.
     */
    public boolean mouseClicked(MouseEvent e, int row, int col, Object value) {

        // A row or column of -1 or -2 never starts editing.
        if (!(col == -1 || row == -1 || col == -2 || row == -2)) {
            if (e.getClickCount() == 2) {
                beginEdit(row, col);
                getTable().setExcelEdit(null);
            }
        }

        // The click is never reported as eaten.
        return false;
    }


    /**
     * Calculates the preferred cell size during the preferred cell size calculations
     */
    protected void getPreferredCellSize(int row, int col, Dimension pSize) {
        if (pSize == null) return;
        super.getPreferredCellSize(row, col, pSize);

        Font font    = getTable().getCellStyle(row, col).getFont();
        Object value = getTable().getCellData(row, col);

        if (font != null && value instanceof String) {
            FontMetrics fm  = getTable().getFontMetrics( font );

            pSize.height += fm.getHeight() ;
            pSize.width  += fm.stringWidth(displayString((String)value));
        }
    }

    // ======= Keyboard Operations ===================================================================
    /**
     * This method is called when another operation wants a TableCell to
     * grab the keyboard focus to itself. Since we need to grab focus
     * for our edit fields, we do that here.
     * @param row  The row to request focus for.
     * @param col  The column to request focus for.
     * @return <code>true</code> if the request is successful, <code>false</code> if not.
     */
    public boolean grabFocus(int row, int col) {
        boolean result = false;
        if (fField != null && fField.isVisible()) {
            result = true;
            fField.requestFocus();
        }
        return result;
    }

    // ======= Accessor Methods ==================================================================
    protected MWTextField getField() {
        return fField;
    }

    public MWTextField getFieldForQE() {
        return fField;
    }

    // ======= Static Utility Methods =============================================================
    protected final static String displayString(String originalString) {
        // The original string is returned as-is when it contains no tab.
        if (originalString.indexOf('\t') != -1) {
            return originalString.replace('\t', ' ');
        } else {
            return originalString;
        }
    }

    // ============================================================================================
    private class TextFieldHandler extends KeyAdapter implements ActionListener, FocusListener {

        /**
         * While true, losing focus commits the edit. It is reset after every focus loss, so only
         * the loss caused by Escape or Enter is skipped.
         */
        private boolean fHandleFocus = true;

        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Cleared first so the focus loss caused by cancelling doesn't commit the text.
                fHandleFocus = false;
                Point p = getTable().getEditingCell();
                cancelEdit(p.y, p.x, true);
            }
        }

        public void actionPerformed(ActionEvent e) {
            fHandleFocus = false;
            Point p = getTable().getEditingCell();
            commitEdit(p.y, p.x);
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            if (fHandleFocus) {
                Point p = getTable().getEditingCell();
                // Focus lost when no cell is being edited commits nothing.
                if (p.x != -2 && p.y != -2) {
                    commitEdit(p.y, p.x);
                }
            }
            fHandleFocus = true;
        }

    };

}
