package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Handles the display and editing of Bus Editor's data table.
 */
public class BusElementTable extends MJTable {

    /** Resource handler. */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.simulink.buseditor.resources.RES_BusEditor");
    
    /** Column names. */
    String[] fColNames = new String[] { sRes.getString("table.name"), 
                                        sRes.getString("table.dimension"), 
                                        sRes.getString("table.datatype"),
                                        sRes.getString("table.sampleTime"), 
                                        sRes.getString("table.complexity"),
                                        sRes.getString("table.samplingMode") } ;
    
    /** Column widths. */
    int[] fColWidths = new int[] { 65, 55, 75, 70, 60, 75 } ;
  
    /** Column tool tips. */
    String[] fToolTips = new String[] { sRes.getString("table.nameTip"),
            sRes.getString("table.dimensionTip"), 
            sRes.getString("table.datatypeTip"),
            sRes.getString("table.sampleTimeTip"),
            sRes.getString("table.complexityTip"), 
            sRes.getString("table.samplingModeTip")};
    
    /** Columns indices. */
    private static final int NAME_COL = 0;
    /**
     * These indices must follow the order of fColNames, fColWidths and fToolTips. Plus one, they
     * are the column numbers sent to MATLAB.
     */
    private static final int DIM_COL = 1;
    private static final int DATATYPE_COL = 2;
    private static final int SAMPLETIME_COL = 3;
    private static final int COMPLEXITY_COL = 4;
    private static final int MODE_COL = 5;
    
    /** Data types. */
    private Object[] fDTData = new Object[] {"double", "single",  "boolean", "int8", 
                                             "uint8", "int16", "uint16", "int32", "uint32" };
   
    /**
     * This list matches BusElement.fDTData. A type added here but not there would be shown as a
     * bus in the tree.
     */
    private MJComboBox fDataTypeCB = new MJComboBox(fDTData);
    
    /** Complexity values. */
    private String[] fCData = new String[] { "real","complex" };
    private MJComboBox fComplexityCB = new MJComboBox(fCData);
    
    /** Sampling mode values. */
    private String[] fSMData = new String[] {"Sample based", "Frame based" };
    private MJComboBox fSamplingModeCB = new MJComboBox(fSMData);
    
    // Reference to Bus Editor object.
    public BusEditor fBusEditor  = null;
    
    /**
     * Bus table constructor.
     * @param editor The associated bus editor.
     */
    public BusElementTable(BusEditor editor) {

        fBusEditor =  editor;
        
        // Put the names into the model
        BusTableModel dtm = new BusTableModel(this, fColNames, 0);
        setModel(dtm);

        // Turned off after setModel, which has already built the columns. A later model change
        // therefore keeps the editors and renderers set below.
        setAutoCreateColumnsFromModel(false);
        setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                
        // Set column widths
        TableColumnModel colModel = getColumnModel();
        // Assumes the model has at least six columns, one per width.
        for (int i = 0; i < fColWidths.length; i++) {
            colModel.getColumn(i).setPreferredWidth(fColWidths[i]);
        }
      
        // Set up column editors

        // name col
        TextFieldTableCellEditor tfe = new TextFieldTableCellEditor(new JTextField(), this);
        // One editor instance serves the name, dimension and sample time columns, and a single
        // click starts editing.
        tfe.setClickCountToStart(1);
        colModel.getColumn(NAME_COL).setCellEditor(tfe);

	// dimension col
	colModel.getColumn(DIM_COL).setCellEditor(tfe);

        // datatype col
        // set whether textfield is editable
        fDataTypeCB.setEditable(true);
	// The combo box is editable, so type names outside the list, such as bus types, can be typed
	// in.
	ComboBoxTableCellEditor dtce = new ComboBoxTableCellEditor(fDataTypeCB, this);
        colModel.getColumn(DATATYPE_COL).setCellEditor(dtce);
        colModel.getColumn(DATATYPE_COL).setCellRenderer(new DataTypeCellRenderer(fDataTypeCB)); 

        // sample time col
	colModel.getColumn(SAMPLETIME_COL).setCellEditor(tfe);

        // complexity col
        colModel.getColumn(COMPLEXITY_COL).setCellEditor(new DefaultCellEditor(fComplexityCB));
        colModel.getColumn(COMPLEXITY_COL).setCellRenderer(new ComplexityCellRenderer(fCData)); 

        // sampling mode col
        colModel.getColumn(MODE_COL).setCellEditor(new DefaultCellEditor(fSamplingModeCB));
        colModel.getColumn(MODE_COL).setCellRenderer(new SamplingModeCellRenderer(fSMData));       

        // Center dimension and sample time columns
	colModel.getColumn(DIM_COL).setCellRenderer(new CenterCellRenderer());
        colModel.getColumn(SAMPLETIME_COL).setCellRenderer(new CenterCellRenderer());

        // Set up tool tips for the dialog headers
        ToolTipHeader header = new ToolTipHeader(colModel, fToolTips);
        header.setToolTipText(sRes.getString("table.defaultTip"));
        setTableHeader(header);
    }
    
