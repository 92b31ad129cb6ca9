package com.mathworks.toolbox.control.spreadsheet;

import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;

import javax.swing.SwingUtilities;

/** 
 *	Class <code>SheetObjectListener</code> listens to the UDD object, 
 *   reloads the table data and schedules a repaint of the table.
 */

public class SheetObjectListener extends UDDListener {
  
  private STable thisTable;
  private volatile Runnable updater;
  
  /**
   * Registers with no object, property or event type.
   */
  public SheetObjectListener(STable thisTable){
    super((UDDObject)null,(UDDObject)null,(String)null,false);
    this.thisTable = thisTable;
  }
  
  public SheetObjectListener(UDDObject obj, UDDObject prop, String type,STable thisTable){
    super(obj,prop,type,false);
    this.thisTable = thisTable;
  }
  
  /**
   * Reloads the data on the calling thread, then schedules the repaint on the event thread.
   */
  public void execute( UDDObject obj, UDDObject matObj) {
    ((STableModelInterface)(thisTable.getModel())).writeUDDdata() ;
    // Only one repaint is queued at a time.
    if (updater == null){
      updater = new Runnable() {
        public void run(){
          thisTable.repaint() ;
          // Cleared after the repaint so the next change can queue another one.
          updater = null;
        }
      };
      SwingUtilities.invokeLater(updater);
    }
  }

  protected void finalize( ) throws Throwable{
  }
}
