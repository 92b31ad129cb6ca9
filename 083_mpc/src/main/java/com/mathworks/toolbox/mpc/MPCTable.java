package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MPCTable extends JTable implements MouseListener{

  
	
  private UDDObject thisObject;
	
  private ListSelectionModel rowSM;
  
  private ListSelectionListener LSL;
  
  private boolean mouseListenerDefined;
  
  private DefaultTableCellRenderer noEditRenderer;
  
  protected JTableHeader h1;

  private Dimension localHeaderSize;
  
  private MPCTable localTable;
  
  /**
   * Construct table backed by a UDD table object
   */
  public MPCTable(UDDObject thisObject,String[] header, boolean[][] editable, Object[][] data, boolean[] stringCols) {
    // The model keeps the data indexed by column, then by row.
    super(new MPCTableModel(thisObject,editable, data, header,stringCols));	
  	 
    // Define handles
    this.thisObject = thisObject;
    localTable = this;

    // Set variables for table
	h1 = getTableHeader();
	// Reordering is disabled so view column indices stay equal to model indices. The header loop
	// and getCellRenderer both rely on this.
	h1.setReorderingAllowed(false);
	h1.setVisible(true);

	setRowSelectionAllowed(false);
    setSelectionMode (ListSelectionModel.SINGLE_SELECTION );
    this.setPreferredScrollableViewportSize(new Dimension(450, 100));

  	noEditRenderer = new DefaultTableCellRenderer();
  	// Dark blue at 10% opacity tints the cells that cannot be edited.
  	noEditRenderer.setBackground(new Color(0f,0f,.2f,0.1f));
  
    // sync table String Headers so primary table header will show up
    for (int i=0;i <  this.getModel().getColumnCount() ;i++){
      // header must have at least as many entries as the model has columns. The model takes its
      // column count from header.length.
      this.getColumnModel().getColumn(i).setHeaderValue(header[i]);
    }
  
  // Pass the selected row (one based) to the UDD object
  rowSM = this.getSelectionModel();
  
  LSL = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      // Only the final event of a selection change is passed on.
      if (e.getValueIsAdjusting()) return;

      ListSelectionModel lsm =(ListSelectionModel)e.getSource();
        if(!lsm.isSelectionEmpty()) {
          // Find out which indexes are selected.
          int minIndex = lsm.getMinSelectionIndex(); 
          Object[] args = new Object[1];
          // Converts the zero-based table row to a one-based UDD row, so row 0 is sent as 1.
          args[0] = new Integer(minIndex+1);
          try { 
	        (new Thread(new MLthread((MPCTableObject)MPCTable.this.thisObject,"setSelectedRow",args))).start(); 			   
  	      } catch (NoSuchMethodException err) {}
         }
      }
    };
  rowSM.addListSelectionListener(LSL);
  
  mouseListenerDefined = false;
  this.addMouseListener(this);
  }
  
  /**
   * Select a row without notifying the UDD object
   */  
  public void updateSelectedRow(final int selectedRow){
	  // Indices outside 0 to getRowCount()-1 are ignored.
	  if( ((selectedRow>=0)&(selectedRow<getRowCount())) ){
	  	SwingUtilities.invokeLater(new Runnable(){
	  	  public void run() {
	  	    rowSM.removeListSelectionListener(LSL);
	  	    try {
	  	      // Using the same index for both ends selects a single row.
	  	      setRowSelectionInterval(selectedRow, selectedRow);
	  	    } finally {
	  	      rowSM.addListSelectionListener(LSL);
	  	    }
	  	  }
	  	});
	  }
  }
  
  public UDDObject getUDDObject(){
	  return this.thisObject;
  }
  
  /**
   * Called when mouse clicked 
   */
  public void mouseClicked(MouseEvent e) {
  }
 
  /**
   * On the first mouse entry the listener is moved from the table to its
   * third-level parent container; later entries stop cell editing.
   */
  public void mouseEntered(MouseEvent e) {
  	
    if (!mouseListenerDefined){
      removeMouseListener(this);
   
      // The table must be nested at least three containers deep when the mouse first enters, or
      // this throws NullPointerException.
      getParent().getParent().getParent().addMouseListener(this);
      mouseListenerDefined = true;
    }else{
      // Later entries come from the ancestor container, and each one ends any edit in progress.
      mouseExited(e);
    }
  }
 
  /**
   * Table loses its cell editing rights once the mouse exits the table
   */
  public void mouseExited(MouseEvent e){
    TableCellEditor temp = this.getCellEditor();
    if(temp != null){temp.stopCellEditing();}
  }
    
  public void mousePressed(MouseEvent e) {}
    
  public void mouseReleased(MouseEvent e) {}
    
  /** 
   *  overwrite renderer to "mask" gray cells that are not available for 
   *  editing.  This is a cosmetic feature that makes data entry in the
   *  table more user friendly.
   */
    
  public TableCellRenderer getCellRenderer(int row, int column) {
    // All non-editable cells share one tinted renderer.
    if (this.getModel().isCellEditable(row,column)){
      return super.getCellRenderer(row,column);
     }else{
       return noEditRenderer;
     }
    }
    
    /**
     * Change the header height after table has been created.
     */  
  public void setHeaderHeight(Dimension newHeaderHeight) {
      // Kept in a field that the queued task reads, so quick repeated calls all apply the latest
      // size.
      localHeaderSize = newHeaderHeight;
      SwingUtilities.invokeLater(new Runnable(){
        public void run() {
          localTable.setVisible(false);
          localTable.getTableHeader().setPreferredSize(localHeaderSize);
          localTable.setVisible(true);
        }
      });
    }
}