    /**
     * Adds a single bus element to the table. 
     * @param dtm A reference to the bus table model.
     * @param row The current row.
     * @param element The bus element' parameters to display.
     */
    private void addBusElementToTable(BusTableModel dtm, int row, BusElement element) {
    
        // Add a bus element to the table.
        dtm.setValueAtNoCheck(element.getName(), row, NAME_COL);       
        // These loads bypass the MATLAB round trip that the public setValueAt makes.
        dtm.setValueAtNoCheck(element.getDimension(), row, DIM_COL);
        dtm.setValueAtNoCheck(element.getDataType(), row, DATATYPE_COL);
        dtm.setValueAtNoCheck(element.getSampleTime() , row, SAMPLETIME_COL);
        dtm.setValueAtNoCheck(element.getComplexity() , row, COMPLEXITY_COL);
        dtm.setValueAtNoCheck(element.getSamplingMode() , row, MODE_COL);
    }
    
    /**
     * Display a bus element in the table. 
     * @param element The bus element to display.
     * @param selectedNode The associated node in the bus tree.
     */
    public void showBusElementInTable(BusElement element, DefaultMutableTreeNode selectedNode) {
        
        BusTableModel dtm = (BusTableModel) getModel();
        dtm.setObjectToDisplay(element);  
        // The row is made to exist before addBusElementToTable writes into it.
        dtm.setRowCount(1);
        dtm.setAssociatedNode(selectedNode);
        addBusElementToTable(dtm, 0, element);
    }

    /**
     * Display a bus object in the table. 
     * @param element The bus object to display.
     * @param selectedNode The associated node in the bus tree.
     */
    public void showBusObjectInTable(BusObject element, DefaultMutableTreeNode selectedNode) {
        BusTableModel dtm = (BusTableModel) getModel();
        Vector elements = element.getElements();
        dtm.setObjectToDisplay(element);  
        dtm.setAssociatedNode(selectedNode);
        // An empty bus leaves the table with zero rows.
        dtm.setRowCount(elements.size());
        for(int i = 0; i < elements.size(); i++) {
           addBusElementToTable(dtm, i, (BusElement) elements.elementAt(i));            
        }
    }

    /**
     * Reload display data associated with a node.
     * @param node The associated node to reload.
     */
    public void reloadNode(DefaultMutableTreeNode node) {
		fBusEditor.reloadNode(node);
    }
    
    /**
     * Commit table value when editing is cancelled.
     */
    public void updateCellEditing() {
        // Sends the editor's current text to MATLAB without writing it into the cell, then cancels
        // editing so the editor does not commit again. Other editor types stay in edit mode.
        if (isEditing()) {
            TableCellEditor tce = getCellEditor();
            if (tce instanceof TextFieldTableCellEditor) {
		        ((TextFieldTableCellEditor) tce).updateCellEditing();
            } else if (tce instanceof ComboBoxTableCellEditor) {
		        ((ComboBoxTableCellEditor) tce).updateCellEditing();
            }

        } 
    }
    
    /**
     * Bus element table model.
     */
    public class BusTableModel extends DefaultTableModel {
        private BusElementTable fTable            = null;
        private Object fObject                    = null;
        private Matlab fMatlab                    = Simulink.getSimulinkInstance();
        private DefaultMutableTreeNode fNode      = null;
        
        /** 
         * BusTableModel constructor.
         * @param table The associated table.
         * @param colNames Column names
         * @param rowCount Initial row count
         */
        public BusTableModel(BusElementTable table, String[] colNames, int rowCount) {
            super(colNames, rowCount);
            fTable = table;
        }

