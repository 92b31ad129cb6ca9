/*
 * Runs a stored MATLAB expression whenever the MatlabPath service sends the action command
 * CWD_CHANGE. The constructor registers the listener at once, and activate and deactivate add or
 * remove that registration.
 */
package com.mathworks.toolbox.rptgen.tools;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.MatlabPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DirectoryListener implements ActionListener {
    private boolean fActive = false;
    private String fExpression;
    
    public DirectoryListener(String expression){
        this.fExpression = expression;
        activate();
    }
    
    public void activate() {
        // The flag makes repeated activate calls register this listener with MatlabPath only once.
        if (!fActive) {
            MatlabPath.addActionListener(this);
            fActive = true;
        }
    }
    
    public void deactivate() {
        MatlabPath.removeActionListener(this);
        fActive = false;
    }
            
   public void actionPerformed(ActionEvent e) {            
       if (e.getActionCommand().equals("CWD_CHANGE")) {
           //user-defined action
           MatlabMCRFactory.getForCurrentMCR().evalNoOutput(fExpression);
       }
    }
}
