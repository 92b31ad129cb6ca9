/*
 * Swing list selection model that calls a named MATLAB function, passing the stored UDD object as
 * its only argument, after each selection change. Every mutating override first lets the
 * superclass update the selection, then calls callMatlab, which does nothing while the value is
 * adjusting or when no function name is set. setSelectionIntervalNoCallback changes the selection
 * without any callback, on the event dispatch thread.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;

import javax.swing.DefaultListSelectionModel;
import javax.swing.SwingUtilities;

public class tsMatlabCallbackListSelectionModel extends DefaultListSelectionModel
{
    
    public Matlab fMatlab = new Matlab();
    public UDDObject fuddobj;
    public Object[] callbackArgs;
    public String fcallbackFcn;
    
    /**
     * Constructor
     */
    public tsMatlabCallbackListSelectionModel(String mfcn, UDDObject uddobj)
    {
        super();
        fuddobj = uddobj;
        fcallbackFcn = mfcn;
     }
    
    public void removeSelectionInterval(int minIndex, int maxIndex)
    {
        super.removeSelectionInterval(minIndex,maxIndex);
        callMatlab();
    }
    
    public void addSelectionInterval(int minIndex, int maxIndex)
    {
        super.addSelectionInterval(minIndex,maxIndex);
        callMatlab();
    }
    
    public void setLeadSelectionIndex(int leadIndex)
    {
        super.setLeadSelectionIndex(leadIndex);
        callMatlab();
    }
    
    /**
     * Inserting indices can shift selected rows, so this also notifies MATLAB.
     */
    public void insertIndexInterval(int index, int length, boolean before)
    {
        super.insertIndexInterval(index,length,before);
        callMatlab();
    }
    
    public void setSelectionInterval(int index0, int index1) {
        super.setSelectionInterval(index0, index1);
        callMatlab();
    }
    
    /**
     * Calls the superclass directly, skipping the overridden setSelectionInterval and thus its
     * callback.
     */
    private void utsetSelectionInterval(int index0, int index1) {
        super.setSelectionInterval(index0, index1);
    }
    
    public void setValueIsAdjusting(boolean isAdjusting)
    {
        super.setValueIsAdjusting(isAdjusting);
        // A drag sets adjusting true, so callMatlab skips each step; one call fires when adjusting
        // turns false.
        if (isAdjusting == false) {
            callMatlab();
        }
    }

    public void callMatlab()
    {
        // A null function name turns all callbacks off.
        if (fcallbackFcn != null) {
            if ( getValueIsAdjusting() ) {
                return;
            }
            Object[] myObj = new Object[1];
            myObj[0] = fuddobj;
            // Asks for zero return values and passes no listener.
            fMatlab.feval(fcallbackFcn,myObj,0, (MatlabListener) null);
        }
    }


    public void setSelectionIntervalNoCallback(final int index0, final int index1) {
        // Off the event dispatch thread, the change is queued with invokeLater and happens after
        // this method returns.
        if (SwingUtilities.isEventDispatchThread()) {
            utsetSelectionInterval(index0, index1);
        }
        else {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        utsetSelectionInterval(index0, index1);
                    }
            });
        }
    }
    
}
