package com.mathworks.toolbox.stateflow.util;

import com.mathworks.jmi.Matlab;

/** Spawns off a thread solely for the purpose of calling eval.
  * This class provides an implementation of a thread that evaluates a series of
  * expressions and ends.
  **/
class ExecuteThread implements Runnable
{
    /**
     * One Matlab instance is shared by every thread this class starts.
     */
    private static Matlab matlab = new Matlab();
    private String[] executeString;
    
    public ExecuteThread (String[] executeString) {
        this.executeString = executeString;
    }
    
    public void run() {
        for (int i = 0; i < executeString.length; i++) {
            matlab.evalNoOutput(executeString[i]);
        }
    }

    /**
     * Returns at once; the expressions run in array order on a new thread, and no result comes
     * back.
     */
    public static void execThread(String []strs) {
        ExecuteThread run = new ExecuteThread(strs);
        Thread r = new Thread(run);
        r.start();
    }
}
