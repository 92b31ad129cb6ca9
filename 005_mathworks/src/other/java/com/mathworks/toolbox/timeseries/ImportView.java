/*
 * Shows an IRecordlistModel as a table with automatic column resizing off and the first column's
 * preferred width set to 121 pixels. refresh tells the underlying table model that the whole
 * record list changed. It runs the notification on the Swing event thread, calling it directly
 * when already there and queueing it otherwise, so code on other threads can call it after
 * changing the model.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import javax.swing.SwingUtilities;

public class ImportView extends RecordlistTable{
    // ---------------------------------------------------------------------
    public ImportView(IRecordlistModel irecordListModel) {
        super(irecordListModel);
        // With auto-resize off, columns keep their preferred widths instead of being stretched or
        // squeezed to fit the viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        // Now we want to initialize the preferred column widths.
        getColumnModel().getColumn(0).setPreferredWidth(121);
    }
    // ---------------------------------------------------------------------
    public RecordlistTableModel getRecordlistTableModel() {
        return fRLTM;
    }
    
    // ---------------------------------------------------------------------
    public void utrefresh(){
        // A fresh event tells the table model the record list changed, so it updates its displayed
        // rows.
        getRecordlistTableModel().recordlistChanged(new RecordlistModelEvent());
        
    }
    
    // ---------------------------------------------------------------------
    public void refresh(){
        // invokeLater returns at once, so off the event thread the update happens some time after
        // refresh has returned.
        if  (SwingUtilities.isEventDispatchThread()) {
            utrefresh();
        }else {
            Runnable r = new
                    Runnable() {
                public void run() {
                    utrefresh();
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }
    //-----------------------------------------------------------------------
    
}
