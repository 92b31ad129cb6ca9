package com.mathworks.widgets.spreadsheet;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A spreadsheet cell editor
 */
public class SpreadsheetCellEditor extends DefaultCellEditor {

    /**
     * True when the current edit keeps the cell's value in the editor (append). False starts from
     * an empty editor (overwrite). It is set from the triggering event, or by lockNextEditMode.
     */
    private boolean fRequesterWasMouseEvent = false;

    // this lets others request a specific edit mode:
    private boolean fRequesterLocked = false;

    private SpreadsheetColor fSpreadsheetColor = null;

    private Formatter fFormat;
    
    private SpreadsheetResultObservable fObservable = null;

    /** 
     * Usage: for lockNextEditMode 
     */
    public static final int APPEND = 1;
    /** 
     * Usage: for lockNextEditMode 
     */
    public static final int OVERWRITE = 2;

    // ==========================================================================

    /**
     * Constructor
     *
     * @param checkBox Check box used as the editor
     */
    public SpreadsheetCellEditor(JCheckBox checkBox) {
        super(checkBox);
        // Check box and combo box editors always use the default formatter. Only the text field
        // constructors take a format.
        fFormat = FormatIdentifier.getDefaultInstance().getFormatter();
    }

    /**
     * Constructor
     *
     * @param comboBox Combo box used as the editor
     */
    public SpreadsheetCellEditor(JComboBox comboBox) {
        super(comboBox);
        fFormat = FormatIdentifier.getDefaultInstance().getFormatter();    
    }

    /**
     * Constructor
     *
     * @param textField Text field used as the editor
     * @param formatID Format of the edited values
     */
    public SpreadsheetCellEditor(final JTextField textField, final FormatIdentifier formatID) {
        this(textField, formatID, null);
    }

    /**
     * Constructor
     *
     * @param textField Text field used as the editor
     * @param formatID Format of the edited values
     * @param observable Observable notified about editor component creation, may be null
     */
    public SpreadsheetCellEditor(final JTextField textField, final FormatIdentifier formatID, final SpreadsheetResultObservable observable) {
        // observable may be null. Every notification below checks for that.
        super(textField);
        fFormat = formatID.getFormatter();
        fObservable = observable;
    }

    // ==========================================================================

    public boolean isCellEditable(final EventObject event)
    {
        // While a mode is locked, the triggering event is ignored. A lock set before editing
        // starts therefore wins over the mouse or key that starts the edit.
        if (!fRequesterLocked) {
            fRequesterWasMouseEvent = (event instanceof MouseEvent);
        }

        return super.isCellEditable(event);
    }

    /**
     * Created once per editor, from the first table it edits, and registered for background
     * preference changes. Later tables reuse it.
     */
    private void initSpreadsheetColor(final JTable table) {
        if (fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(table);
            fSpreadsheetColor.registerColorInterests();
        }
    }

    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        // Clearing the field lets the next editor request create and register a fresh
        // SpreadsheetColor.
        fSpreadsheetColor = null;
    }

    public void cleanup() {
        cleanupSpreadsheetColor();
    }

    // ==========================================================================

    /**
     * Calling this method lets the entity requesting the edit mode "lock" the edit mode.  Once locked,
     * the edit mode behaviour cannot be subsequently altered by another party.
     *
     * @param requestedEditMode The mode (overwrite is the default).  This parameter may be set to
     * one of <ul><li> SpreadsheetCellEditor.OVERWRITE <li> SpreadsheetCellEditor.APPEND </ul>
     */
    void lockNextEditMode(final int requestedEditMode) {
        // Any value other than APPEND, OVERWRITE included, selects overwrite. The lock lasts until
        // the next getTableCellEditorComponent call releases it.
        fRequesterLocked = true;
        fRequesterWasMouseEvent = (requestedEditMode == APPEND);
    }

    private void releaseEditModeLock() {
        fRequesterLocked = false;
    }

    // ==========================================================================

    /**
     * Requests the editing component for the column of the cell being edited. Defined by javax.swing.CellEditor.
     * @param table The table
     * @param value Value of the cell
     * @param isSelected Whether the cell is selected
     * @param row The row
     * @param column The column
     */
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column)
    {
        if (fObservable != null)
        {
            fObservable.notifyRegisteredObservers("getTableCellEditorComponent: Start");
        }

        // Check to see if we have a SpreadsheetColor
        initSpreadsheetColor(table);

        // Only a mouse-started (append) edit keeps the current value; otherwise the editor starts empty
        final Object formattedInput = (fRequesterWasMouseEvent ? value : null);
        final String strToDisplay = fFormat.format(formattedInput);

        // DefaultCellEditor keeps one component for all edits. Border, alignment and font are
        // therefore set again on every request.
        final JComponent cmpnt = (JComponent)getComponent();
        
        // The border color of the cell editor reflects whether the edges of
        // the table selection touch a cell edge. The borders of non-editor
        // cells are set by the spreadsheet cell renderer.
        if (isSelected) {
            // fSpreadsheetColor was created by initSpreadsheetColor above, so it is not null here.
            // A side gets the selection border only where the selection's edge lies on that side
            // of this cell. Other sides get no color.
            final Color selectionBorder = fSpreadsheetColor.getSelectionBorder();
            cmpnt.setBorder(new SpreadsheetCellBorder(
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column,
                            SwingConstants.TOP, true) ? selectionBorder : null,
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column,
                            SwingConstants.LEFT, true) ? selectionBorder : null,
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column,
                            SwingConstants.BOTTOM, true) ? selectionBorder : null,
                    SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column,
                            SwingConstants.RIGHT, true) ? selectionBorder : null, null));
        } else {            
            cmpnt.setBorder(null);
        }
        
        // Alignment comes from the raw value, not the formatted string, so it matches the
        // renderer's alignment for the same cell.
        if (cmpnt instanceof JTextField) {            
            ((JTextField)cmpnt).setHorizontalAlignment(SpreadsheetUtils.getTextAlignment(value));
        }
        
        cmpnt.setFont(table.getFont());

        // Released here so the lock covers exactly one edit. The next isCellEditable call records
        // its own event again.
        releaseEditModeLock();

        // The formatted string, not the raw value, is handed to DefaultCellEditor. The editor
        // shows the renderer's text, or nothing in overwrite mode.
        final Component ret = super.getTableCellEditorComponent(table, strToDisplay, isSelected, row, column);
        if (fObservable != null && fObservable.countObservers() > 0)
        {
            fObservable.notifyRegisteredObservers("getTableCellEditorComponent: Done");
            // Only PARENT_CHANGED events are reported. After reporting, the listener removes
            // itself from the component the event names.
            ret.addHierarchyListener(new HierarchyListener() {
                @Override
                public void hierarchyChanged(final HierarchyEvent he) {
                    if ((he.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) == HierarchyEvent.PARENT_CHANGED) {
                        fObservable.notifyRegisteredObservers("getTableCellEditorComponent: PARENT_CHANGED");
                        he.getChanged().removeHierarchyListener(this);
                    }
                }
            });
        }
        return ret;
    }

}
