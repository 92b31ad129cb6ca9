package com.mathworks.toolbox.instrument.instrcomm;

/**
 * Told by a MatlabCaller when an action it ran on the engine has finished.
 */
public interface MatlabActionListener {

    void matlabActionComplete(int actionID, Object returnData, Object[] returnObjects);

    void matlabActionErrored(int actionID);
}
