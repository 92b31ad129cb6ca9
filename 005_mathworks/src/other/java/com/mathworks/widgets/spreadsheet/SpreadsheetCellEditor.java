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
 * Default cell editor for spreadsheet cells. An optional Format converts the
 * cell value for editing.
 */
public class SpreadsheetCellEditor extends DefaultCellEditor {

    private boolean requesterWasMouseEvent = false;
    
    
    /**
     * This attribute is meant to signal that the requesterWasMouseEvent will no longer be changed until the lock
     * is released. Reason behind this, is to avoid ambiguities above when two agents try concurrently to determine
     * the value of the requesterWasMouseEvent.
     * Therefore, requesterWasMouseEvent is considered final while this attribute is true; the lock is released
     * when the editor component is requested.
     */
    private boolean requesterLocked = false;
    
    /** for this editor, knows about colors */
    private SpreadsheetColor fSpreadsheetColor;
    
    /** format use to show data in cell as a string for editing and to parse the string in the cell back to data */
    Format fFormat = null;
    
    private Antialiasable fAntialiasable = null;
    
    /** append the string editor with characters (used while typing) */
    public static final int APPEND = 1;
    
    /** overwrite the string editor with characters (used for copy-paste) */
    public static final int OVERWRITE = 2;

    /**
     * Constructor for a SpreadsheetCellEditor using the given JCheckBox.
     * @param checkBox CheckBox to wrap with this cell editor.
     */
    public SpreadsheetCellEditor(JCheckBox checkBox) {
        super(checkBox);
        // Only components that implement Antialiasable follow the table's antialiasing setting.
        if (checkBox instanceof Antialiasable) {
            fAntialiasable = (Antialiasable) checkBox;
        }
    }
    
    /**
     * Constructor for a SpreadsheetCellEditor using the given JComboBox.
     * @param comboBox JComboBox to wrap with this cell editor.
     */
    public SpreadsheetCellEditor(JComboBox comboBox) {
        super(comboBox);
        if (comboBox instanceof Antialiasable) {
            fAntialiasable = (Antialiasable) comboBox;
        }
    }
    
    /**
     * Constructor for a SpreadsheetCellEditor using the given JTextField.
     * @param textField TextField to wrap with this cell editor (no formatting).
     */
    public SpreadsheetCellEditor(JTextField textField) {
        this(textField, null);
    }
    
    /**
     * Constructor for a SpreadsheetCellEditor using the given JTextField.
     * @param textField TextField to wrap with this cell editor.
     * @param format Format to use for formatting the resulting data.
     * If <code>null</code>, no formatting will be done.
     */
    public SpreadsheetCellEditor(JTextField textField, Format format) {
        super(textField);
        fFormat = format;
        if (textField instanceof Antialiasable) {
            fAntialiasable = (Antialiasable) textField;
        }
    }

    /**
     * Records whether the edit request came from a mouse event, unless the edit mode is locked.
     * @return the result of the super class.
     */  
    public boolean isCellEditable(EventObject event) {
        // Unless a mode is locked, each editability check overwrites the flag, so the latest
        // request decides how the next edit starts.
        if (!requesterLocked) {
            requesterWasMouseEvent = event instanceof MouseEvent;
        }
        return super.isCellEditable(event);
    }
    
    private void initSpreadsheetColor(JTable table) {
        if (fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(table);
            fSpreadsheetColor.registerColorInterests();
        }
    }
    
    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        
        // Cleared so the next edit builds and registers a fresh color helper.
        fSpreadsheetColor = null;        
    }
    
    public void cleanup() {
        cleanupSpreadsheetColor();
        fAntialiasable = null;
    }
    
    /**
     * Locks the edit mode used for the next edit.
     * @param pCellRequestType cellRequestType
     */
    void lockNextEditMode(final int pCellRequestType) {
        // APPEND is treated like a mouse request and keeps the cell value; any other type drops
        // it. The lock holds until the next editor component is requested.
        requesterLocked = true;
        requesterWasMouseEvent = pCellRequestType == APPEND ? true : false;
    }
    
    private void releaseEditModeLock() {
        requesterLocked = false;
    }
    
    /**
     * Return the component to edit the cell.
     *
     * @see JTable#getColumnClass
     * @param value Value to be set.
     * @param row Row of cell.
     * @param column Column of cell.
     * @param isSelected Whether cell is selected.
     * @param table Table in which cell is located.
     * @return The component to edit the cell.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Created and registered only once per editor, until cleanup.
        initSpreadsheetColor(table);
        
        // If the request came from a mouse event
        // it should be editable.
        // if its not editable the don't fill 
        // in the data.
        if (!requesterWasMouseEvent) {
            // Keyboard or paste starts open the editor without the cell's current value.
            value = null;
        }
        
        Object formattedObject = SpreadsheetUtils.getFormattedObject(value, fFormat);

        JComponent c = (JComponent) getComponent();

        // The selection border has a null gap color, so its edges are painted normally rather than
        // XORed.
        if (isSelected) {
            // edges 1 to 4 of the selection, in the order the border expects
            c.setBorder(new SpreadsheetCellBorder(fSpreadsheetColor.getSelectionBorder(), null, SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 1, isSelected), SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 2, isSelected), SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 3, isSelected), SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, 4, isSelected)));
        }
        else {
            c.setBorder(null);
        }
        
        c.setFont(table.getFont());
        
        // Antialiasing follows the table only when both the editor component and the table support
        // it.
        if ((fAntialiasable != null) && (table instanceof Antialiasable)) {
            fAntialiasable.setAntialiased(((Antialiasable) table).isAntialiased());
        }

        // Released before the editor is returned, so the next isCellEditable records the request
        // type again.
        releaseEditModeLock();
        
        return super.getTableCellEditorComponent(table,
                                                 formattedObject,
                                                 isSelected,
                                                 row,
                                                 column);
    }
}
