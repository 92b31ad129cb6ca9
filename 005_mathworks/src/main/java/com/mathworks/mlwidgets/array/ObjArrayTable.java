/*
 * Shows a MatlabObjArrayTableModel in a spreadsheet table and forwards status, name, format,
 * cleanup and data updates to that model. A custom table UI turns a plain left double-click into
 * opening the anchor cell through the model. A renderer right-aligns values and italicizes strings
 * starting with "<". The table also supplies save, print, print-selection and page-setup actions;
 * the save action is bound to its accelerator key, and printing uses one ArrayPrinter obtained on
 * first use.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.action.AbstractSaveAction;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;

public class ObjArrayTable extends SpreadsheetTable 
    implements ISaveOpProvider, IPrintingOpProvider, EditableValue, UpdatableData {

    private MatlabObjArrayTableModel fMATModel = null;
    SaveAction fSaveAction = null;
    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    /**
     * Fetched from ArrayPrinter.getInstance on the first print, print-selection or page-setup
     * request and kept afterwards.
     */
    private ArrayPrinter fPrinter;
    
    public ObjArrayTable(MatlabObjArrayTableModel aMATModel) {
        super(aMATModel); 

        // Installs CellTableUI, whose mouse handler opens the anchor cell on double-click;
        // selected cells keep the normal foreground color.
        setUI(new CellTableUI());
        setSelectionForeground(getForeground());
        setScheme(0);

        // Set up renderer
        DefaultTableCellRenderer tableCellRenderer = new ItTableCellRenderer();
        tableCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // objectClass is loaded once through loadClass and cached in the static field; the
        // renderer becomes the default for Object-typed columns.
        setDefaultRenderer((objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass), tableCellRenderer); 

        fMATModel = aMATModel;
        
        fSaveAction = new SaveAction();
        // Binding the save action here lets its accelerator trigger a save while the table has
        // focus.
        registerWithInputMap(fSaveAction);
    }
    
    /**
     * Both maps are needed: the input map links the accelerator keystroke to the action's name,
     * and the action map links that name to the action.
     */
    private void registerWithInputMap(MJAbstractAction action) {
        getInputMap().put(action.getAccelerator(), action.getValue(Action.NAME));
        getActionMap().put(action.getValue(Action.NAME), action);
    }

    public Action getSaveAction() {
        return fSaveAction;
    }

    int getStatus() {
        return fMATModel.getStatus();
    }

    String getVariableName() {
        return fMATModel.getVariableName();
    }

    public void setFormat(int f) {
        fMATModel.setFormat(f);  
    }

    public int getFormat() {
        return fMATModel.getFormat();
    }

    public MJAbstractAction[] getFormatActions() {
        return null;
    }
    
    @Override
    public void cleanup() {
        super.cleanup();
        // The superclass cleanup runs first, then the model's.
        fMATModel.cleanup();
    }

    /**
     * Open the contents of the anchor cell
     */
    public void openAnchorCell() {
        // x holds the column anchor and y the row anchor. If either selection model returns -1
        // there is no anchor and nothing opens. The model receives the row first.
        final Point anchor = new Point();
        anchor.x = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        anchor.y = getSelectionModel().getAnchorSelectionIndex();

        if (anchor.x != -1 && anchor.y != -1) {
            fMATModel.openCellAt(anchor.y, anchor.x);
        }
    }
    
    protected void printArray() {
        if (fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        // Each print title is a fixed prefix followed by the model's variable name.
        fPrinter.print(this, "MATLAB Array Editor: " + getVariableName());
    }

    protected void printSelection() {
        if (fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.printSelection(this, "MATLAB Array Editor: " + getVariableName());
    }
    
    protected void pageSetup() {
        if (fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.pageSetup();
    }
    
    public Action getPrintAction() {
        // Each call creates a new, enabled action that forwards to printArray; the print-selection
        // and page-setup getters work the same way.
        AbstractPrintAction printAction = new AbstractPrintAction() { 
            public void actionPerformed(ActionEvent e) {
                ObjArrayTable.this.printArray();
            }
        };
        printAction.setEnabled(true);
        return printAction;
    }
    
    public Action getPrintSelectionAction() {
        AbstractPrintSelectionAction printSelectionAction = 
            new AbstractPrintSelectionAction() { 
            public void actionPerformed(ActionEvent e) {
                ObjArrayTable.this.printSelection();
            }
        };
        printSelectionAction.setEnabled(true);
        return printSelectionAction;
    }
    
    public Action getPageSetupAction() {
        AbstractPageSetupAction pageSetupAction = new AbstractPageSetupAction() { 
            public void actionPerformed(ActionEvent e) {
                ObjArrayTable.this.pageSetup();
            }
        };
        pageSetupAction.setEnabled(true);
        return pageSetupAction;
    }

    /**
     * Editability is fixed: the setter ignores its argument, and isEditable always reports true.
     */
    public void setEditable(boolean aEditable) {}
    
    public boolean isEditable() {
        return true;
    }
    
    /**
     * Casts the table's current data model rather than using fMATModel, so the model set on the
     * table must still be a MatlabObjArrayTableModel.
     */
    public void updateData() {
        ((MatlabObjArrayTableModel)dataModel).updateData();
    }

    // MouseInput handler
    class CellTableUI extends BasicTableUI {
        public MouseInputListener createMouseInputListener() {
            return new CellTableMIH();
       }

        // CellTable mouse handler
        class CellTableMIH extends BasicTableUI.MouseInputHandler {	
            CellTableMIH() {
            }

            public void mousePressed(MouseEvent e) {
                // Only a second click with exactly the left-button modifier opens the cell, and
                // that press skips the default handling, so it leaves the selection unchanged.
                // Presses with modifier keys held go to the default handler.
                if (e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    openAnchorCell();
                } else {
                    super.mousePressed(e);
                }
            }
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so a missing class fails as an error
     * rather than a checked exception.
     */
    static Class loadClass(String className) {
       try {
            return Class.forName(className);  
       } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
       } 
    }

    /**
     * Filled by the lazy checks in the constructor and in SaveAction; each stays null until first
     * use.
     */
    static Class objectClass;
    static Class cellTableClass;
    static Class frameClass;

    class ItTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
               boolean isSelected, boolean hasFocus, int row, int column) {

             Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
             if (value instanceof String) {
                 // Strings starting with "<" get an italic font.
                 if (((String)value).startsWith("<")) { // Special label, shown in italics
                     c.setFont(c.getFont().deriveFont(Font.ITALIC));
                 }
             }

             return c;
        }
    }

    // Highligted Format menu items
    class FormatCheckBoxAbstractAction extends MJAbstractAction {
        
        int fIndex = -1;
        
        public FormatCheckBoxAbstractAction(String formatName, int index) {
            // The initial selected state is whether the table's current format equals index;
            // formatChanged must be called after a format change to bring it back in line.
            super(formatName, ObjArrayTable.this.getFormat() == index);      
            fIndex = index;
        }

        public void actionPerformed(ActionEvent evt) {
            ObjArrayTable.this.setFormat(fIndex);
        }
       
        public void formatChanged() {
            setSelected(ObjArrayTable.this.getFormat() == fIndex);
        }
    }

    // SaveAction support class
    class SaveAction extends AbstractSaveAction {
        SaveAction() {
            super();
			
            // The icon is looked up as a resource relative to the CellTable class, inside the
            // workspace resource folder.
            ImageIcon icon = new ImageIcon((cellTableClass == null ? (cellTableClass = loadClass("com.mathworks.mlwidgets.array.CellTable")) : cellTableClass).getResource(WORKSPACE_RESDIR + "variable_save.gif"));
		    setButtonOnlyIcon(icon);
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // Saves the model's variable by name; the parent passed is the table's nearest Frame
            // ancestor, or null when the table has none.
            WorkspaceCommands.saveVariables(new String[] {fMATModel.getVariableName()}, (Frame)SwingUtilities.getAncestorOfClass(frameClass == null ? (frameClass = loadClass("java.awt.Frame")) : frameClass, ObjArrayTable.this));
        }
    }

}
