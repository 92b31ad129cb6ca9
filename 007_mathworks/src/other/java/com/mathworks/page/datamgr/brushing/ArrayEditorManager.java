/*
 * Connects the desktop's Array Editor windows to brushing. addArrayEditorListener registers the
 * variable of each open editor with datamanager and listens for editors opening and closing.
 * refreshAll and setSelection find an editor's ArrayTable through a chain of property lookups. On
 * the event dispatch thread they attach a BrushTableModel and a cell model once, then ask the
 * model to reload its cache and notify its listeners. Editors are matched to variables by their
 * desktop short title, so one string serves as both variable name and client name.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.array.ArrayEditorProvider;
import com.mathworks.mlwidgets.array.ArrayTable;
import com.mathworks.mlwidgets.array.ValuePanel;
import com.mathworks.page.datamgr.utils.DMUtils;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.spreadsheet.color.CompositeColorArrayTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This class manages all Array Editor applications related to Data Manager's brushing.
 */
public class ArrayEditorManager
{
    private ArrayEditorManager() { }

    /**
     * Listen to Array Editor creation and closing.
     */
    public static void addArrayEditorListener()
    {
        Desktop desktop = MatlabDesktopServices.getDesktop();

        // Editors already open when listening starts are registered at once, with one worker per
        // editor and the short title as the variable name.
        Component[] clients = desktop.getGroupMembers("Array Editor");
        if (clients != null){
            for (Component curClient : clients){
                new BrushManagerUpdater(desktop.getShortTitle(curClient)).start();
            }
        }

        // Opened editors are not registered at once: a PollingTimer checks every 500 ms whether
        // getArrayTable can reach the editor's table, starts the updater only when it can, and
        // gives up on the tenth tick.
        desktop.addClientListener("Array Editor", new DTClientAdapter()
            {
                public void clientOpened(DTClientEvent e)
                {
                    Desktop d = MatlabDesktopServices.getDesktop();
                    final String varName = d.getShortTitle((Component)e.getClient());

                    final BrushManagerUpdater updater = new BrushManagerUpdater(varName);
                    // Poll the ArrayTable for 5 sec roughly.
                    new PollingTimer(varName, updater, 10).start();
                }
                public void clientClosing(DTClientEvent dte)
                {
                    Desktop d = MatlabDesktopServices.getDesktop();
                    final Matlab matlab = new Matlab();
                    final String varName = d.getShortTitle((Component)dte.getClient());
                    // Closing unregisters the variable through datamanager.rmArrayEditorVariable,
                    // with no outputs requested and no listener.
                    matlab.feval("datamanager.rmArrayEditorVariable", new Object[] {varName}, 0, (MatlabListener) null );   
                }
             });
    }