        /** Set the object being displayed in the table. */
        public void setObjectToDisplay(Object object) {
            fObject = object;     
        }

	    /** Set the associated node for reloading table changes. */
        public void setAssociatedNode(DefaultMutableTreeNode node) {
            fNode = node;     
        }

	    /** Reload the associated node. */
	    public void reloadAssociatedNode() {
            // With no node set, nothing is reloaded.
            if (fNode != null) fTable.reloadNode(fNode);         
        }
        
        /**
         * Set value at the specified cell without checking its validity.
         * @param aValue The new value to set.
         * @param row The selected row.
         * @param column The selected column.
         */
        public void setValueAtNoCheck(Object aValue, int row, int column) {
            super.setValueAt(aValue, row, column);
        }

        /**
         * Allow cell editing.
         * @param row Row to test.
         * @param col Column to test.
         */
        public boolean isCellEditable(int row, int col) {
            // Every cell is editable, so CenterCellRenderer always draws its cells enabled.
            return true;
        }

        /**
         * Receives MATLAB's reply to one SetBusElementData call and remembers the cell it was for.
         */
        private class SetBusElementDataObserver implements CompletionObserver { 
        
            private BusTableModel fModel = null;
            private Object fValue = null;
            private int fRow = -1;
            private int fColumn = -1;
            
            private boolean fUpdate = true;
        
            public SetBusElementDataObserver(BusTableModel model, Object value, int row, int column, boolean update) {
                fModel = model;
                fValue = value;
                fRow = row;
                fColumn = column;
                fUpdate = update;
            }
    
            public void completed(int id, Object error) {
                // Replies with any other execution status are ignored: no status message, no cell
                // change.
                if (Matlab.getExecutionStatus(id) == 0) {	        
                
                    // A non-empty error string leaves the cell unchanged and shows the error in
                    // red.
                    if (error != null && error instanceof String && ((String) error).length() > 0) {
                        fTable.fBusEditor.setStatus(sRes.getString("status.error") + " " + ((String) error), Color.red);
                    } else {
		                // The reply may arrive off the event thread, so the cell write is deferred
		                // to it.
		                if (fUpdate) SafeSetValue(fModel, fValue, fRow, fColumn);
                         fTable.fBusEditor.setStatus(sRes.getString("status.updated"));
                        fModel.reloadAssociatedNode();
                    }
                }
            }
        }
       
        /**
         * Set value at the specified cell in a thread-safe manner.
         * @param aValue The new value to set.
         * @param row The selected row.
         * @param column The selected column.
         */
        public void SafeSetValue(BusTableModel model, Object value, int row, int column) {
             // Writes into the model passed in, which need not be this one.
             SwingUtilities.invokeLater(new SetValueRunnable(model, value, row, column));
        }

        private class SetValueRunnable implements Runnable { 
        
            private BusTableModel fModel;
            private Object fValue;
            private int fRow;
            private int fColumn;
            

            public SetValueRunnable(BusTableModel model, Object value, int row, int column) {
                fModel = model;
                fValue = value;
                fRow = row;
                fColumn = column;
            }
    
            public void run() {
                 fModel.setValueAtNoCheck(fValue, fRow, fColumn);
            }
        }

        /**
         * Set value at the specified cell, and update the table.
         * @param aValue The new value to set.
         * @param row The selected row.
         * @param column The selected column.
         */
        public void setValueAt(Object aValue, int row, int column) {
	        // Table edits default to writing the cell once MATLAB accepts the value.
	        setValueAt(aValue, row, column, true);
	    }

