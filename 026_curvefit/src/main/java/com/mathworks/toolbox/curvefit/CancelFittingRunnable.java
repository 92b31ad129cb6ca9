/*
 * When run, evaluates the cfswitchyard cfoptstop command in MATLAB for the cancel-fitting action.
 */
package com.mathworks.toolbox.curvefit;

class CancelFittingRunnable implements Runnable
{
    private final CreateAFit.CancelFitting fitting;
    CancelFittingRunnable(CreateAFit.CancelFitting fitting)
    {
        this.fitting = fitting;
    }

    public void run()
    {
        try
        {
            // No output is requested, and any failure is only printed as a stack trace.
            CFMatlab.matlab.mtFeval("eval", new Object[]{"cfswitchyard('cfoptstop', 1);"}, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
