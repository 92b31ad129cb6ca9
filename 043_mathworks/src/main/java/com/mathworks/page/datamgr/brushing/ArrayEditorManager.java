/*
 * Connects MATLAB data brushing to Array Editor clients on the desktop. getArrayTable reaches the
 * ArrayTable inside a client by reading a chain of internal fields by name, and returns null at
 * the first missing step. setSelection installs a BrushTableModel, together with a cell model
 * wrapping it, into a table's color models once per table, and on each call clears the model's
 * cache and repaints on the event dispatch thread. addArrayEditorListener registers editors that
 * are already open and listens for new ones. A new editor is polled until its table exists, after
 * which a BrushManagerUpdater calls datamanager.addArrayEditorVariable and refreshes the table.
 * Closing a client calls datamanager.rmArrayEditorVariable.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.array.ArrayEditorProvider;
import com.mathworks.mlwidgets.array.ArrayTable;
import com.mathworks.mlwidgets.array.ValuePanel;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.page.datamgr.utils.DMUtils;
import com.mathworks.widgets.spreadsheet.color.CompositeColorArrayTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ArrayEditorManager {

    // Returns Array Table for the given varName if the Array Editor is opened, else returns null
    public static ArrayTable getArrayTable( String varName ) {
        // The client is found by the variable name within the "Array Editor" group and then handed
        // to the client overload.
        DTClientBase client = (DTClientBase)MatlabDesktopServices.getDesktop().getClient( varName, "Array Editor" );
        return getArrayTable(client);
    }
    
    // Returns Array Table for the given Array Editor client if any
    public static ArrayTable getArrayTable(DTClientBase client) {
        if(null == client)
            return null;
        
        // The fields are read in the order fValuePanel, fAggregatedComponents, fProvider, fTable.
        // From the provider on, an unexpected type also ends the search with null.
        ValuePanel valuePanel = (ValuePanel)DMUtils.getPropertyValue(client, "fValuePanel");
        if(null != valuePanel) {
            Object aggregatedValuePanel = DMUtils.getPropertyValue(valuePanel, "fAggregatedComponents");
            if(null == aggregatedValuePanel)
                return null;
            Object o = DMUtils.getPropertyValue(aggregatedValuePanel, "fProvider");
            if (!(o instanceof ArrayEditorProvider))
                return null;
            ArrayEditorProvider p = (ArrayEditorProvider) o;
            Object ot = DMUtils.getPropertyValue(p, "fTable");
            
            if(ot instanceof ArrayTable)
                return ((ArrayTable) ot);
        }
        return null;
    }
    
    /**
     * Callers on any thread can use this; the work always runs on the event dispatch thread.
     */
    public static void refreshAll() {
        if (SwingUtilities.isEventDispatchThread())
            utRefreshAll();     
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utRefreshAll();
                }
            });
    }
    
    private static void utRefreshAll() {
        Desktop services = MatlabDesktopServices.getDesktop();
        // Each open editor is refreshed using its short title as the variable name.
        Component[] arrayEditors = services.getGroupMembers( "Array Editor" );
        if ( arrayEditors == null ) return;
        for ( int i=0; i<arrayEditors.length; i++ ) {
            String varName = services.getShortTitle(arrayEditors[i]);
            setSelection( (DTClientBase)arrayEditors[i], varName );
        }
    }
    
    public static void addArrayEditorListener() {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        Component[] arrayEditors = desktop.getGroupMembers( "Array Editor" );
        if ( arrayEditors != null ) {
            for ( int i=0; i<arrayEditors.length; i++ ) {
                // Editors that are already open are registered at once, without the polling used
                // for newly opened ones.
                BrushManagerUpdater mw = new BrushManagerUpdater(desktop.getShortTitle(arrayEditors[i]));
                mw.start();
            }
        }
        
        // Add a listener so that we know when new Array Editors are opened
        desktop.addClientListener( "Array Editor", new DTClientAdapter() {
            public void clientOpened(DTClientEvent e) {
                Desktop mds = MatlabDesktopServices.getDesktop();
                String varName = mds.getShortTitle(e.getClient());
                BrushManagerUpdater updater = new BrushManagerUpdater(varName);
                // With a maximum of 10 ticks at 500 ms each, the table is checked on ticks 1
                // through 9, so the editor gets about 4.5 seconds before polling gives up without
                // running the updater.
                PollingTimer t = new PollingTimer( varName, updater, 10 );
                t.start();
            }
            public void clientClosing( DTClientEvent ev ) {
                String varName = null;
                Desktop mds = MatlabDesktopServices.getDesktop();
                varName = mds.getShortTitle(ev.getClient());
                // The remove call is sent with no listener and zero outputs, so nothing waits for
                // its result.
                Matlab matlab = new Matlab();
                String cmd = "datamanager.rmArrayEditorVariable";
                Object[] objArray = { varName };
                matlab.feval(cmd, objArray, 0, (MatlabListener)null);
            }
        });
    }
    
    public static void setSelection( String varName ) {
        DTClientBase client = (DTClientBase)MatlabDesktopServices.getDesktop().getClient( varName, "Array Editor" );
        setSelection(client, varName);
    }
    
    /**
     * The table is looked up on the calling thread, and only the color update is moved to the
     * event dispatch thread.
     */
    public static void setSelection( DTClientBase uiclient, String varName ) {
        final ArrayTable at = getArrayTable(uiclient);
                
        if (SwingUtilities.isEventDispatchThread())
            setSelection( at, varName );
        else
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() { 
                        setSelection( at, varName ); 
                    }
                });
    }
    
    /**
     * The "colormodel" client property records the installed model, so repeated calls reuse it
     * instead of adding duplicate models to the table. The border color model gets the brushing
     * model, and the cell color model gets a wrapper around the same one. If the table or its
     * border model is missing, nothing happens.
     */
    private static void setSelection( ArrayTable at, String varName ) {
        if ( at== null )
            return;
        
        CompositeColorArrayTableModel ccatm = at.getBorderColorArrayTableModel();
        if ( ccatm == null )
            return;
        
        BrushTableModel brushedTm = (BrushTableModel)at.getClientProperty("colormodel");
        
        if ( brushedTm == null ) {
            brushedTm = new BrushTableModel( varName );
            BrushCellTableModel btm = new BrushCellTableModel( brushedTm );
            at.putClientProperty("colormodel", brushedTm );
            ccatm.addColorTableModel( brushedTm );
            at.getCellColorArrayTableModel().addColorTableModel( btm );
        }
        // This runs on every call, not just the first, so the brushing colors are recomputed and
        // the table redrawn each time.
        brushedTm.clearCache();
        brushedTm.fireColorChangeListeners();
        at.repaint();
    }
    
    
    // Worker that registers the variable with the data manager in MATLAB
    // and then refreshes the brushing display of its Array Editor.
    static class BrushManagerUpdater extends MatlabWorker {
        private String fVarName;
        
        public BrushManagerUpdater( String var ) {
            fVarName = var;
        }
        
        public void setVarName(String var) {
            fVarName = var;
            return;
        }
        
        /**
         * Refreshes the Array Editor for the stored variable name.
         */
        public void runOnAWTEventDispatchThread( Object ret ) {
            setSelection( fVarName );
        }
        
        /**
         * Any exception from the MATLAB call is swallowed, and null is returned either way.
         */
        public Object runOnMatlabThread() {
            try {
                String cmd = "datamanager.addArrayEditorVariable";
                Object[] objArray = { fVarName };
                Matlab.mtFeval(cmd, objArray, 0);
            } catch( Exception e ) {
            }
            return null;
        }
    }
        
    // Timer that polls until the Array Editor table for a variable exists, then runs the
    // specified callback. Stops once the table is found or after fMaxCount ticks.
    private static class PollingTimer extends Timer implements ActionListener {
        /**
         * Counts the ticks fired so far.
         */
        private int fCount = 0;
        /**
         * The tick count at which polling stops, whether or not the table has been found.
         */
        private int fMaxCount = 1;
        private MatlabWorker fCallback;
        private String fVarName;
        
        public PollingTimer( String varname, MatlabWorker callback, int max_time ) {
            // The timer fires every 500 ms and repeats until stop is called.
            super(500, null);
            fMaxCount = max_time;   
            fVarName = varname;
            fCallback = callback;
            addActionListener( this );
        }
        
        // Looks up the Array Editor table and starts the callback if it exists.
        // Stops polling if the table was found or if it has polled too long
        public void actionPerformed( ActionEvent ev ) {
            // For example, with fMaxCount 10 the tenth tick stops the timer before checking the
            // table. A table found on an earlier tick starts the callback once and then stops the
            // timer, so the callback never runs twice.
            fCount++;
            if ( fCount >= fMaxCount ) {
                stop();
            } else if ( getArrayTable(fVarName) != null ) {
                fCallback.start();

                stop();
            }
        }
    }
    
}
