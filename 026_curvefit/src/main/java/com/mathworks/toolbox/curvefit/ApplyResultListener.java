/*
 * Receives the MATLAB result of the Apply call, puts the returned text in the fit window's results
 * area, reports the current fit to the fits manager as changed, and disables Apply.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

/**
 * The ApplyResultListener is the listener for the result feval'd in Apply's actionPerformed
 */
class ApplyResultListener implements  MatlabListener
{
    private final CreateAFit.Apply apply;
    ApplyResultListener( CreateAFit.Apply apply )
    {
        this.apply = apply;
    }

    public void matlabEvent(MatlabEvent m)
    {
        // A nonzero status means the call failed, so only a console message is printed.
        if(m.getStatus() != 0)
            System.out.println("MATLAB Listener error in " + "SelectionChangeAction.");
        else
        {
            String results = (String)m.getResult();
            apply.createAFit.results.setText(results);
            FitsManager.getFitsManager().fitChanged(apply.createAFit.currentFit);
            apply.createAFit.apply.setEnabled(false);
        }
    }
}
