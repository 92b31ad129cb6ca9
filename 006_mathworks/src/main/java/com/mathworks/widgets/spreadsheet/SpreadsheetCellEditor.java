/*
 * Edits spreadsheet cells through a checkbox, combo box or text field. Each time editing starts,
 * it formats the value, outlines the selection edges with a border and copies the font and
 * antialiasing from the table. isCellEditable records whether a mouse event started the edit, and
 * getTableCellEditorComponent then drops the cell's current value unless it did, so a keystroke
 * starts from an empty editor. lockNextEditMode lets package code fix that choice for one edit,
 * and the lock is released in getTableCellEditorComponent. The SpreadsheetColor is created lazily
 * on the first edit and unregistered by cleanup.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.Antialiasable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * <p>
 * SpreadsheetCellEditor is Spreadsheet table-specific.  It is responsible for
 * setting cell selection border outlines on the editing component.</p>
 *
 * <p>
 * When editing was not started by a mouse event, the editor starts with an
 * empty value.</p>
 */
public class SpreadsheetCellEditor extends DefaultCellEditor {

    /**
     * True means the editor opens with the cell's existing value (a mouse-started edit, or an
     * APPEND lock). False means it opens empty.
     */
    private boolean requesterWasMouseEvent = false;
    /**
     * While this is set, isCellEditable leaves requesterWasMouseEvent untouched, so a mode chosen
     * by lockNextEditMode survives the editability check that Swing makes before editing.
     */
    private boolean requesterLocked = false;
    private SpreadsheetColor fSpreadsheetColor;
    /**
     * May be null; it is passed as is to SpreadsheetUtils.getFormattedObject.
     */
    Format fFormat = null;
    private Antialiasable fAntialiasable;

    /**
     * Only APPEND keeps the existing value under a lock; any other int, OVERWRITE included, gives
     * an empty editor.
     */
    public static final int APPEND = 1;
    public static final int OVERWRITE = 2;

    public SpreadsheetCellEditor(final JCheckBox checkbox) {
        super(checkbox);
        if (checkbox instanceof Antialiasable) {
            fAntialiasable = (Antialiasable)checkbox;
        }
    }

    public SpreadsheetCellEditor(final JComboBox combo) {
        super(combo);
        if (combo instanceof Antialiasable) {
            fAntialiasable = (Antialiasable)combo;
        }
    }

    public SpreadsheetCellEditor(final JTextField textfield) {
       this(textfield, null);
    }

    public SpreadsheetCellEditor(final JTextField textfield, final Format format) {
        super(textfield);
        fFormat = format;
        if (textfield instanceof Antialiasable) {
            fAntialiasable = (Antialiasable)textfield;
        }
    }

    public boolean isCellEditable(final EventObject e) {
        if (!requesterLocked) {
            // A keyboard event or a null event gives false here, so the edit that follows starts
            // empty.
            requesterWasMouseEvent = e instanceof MouseEvent;
        }
        return super.isCellEditable(e);
    }

    /**
     * Create a spreadsheet-specific Color instance that provides Java plaf
     * colors.
     */
    private void initSpreadsheetColor(final JTable table) {
        // The color object is created once, for the first table passed in, and reused for every
        // later edit until cleanup clears it.
        if (fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(table);
            fSpreadsheetColor.registerColorInterests();
        }
    }

    /**
     * Destroy the shared spreadsheet Color instance's color interests.
     * Setting the instance to null allows it to be garbage-collected.
     */
    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        // After cleanup, the next edit creates and registers a new SpreadsheetColor through
        // initSpreadsheetColor.
        fSpreadsheetColor = null;
    }

    /**
     * De-allocate all non-controller elements briefly composed here.
     */
    public void cleanup() {
        cleanupSpreadsheetColor();
        fAntialiasable = null;
    }

    void lockNextEditMode(final int modeIntersection) {
        requesterLocked = true;
        // Example: after lockNextEditMode(OVERWRITE), a double-click reaches isCellEditable while
        // the lock is set, so the flag stays false and the editor opens empty despite the mouse
        // event.
        requesterWasMouseEvent = modeIntersection == APPEND;
    }

    private void releaseEditModeLock() {
        requesterLocked = false;
    }

    public Component getTableCellEditorComponent(final JTable table,
                                                 Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column) {
        initSpreadsheetColor(table);
        // The value is dropped before formatting, so getFormattedObject receives null for
        // keyboard-started edits.
        if (!requesterWasMouseEvent) {
            value = null;
        }
        value = SpreadsheetUtils.getFormattedObject(value, fFormat);
        // The cast holds for the three components the constructors accept, since each is a
        // JComponent.
        final JComponent editor = (JComponent)getComponent();
        // A selected cell gets the selection border color with a null gap color, so no XOR
        // painting is used. A side is drawn where the selection's inner edge meets this cell; the
        // edge indices run 1 to 4 as top, left, bottom, right.
        if (isSelected) {
            // Edge indices: 1 top, 2 left, 3 bottom, 4 right
            editor.setBorder(new SpreadsheetCellBorder(fSpreadsheetColor.getSelectionBorder(), null,
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 1, isSelected),
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 2, isSelected),
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 3, isSelected),
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 4, isSelected)));
        } else {
            // An unselected cell's editor has its border removed, which clears any border left
            // over from an earlier selected edit.
            editor.setBorder(null);
        }
        editor.setFont(table.getFont());
        if (fAntialiasable != null && table instanceof Antialiasable) {
            fAntialiasable.setAntialiased(((Antialiasable)table).isAntialiased());
        }
        // Releasing the lock here means it applies to exactly one editor request; the next
        // isCellEditable records the triggering event again.
        releaseEditModeLock();
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
