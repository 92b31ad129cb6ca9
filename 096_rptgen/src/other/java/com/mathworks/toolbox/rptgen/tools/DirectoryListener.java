package com.mathworks.toolbox.rptgen.tools;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.MatlabPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Evaluates a MATLAB expression whenever directories are added to or
 *  removed from the MATLAB path.
 */
public class DirectoryListener implements ActionListener {
    /** M-code for this class to execute as directory update message
     *  recieved.
     */
    private String fExpression;
    /** Whether the listener is currently registered.
     */
    private boolean fActive = false;

    /** Create event listener listening to directory changes and responding
     *  with given string to be used in MATLAB mode execution.
     *
     *  @param aExpression  String to be executed.
     */
    public DirectoryListener(String aExpression) {
        fExpression = aExpression;

        // Registering here means the expression runs on path changes as soon as the object exists,
        // without a separate call to activate().
        activate();
    }

    /** Activate the event listener.  Does nothing if the listener is already
     *  active.
     */
    public void activate() {
        if (!fActive) {
            MatlabPath.addActionListener(this);
            fActive = true;
        }
    }

    /** Deactivate the event listener.
     */
    public void deactivate() {
        // Unlike activate(), this has no guard, so removal is attempted even when the listener is
        // not registered. fActive is false afterwards either way.
        MatlabPath.removeActionListener(this);
        fActive = false;
    }

    /** MatlabPath action event
     *
     *  @param e  Ignored.
     */
    public void actionPerformed(ActionEvent e){

        // The event's contents are ignored. Every path change evaluates the same expression, and
        // no output is shown.
        MatlabMCRFactory.getForCurrentMCR().evalNoOutput(fExpression);
    }
}
