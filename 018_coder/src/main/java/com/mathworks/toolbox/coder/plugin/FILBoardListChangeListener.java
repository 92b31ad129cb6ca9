/*
 * Runs the MATLAB command emlhdlcoder.hdlverifier.filBoardListChangeCB, with console output, on
 * every change event it receives.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.jmi.Matlab;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FILBoardListChangeListener implements ChangeListener {
    
    public FILBoardListChangeListener() {
        
    }
    public void stateChanged(ChangeEvent e) {
        Matlab m = new Matlab();
        m.evalConsoleOutput("emlhdlcoder.hdlverifier.filBoardListChangeCB;");
    }
    
}
