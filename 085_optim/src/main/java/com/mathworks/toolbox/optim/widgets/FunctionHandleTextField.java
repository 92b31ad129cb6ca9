package com.mathworks.toolbox.optim.widgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

/**
 * FunctionHandleTextField is a text field that knows how to
 * automatically format its value in certain cases. 
 */
public class FunctionHandleTextField extends OptimGUITextField  {

    /**
     * Constructor.
     */
    public FunctionHandleTextField(){
        super();
        // Enter and focus loss both run the check, and one edit can fire both, each starting its
        // own MATLAB call.
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                addAtIfNecessary();
            }
        });
        addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent aE) {
                addAtIfNecessary();
            }
            public void focusGained(FocusEvent aE) {
            }
        });
    }

    /**
     * Adds '@' to the function name in the text field if it doesn't already
     * start with '@' and the MATLAB side check of the function field succeeds.
     */
    private void addAtIfNecessary() {
        final String textToCheck = getText().trim();
        // Empty text, or text already starting with '@', skips the MATLAB call.
        if ((!textToCheck.isEmpty())  && (!textToCheck.startsWith("@"))) {
            // The call returns at once; the listener runs later, possibly off the event thread.
            new Matlab().fevalConsoleOutput("optimguiswitchyard",new Object[]{"checkFunctionField",textToCheck}, 1,
                new MatlabListener(){
                    public void matlabEvent( MatlabEvent theEvent ) {
                        // Query result is known to be in the first output slot
                        // and to be a boolean array containing one value 
                        boolean[] theResultArray = (boolean[]) theEvent.getResult();
                        if (theResultArray[0]) {
                            // The text set is the one captured before the call, not the field's
                            // content when the answer arrives. setText fires no action or focus
                            // event, so the check does not run again.
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    setText("@" + textToCheck);
                            }});
                        }    
                    }
                });
         } 
    }
    
    @Override
    public void cleanup() {
        super.cleanup();
        // Removes every focus and action listener, including ones other classes added to this
        // field.
        for(FocusListener fl : getFocusListeners()) {
            this.removeFocusListener(fl);
        }
        for(ActionListener al : getActionListeners()) {
            this.removeActionListener(al);
        }
    }

}