    /**
     * Refresh all Array Editor views according to table's linked selection.  The refresh is run on the EDT.
     */
    public static void refreshAll()
    {
        // On the EDT the refresh runs synchronously; from any other thread it is queued.
        if (SwingUtilities.isEventDispatchThread()){
            utRefreshAll();
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                    public void run(){ utRefreshAll(); }
                });
        }
    }

    private static void utRefreshAll()
    {
        Desktop d = MatlabDesktopServices.getDesktop();
        Component[] clients = d.getGroupMembers("Array Editor");
        if (clients == null) return;
        for (Component curClient : clients){
            setSelection((DTClientBase)curClient, d.getShortTitle((Component)curClient));
        }
    }

    /**
     * Refresh an Array Editor view according to the table's linked selection.
     */
    public static void setSelection(String varName)
    {
        // If no Array Editor client has this title, the lookup yields null and the call ends up
        // doing nothing.
        setSelection((DTClientBase)MatlabDesktopServices.getDesktop().getClient(varName, "Array Editor"), varName);
    }

    /**
     * Refresh an Array Editor view according to the table's linked selection.
     */
    public static void setSelection(DTClientBase dtClient, String varName)
    {
        // The table lookup happens on the caller's thread, and only the model update and repaint
        // move onto the EDT. A null table is passed along and ignored there.
        final ArrayTable at = getArrayTable(dtClient);
        if (SwingUtilities.isEventDispatchThread()){
            setSelection(at, varName);
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                    public void run(){ setSelection(at, varName); }
                });
        }
    }

    private static void setSelection(ArrayTable table, String varName)
    {
        if (table == null) return;
        
        // Tables without a border color model are skipped.
        CompositeColorArrayTableModel compositeModel = table.getBorderColorArrayTableModel();

        if (compositeModel == null) return;

        // The brush model is stored on the table under the colormodel property, so a later refresh
        // finds it instead of stacking another pair of models. The BrushTableModel colors borders,
        // and its BrushCellTableModel wrapper tints the cells.
        BrushTableModel brushModel = (BrushTableModel)table.getClientProperty("colormodel");
        if (brushModel == null){
            brushModel = new BrushTableModel(varName);
            BrushCellTableModel cellModel = new BrushCellTableModel(brushModel);
            table.putClientProperty("colormodel", brushModel);
            compositeModel.addColorTableModel(brushModel);
            table.getCellColorArrayTableModel().addColorTableModel(cellModel);

            // The BrushTableModel is created once and reused.
        }
         
        // Update linking.
        brushModel.clearCache();
        // clearCache only starts an asynchronous reload. Firing now redraws with the current
        // flags, and the reload fires again if the newer data differs.
        brushModel.fireColorChangeListeners();
        table.repaint();
    }

    public static ArrayTable getArrayTable(String varName)
    {
        return getArrayTable((DTClientBase)MatlabDesktopServices.getDesktop().getClient(varName, "Array Editor"));
    }

    public static ArrayTable getArrayTable(DTClientBase arrayEditorClient)
    {
        // Each step of the path client, fValuePanel, fAggregatedComponents, fProvider, fTable is
        // read with DMUtils.getPropertyValue. A missing value or an unexpected type at any step
        // returns null.
        if (arrayEditorClient == null) return null;

        final ValuePanel valuePanel = (ValuePanel)DMUtils.getPropertyValue(arrayEditorClient, "fValuePanel");
        if (valuePanel == null)
            return null;
        
        Object aggregatedComponentsObj = DMUtils.getPropertyValue(valuePanel, "fAggregatedComponents");
        if (aggregatedComponentsObj == null)
            return null;

        Object fProviderObj = DMUtils.getPropertyValue(aggregatedComponentsObj, "fProvider");
        if (fProviderObj == null || !(fProviderObj instanceof ArrayEditorProvider))
            return null;

        Object arrayTableObj = DMUtils.getPropertyValue(fProviderObj, "fTable");
        if (! (arrayTableObj instanceof ArrayTable))
            return null;
        
        return (ArrayTable)arrayTableObj;
    }

    /**
     * Registers one variable with datamanager on the Matlab thread, ignoring any exception, then
     * applies that variable's selection on the EDT.
     */
    private static class BrushManagerUpdater extends MatlabWorker
    {
        private String fVarName;

        private BrushManagerUpdater(String varName)
        {
            fVarName = varName;
        }

        public void setVarName(String varName)
        {
            fVarName = varName;
        }

        public void runOnAWTEventDispatchThread(Object jmiObject)
        {
            ArrayEditorManager.setSelection(fVarName);
        }

        public Object runOnMatlabThread()
        {
            try{
                Matlab.mtFeval("datamanager.addArrayEditorVariable", new Object[] {fVarName}, 0);
            }catch(Exception e){}
            return null;
        }
    }

    /**
     * Swing timer firing every 500 ms that looks for a variable's table and hands off to a worker
     * once the table exists.
     */
    private static class PollingTimer extends Timer
        implements ActionListener
    {
        private int fCount = 0;
        private int fMaxCount = 1;
        private String fVarName;
        private MatlabWorker fCallback;

        private PollingTimer(String varName, MatlabWorker callback, int maxCount)
        {
            super(500, null);
            fMaxCount = maxCount;
            fVarName = varName;
            fCallback = callback;
            this.addActionListener(this);
        }
        
        public void actionPerformed(ActionEvent evt)
        {
            // The count is checked before the lookup. With maxCount 10, the table is looked for on
            // ticks one to nine, and the tenth tick only stops the timer.
            fCount++;
            if (fCount >= fMaxCount){
                super.stop();
                return;
            }
            ArrayTable table = getArrayTable(fVarName);
            if (table != null){
                // Stopping here means this timer starts the worker at most once.
                fCallback.start();
                super.stop();
            }
        }
    }
}
