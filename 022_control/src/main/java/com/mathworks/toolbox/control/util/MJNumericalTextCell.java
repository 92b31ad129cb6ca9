package com.mathworks.toolbox.control.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A cell editor and renderer used specifically for displaying numerical information
 * to the user.
 *
 */
public class MJNumericalTextCell extends NumericTextEditor implements TableCellRenderer,
                                                                      TableCellEditor{

	private static Matlab fMatlab = new Matlab();
	/**
	 * One instance serves as both renderer and editor, so table, iRow and iCol describe whichever
	 * cell was last rendered or edited. While in edit state, rendering is passed to fRenderer.
	 */
	private JTable table;
	private int iRow,iCol;
	private MJNumericalTextCell fRenderer;
	
	// This object holds listeners for cell editor events
	protected EventListenerList listenerList = new EventListenerList();
	
	// Event object that gets reused and passed to event listeners
	protected transient ChangeEvent changeEvent = null;
	
	/** Creates a new instance of MJNumericalTextCell */
	public MJNumericalTextCell() {
		super();
		

	}
    /**
     * Sets the appearance of the cell to a disabled numeric text with the currently
     * stored value.  This makes the value look as if it can be edited, but it is not
     * editable until the user clicks on it.
     * 
     *  @return The side effect of this method, the table cell looks as if it can be edited,
     *          a disabled numeric text field is shown in the cell.
     *  @param table The table this renderer is used for
     *  @param value The object stored in the cell that this renderer is applied to.
     *  @param isSelected A child of the generic renderer, this is default false.
     *  @param hasFocus A child of the generic renderer, this is default false.
     *  @param iRow The row of the cell the renderer is being applied to.
     *  @param column The column of the cell the renderer is being applied to.
     *  
     */
	public Component getTableCellRendererComponent(JTable table, Object value,
			                                       boolean isSelected, boolean hasFocus,
			                                       int iRow, int column){
		if(getEditState()){
			if(fRenderer == null) fRenderer = new MJNumericalTextCell();
			return fRenderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,iRow,column);
		}
		this.iRow = iRow;
		this.iCol = column;
		this.table = table;
		// Rendering always leaves edit state, so the cell shows the stored value in the short view
		// format.
		tableCellComponent(value,false);
		return this;
	}
	
	/**
	 * Sets the appearance of the cell to an enabled numeric text field with the currently
	 * stored value.  This makes the edit field look as if it is editing the value of the
	 * object, not a string representation of the object.  This sets the state of the numerical line edit to
	 * edit state not the value.  The value of the edit is set when/if the user hits enter.
	 * When enter is hit, the string is evaluated in MATLAB's base workspace.
	 * @return The side effect of this cell is to put an edit field into place of the cell in the table.
	 * @param table The table who owns the cell.
	 * @param value The cell contents.
	 * @param isSelected Boolean value indicating if the cell is selected, defaults false.
	 * @param iRow The row of the cell.
	 * @param iCol The column of the cell.
	 * 
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			                                     boolean isSelected,int iRow, int iCol){
		this.iRow = iRow;
		this.iCol = iCol;
		this.table = table;
		tableCellComponent(value,true);
		return this;
	}
	
	/**
	 * The private method that handles the setting of the value and edit state of the renderer
	 * and editor for a numerical text line edit.  Edit state just sets the cell to
	 * do what is called for without permanently changing the display, it is the same
	 * object.
	 */
	private void tableCellComponent(Object value, boolean editState){
		// Only Double, ComplexScalarDouble and String are handled; any other value leaves the
		// stored value and edit state unchanged. A Double becomes a complex value with a zero
		// imaginary part.
		if(value instanceof Double){
			setNumValue(ComplexScalarFactory.valueOf(((Double)value).doubleValue()),false);
			setEditState(editState);
		}
		if(value instanceof ComplexScalarDouble){
			setNumValue((ComplexScalarDouble)value,false);
			setEditState(editState);
		}
		// A String is not parsed here but sent to MATLAB, and the cell changes only when the
		// asynchronous reply arrives.
		if(value instanceof String){
			updateValue((String)value);
		}
	}
	
	/**
	 * returns the object in edit/render state.
	 */
	public Object getCellEditorValue(){
		return getStoredValue();
	}
	
	/* 
	 * These three methods just allow the object to act as a TableCellEditor and Renderer
	 */
	public boolean isCellEditable(EventObject anEvent){
		return true;
	}
	public boolean shouldSelectCell(EventObject anEvent){
		return true;
	}
	public boolean stopCellEditing(){
		// While editing, stopping only starts the MATLAB evaluation. editingStopped is fired later
		// from the reply listener, so listeners are not told before the new value exists. The
		// result is true in both cases.
		if(getEditState()){
			updateValue(getText());
		}else{
			fireEditingStopped();
		}
		return true;
	}
	
	/**
	 * When the edit goes bad, this method cancels the edit
	 */
	public void cancelCellEditing(){
		fireEditingCanceled();
	}
	
	/**
	 * allows listeners to get stopped and cancel events.
	 */
	public void addCellEditorListener(CellEditorListener l){
		listenerList.add(CellEditorListener.class, l);
	}
	
	/**
	 * allows for the removal of this class as a listener.
	 */
	public void removeCellEditorListener(CellEditorListener l){
		listenerList.remove(CellEditorListener.class, l);
	}
	
	/**
	 * returns a set of all of the listeners for the cell.
	 */
	public CellEditorListener[] getCellEditorListeners(){
		return this.listenerList.getListeners(CellEditorListener.class);
	}
	
	/** 
	 * this method fires events for the editing finished.
     * to fire the event, the method loops over the listeners
     * and notifies each cell editor listener with a shared change event.
     */
	protected void fireEditingStopped(){
		Object[] listeners = listenerList.getListenerList();
		// The listener list holds class and listener pairs, so the loop steps by two from the end
		// and notifies the most recently added listener first. One ChangeEvent is created on first
		// use and shared by all later notifications.
		for(int i = listeners.length-2;i>=0;i-=2){
			if(listeners[i]==CellEditorListener.class){
				// Lazily create the event:
                if (changeEvent == null) changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
			}
		}
	}
	
    /**
     * this method fires events for the editing canceled.
     * to fire the event, the method loops over the listeners
     * and notifies each cell editor listener with a shared change event.
     */
	protected void fireEditingCanceled(){
		Object listeners[] = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==CellEditorListener.class) {
                // Lazily create the event:
                if (changeEvent == null) changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
            }
        }
	}
	
    // these key listener methods do nothing
	public void keyTyped(KeyEvent e) {
	}	
	public void keyPressed(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}
	
	/**
	 * The method that does the work.  Changes the string to an actual value from MATLAB
	 * and stores the actual value in the cell, rather than the string representation.
	 */
	protected void updateValue(String text){
		Object useValue = new String("base");
		Object myValue = "ctrluis.createJavaComplexNumber("+text+")";
		//Copying the data to final variables for the anonymous listener to capture
        final int row = iRow;
        final int col = iCol;
		// evalin evaluates the text inside ctrluis.createJavaComplexNumber in the base workspace,
		// so any MATLAB expression or variable name is accepted. One output is requested, and the
		// reply arrives on the listener.
		fMatlab.feval("evalin",new Object[]{useValue,myValue},1,
        new MatlabListener(){
			public void matlabEvent(MatlabEvent event){
			    //if we can get the value, set the table value, if not it's cool, we're just not in synch with the table
                boolean changeSucceeded = Matlab.getExecutionStatus(event.getStatus()) == 0;
                if(changeSucceeded)
                {
                    changeSucceeded = event.getResult() instanceof ComplexScalarDouble;	
                    if(changeSucceeded){
                        table.setValueAt((ComplexScalarDouble)event.getResult(),row,col);
                    }
                }
		        
                // The editor's own display and the editingStopped event are only touched if it
                // still sits on the same cell, so a late reply cannot overwrite another cell's
                // editor. Edit state is left even when evaluation fails.
                if(row==iRow & col==iCol){
					if(changeSucceeded){
						setValue((ComplexScalarDouble)event.getResult());
					}
					setEditState(false);
					fireEditingStopped();
				}
			 }			
		});
	}
	
}
