/*
 * Reacts to MATLAB's reply to a cancel-fitting request by re-enabling Apply in the fit window.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

class CancelFittingListener implements MatlabListener
{
    private final CreateAFit.CancelFitting fitting;
    CancelFittingListener(CreateAFit.CancelFitting fitting)
    {
        this.fitting = fitting;
    }

    public void matlabEvent(MatlabEvent m)
    {
        // A nonzero status means the call failed, so Apply and the change flag are left as they
        // were.
        if(m.getStatus() != 0)
            System.out.println("MATLAB Listener error in " + "CancelFitting.");
        else
        {
            fitting.createAFit.setApplyEnabled(true);
            fitting.createAFit.moreThanNameChanged = true;
        }
    }
}
