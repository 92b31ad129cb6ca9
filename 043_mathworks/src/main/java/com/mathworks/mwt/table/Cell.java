package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

/**
 * Draws and edits the cells of one kind of data in a table. The table dispatches the mouse events
 * whose bits the event mask holds (1 press, 2 release, 4 click, 8 enter, 0x10 exit, 0x20 move,
 * 0x40 drag) to the cell; each answers whether it used the event. Editing: beginEdit opens an
 * editor, commitEdit(row, col, value) stores the value in the table, ends the edit and tells the
 * table's listeners; commitEdit(row, col) and cancelEdit end it with no new value.
 */
public abstract class Cell {
    private int fEventMask;
    private final Table fTable;

    protected Cell(Table table) {
        this(0, table);
    }

    protected Cell(int eventMask, Table table) {
        fEventMask = eventMask;
        fTable = table;
    }

    public Table getTable() {
        return fTable;
    }

    public int getEventMask() {
        return fEventMask;
    }

    protected void setEventMask(int eventMask) {
        fEventMask = eventMask;
    }

    /** Whether the table's window is the active one, so selections show in the active color. */
    protected boolean isTableActive() {
        Component c = fTable;
        while (c != null && !(c instanceof Window)) c = c.getParent();
        return c != null && ((Window) c).isActive();
    }

    public abstract void render(Graphics g, int row, int col, Rectangle where, Object value,
                                Style style, boolean selected);

    /** The size the cell needs: its margins plus what getPreferredCellSize(row, col, size) adds. */
    public Dimension getPreferredCellSize(int row, int col) {
        Dimension size = new Dimension(0, 0);
        getPreferredCellSize(row, col, size);
        return size;
    }

    /** Adds the cell style's margins to size; kinds of cell add their content. */
    protected void getPreferredCellSize(int row, int col, Dimension size) {
        Insets m = fTable.getCellStyle(row, col).getMargins();
        if (m != null) {
            size.width += m.left + m.right;
            size.height += m.top + m.bottom;
        }
    }

    public void beginEdit(int row, int col) {
    }

    public void cancelEdit(int row, int col) {
    }

    public void commitEdit(int row, int col) {
        cancelEdit(row, col);
    }

    public void commitEdit(int row, int col, Object value) {
        fTable.setCellData(row, col, value);
        cancelEdit(row, col);
        fTable.fireValueChangedEvent(row, col, value);
        fTable.repaint();
    }

    /** Moves the keyboard focus to the cell's editor; false when it has none open. */
    public boolean grabFocus(int row, int col) {
        return false;
    }

    public boolean mousePressed(MouseEvent e, int row, int col, Object value) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e, int row, int col, Object value) {
        return false;
    }

    public boolean mouseClicked(MouseEvent e, int row, int col, Object value) {
        return false;
    }

    public boolean mouseEntered(MouseEvent e, int row, int col, Object value) {
        return false;
    }

    public boolean mouseExited(MouseEvent e, int row, int col, Object value) {
        return false;
    }

    public boolean mouseMoved(MouseEvent e, int row, int col, Object value) {
        return false;
    }

    public boolean mouseDragged(MouseEvent e, int row, int col, Object value) {
        return false;
    }
}
