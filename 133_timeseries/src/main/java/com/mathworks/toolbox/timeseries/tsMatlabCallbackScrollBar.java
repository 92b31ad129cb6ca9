/*
 * Horizontal panner scroll bar that calls the MATLAB function pannerUpdate once an adjustment
 * settles, passing the object and arguments stored by setCallback. setCallback must run before the
 * user moves the bar. setValueNoCallback moves the bar from code without calling MATLAB.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJScrollBar;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.SwingUtilities;

public class tsMatlabCallbackScrollBar extends MJScrollBar
{
    public Matlab fMatlab = new Matlab();
    public Object[] callbackArgs;
    public String callbackFcn;
    public adjustmentListener fadjustmentListener = new adjustmentListener();
    
    public UDDObject fuddObj;      //the panels's parent object
    public Object[] fcallbackArgs; //the data that is sent with the callback
    
    public tsMatlabCallbackScrollBar(){
        super();
        addAdjustmentListener(fadjustmentListener);
    }

    /////////////////////////////////////////////////
    private void utsetValueNoCallback(int newvalue){
        // Detaching the listener around setValue keeps this move from reaching MATLAB; the
        // listener is attached again right after.
        removeAdjustmentListener(fadjustmentListener);
        super.setValue(newvalue);
        addAdjustmentListener(fadjustmentListener);
    }

    public void setValueNoCallback(final int newvalue){
        // This ensures that the panner bar in the timedomain panel does not update the scopes.
        if(SwingUtilities.isEventDispatchThread())
            utsetValueNoCallback(newvalue);
        else
            SwingUtilities.invokeLater(new Runnable(){public void run(){utsetValueNoCallback(newvalue);}});
    }
    public void setCallback(UDDObject thisuddObj,Object[] callbackargs){
        fuddObj = thisuddObj;
        fcallbackArgs = callbackargs;
    }
    
    private class adjustmentListener implements AdjustmentListener
    {public adjustmentListener(){}
    public void adjustmentValueChanged(AdjustmentEvent e){
        // Ignores intermediate drag events, so a drag sends a single call when the thumb is
        // released.
        if (getValueIsAdjusting())
            return;
        // The MATLAB arguments are the UDD object followed by the callback arguments; arguments
        // {x, y} give {fuddObj, x, y}.
        final Object[] data = new Object[1+fcallbackArgs.length];
        data[0] = fuddObj;
        for (int i=0;i<fcallbackArgs.length;i++){
            data[1+i] = fcallbackArgs[i];
            }
        fMatlab.feval("pannerUpdate", data, 0, (MatlabListener) null);
        }
    }
}
