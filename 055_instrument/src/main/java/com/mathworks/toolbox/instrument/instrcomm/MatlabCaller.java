package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Runs an action on the engine: args[0] is the function, the rest its arguments. The listeners
 * hear, on the event thread, the function's result, or that it failed.
 */
public class MatlabCaller {

    private final Vector<MatlabActionListener> listeners = new Vector<MatlabActionListener>();

    public void addMatlabActionListener(MatlabActionListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeMatlabActionListener(MatlabActionListener listener) {
        listeners.removeElement(listener);
    }

    public void dispose() {
        listeners.removeAllElements();
    }

    public void runAction(final int actionID, Object[] args) {
        Object[] fargs = new Object[args.length - 1];
        System.arraycopy(args, 1, fargs, 0, fargs.length);
        new Matlab().feval((String) args[0], fargs, 1, new CompletionObserver() {
            public void completed(final int status, final Object result) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (MatlabActionListener l : listeners.toArray(new MatlabActionListener[0])) {
                            if (status == Matlab.EXECUTION_SUCCESS)
                                l.matlabActionComplete(actionID, result, null);
                            else
                                l.matlabActionErrored(actionID);
                        }
                    }
                });
            }
        });
    }
}