        /**
         * Set value at the specified cell, and update the table.
         * @param aValue The new value to set.
         * @param row The selected row.
         * @param column The selected column.
	     * @param update Whether to immediately update table.
         */
        public void setValueAt(Object aValue, int row, int column, boolean update) {

            // The cell is not changed here. The new value appears only after the observer sees a
            // successful MATLAB reply.
            BusElement element = null;
            String busName = null;
	        int elemNum = -1;
            Object[] args = null;
        
            // Determine context. If we are editing a single bus element,
            // the context (in MATLAB) is the element itself. If we are 
            // editing a bus object, then see which row is being modified.
            if (fObject instanceof BusElement) {
                element = (BusElement) fObject;
                // A single displayed element must be linked to a bus, or this throws
                // NullPointerException. If it is not in that bus's list, elemNum is -1.
                busName = element.getBus().getName();
                elemNum = element.getBus().getElements().indexOf(element);
            } else if (fObject instanceof BusObject) {
                // Here the row is used as the index into the bus's element vector.
                element = (BusElement) ((BusObject) fObject).getElements().elementAt(row);
                busName = ((BusObject) fObject).getName();
                elemNum = row;
            }
         
            // Indices go to MATLAB one-based: row 0, column 2 is sent as element 1, column 3. An
            // unlinked element sends 0. The value must be a String, or the cast throws
            // ClassCastException.
            args = new Object[] {"SetBusElementData", busName, element, 
                                new Integer(elemNum+1), new Integer(column+1), 
                                (String) aValue };

            // Call MATLAB to update bus with data; the observer handles the response.
            fMatlab.feval("buseditor", args,  new SetBusElementDataObserver(this, aValue, row, column, update));
        }
    }

    /** 
     * Text field table cell editor
     */
    public class TextFieldTableCellEditor extends DefaultCellEditor implements FocusListener {

        private JTextField fTextField = null;
        private BusElementTable fTable= null;

        /** 
         * Constructor.
         * @param textField The associated text field.
         * @param table The host table.
         */
        public TextFieldTableCellEditor(JTextField textField, BusElementTable table) {
            super(textField);
            fTextField = textField;
            // Leaving the field commits the edit, so clicking elsewhere does not drop typed text.
            fTextField.addFocusListener(this);
            
            fTable = table;
        }

        /**
         * Accept changes when the text field loses focus.
         */
        public void focusLost(FocusEvent e) {
            stopCellEditing();
        }
        
        /**
         * Do nothing when the text field gains focus.
         */
        public void focusGained(FocusEvent e) {
        }

	    /**
	     * Ensure updated table element after cell editing.
	     * @return Result of stopping the cell editor.
	     */
        public boolean stopCellEditing() {
	        // Focus can be lost after editing already ended. The isEditing check avoids writing
	        // with an editing row of -1.
	        if (fTable.isEditing()) fTable.getModel().setValueAt(fTextField.getText(), fTable.getEditingRow(), fTable.getEditingColumn());
            return super.stopCellEditing();
        }

	    /**
	     * Force updated table element after cell editing is canceled.
	     */
	    public void updateCellEditing() {
            // update is false, so MATLAB is told the value but the cell is not written locally
            // before the editor is discarded.
            if (fTable.isEditing()) ((BusTableModel) fTable.getModel()).setValueAt(fTextField.getText(), fTable.getEditingRow(), fTable.getEditingColumn(), false);
            super.cancelCellEditing();
	    }
    }

    /** 
     * MJComboBox cell editor
     */
    public class ComboBoxTableCellEditor extends DefaultCellEditor implements FocusListener {

        private MJComboBox fComboBox = null;
        private BusElementTable fTable= null;

        /** 
         * Constructor.
         * @param comboBox The associated combo box.
         * @param table The host table.
         */
        public ComboBoxTableCellEditor(MJComboBox comboBox, BusElementTable table) {
            super(comboBox);
            fComboBox = comboBox;
            fComboBox.addFocusListener(this);
            
            fTable = table;
        }

        /**
         * Accept changes when the combo box loses focus.
         */
        public void focusLost(FocusEvent e) {
            stopCellEditing();
        }
        
        /**
         * Do nothing when the combo box gains focus.
         */
        public void focusGained(FocusEvent e) {
        }


	    /**
	     * Ensure updated table element after cell editing.
	     * @return Result of stopping the cell editor.
	     */
        public boolean stopCellEditing() {
	        // Reads the typed editor text, not the selected item, so names outside the list are
	        // sent as typed.
	        if (fTable.isEditing()) fTable.getModel().setValueAt(fComboBox.getEditor().getItem(), fTable.getEditingRow(), fTable.getEditingColumn());
            return super.stopCellEditing();
        }

	    /**
	     * Force updated table element after cell editing is canceled.
	     */
	    public void updateCellEditing() {
            if (fTable.isEditing()) ((BusTableModel) fTable.getModel()).setValueAt(fComboBox.getEditor().getItem(), fTable.getEditingRow(), fTable.getEditingColumn(), false);
            super.cancelCellEditing();
        }
    }
}
