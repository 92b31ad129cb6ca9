/*
 * Shows a record list model as a table with whole-cell row selection, fixed column order and no
 * column auto-resize. init wraps the table in its own scroll pane, and getScrollContainer returns
 * that pane for callers to add to a container. refresh posts a change event to the table model on
 * the event dispatch thread.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ImportView extends RecordlistTable 
{
     protected MJScrollPane fContainer = null;
    
     public ImportView(IRecordlistModel model) {
        super(model);
        init();
    }

    public ImportView(IRecordlistModel model, int selectMode) {
        super(model);
        init();
        // Applied after init so the requested mode replaces the default selection settings.
        setSelectionMode(selectMode);
    }
     
    protected void init() {
        setRowSelectionAllowed(true);
        setFullCellSelection(true);
        getTableHeader().setReorderingAllowed(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF); /* turn off resizing of columns */  
        // Widens only the first column, since auto-resize is off and later columns keep their
        // default widths.
        getColumnModel().getColumn(0).setPreferredWidth(221);
        // The table lives inside this pane, so callers should add getScrollContainer rather than
        // the table itself.
        fContainer = new MJScrollPane(this);
        fContainer.getViewport().setBackground(SystemColor.text);
    }
   
    /** 
     * Return the MJScrollPane.
     * 
     * @return MJScrollPane
     */

    public MJScrollPane getScrollContainer() {
        return fContainer;
    }

    /*
     * Get reference to Table model
     */
    public RecordlistTableModel getRecordlistTableModel() {
        return fRLTM;
    }
    
    
    public void utrefresh() { getRecordlistTableModel().
               recordlistChanged(new RecordlistModelEvent()); 
    }   

    public void refresh() {
        // Model updates must happen on the event dispatch thread, so calls from other threads are
        // queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            utrefresh();
        } else { 
            SwingUtilities.invokeLater(new Runnable() { public void run() { utrefresh(); }});
        }
    } 
     
}
