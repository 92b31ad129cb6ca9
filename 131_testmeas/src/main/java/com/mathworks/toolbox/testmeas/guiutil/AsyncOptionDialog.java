/*
 * Shows an option dialog on the Swing event thread and fires one Callback per option, chosen by
 * the index the user picks. The constructor creates nNumOptions callbacks in order, so callback i
 * belongs to getOptions()[i]. Listeners get the callback for an option through
 * getCallbackForOption and attach before show() is called. When the user picks an option, the user
 * data is posted to that option's callback.
 */
package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Assert;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class AsyncOptionDialog {
    
    protected Component fParent = null;
    
    private Object fUserData = null;
    /**
     * Indexed in step with getOptions(): element i is posted when option i is chosen, so its size
     * must be at least the number of options shown.
     */
    protected Vector<Callback> fCallbacks = new Vector<Callback>();
        
    public AsyncOptionDialog(Component parent, int nNumOptions, Object userData) {
        fParent = parent;
        fUserData = userData;
        // Callbacks are created here so that getCallbackForOption works before show(); for
        // example, nNumOptions 3 gives callbacks at indices 0, 1 and 2.
        fillInCallbacksVectorForEachOption(nNumOptions);
    }
    
    // Make sure that the default constructor cannot be called.
    private AsyncOptionDialog() {}
    
    protected abstract Object getMessage();
    protected abstract String getTitle();
    protected abstract int getOptionType();
    protected abstract int getMessageType();
    protected abstract Object[] getOptions();
    protected abstract int getDefaultOptionIndex();
    
    private void fillInCallbacksVectorForEachOption(int nNumOptions) {
        for (int nTempIndex = 0; nTempIndex < nNumOptions; nTempIndex++) {
            fCallbacks.add(new Callback());
        }
    }
    
    public Callback getCallbackForOption(int nOptionIndex) {
        Assert._assert(fCallbacks.size() != 0);
        // elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to nNumOptions -
        // 1.
        return fCallbacks.elementAt(nOptionIndex);
    }
    
    protected Icon getIcon() {return null;}
    protected Object getUserData() {return fUserData;}
    
    public void show() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // getOptions() is called twice, once for the list and once for the default, so
                // getDefaultOptionIndex() must be a valid index into that array.
                int nValue = MJOptionPane.showOptionDialog(fParent, getMessage(), getTitle(), getOptionType(), getMessageType(),
                        getIcon(), getOptions(), getOptions()[getDefaultOptionIndex()]);
                if (nValue >= 0) {
                    // For "Cancel" nValue will be -1, so don't call a callback unless nValue >= 0.
                    getCallbackForOption(nValue).postCallback(new Object[] {fUserData});
                }
            }
        });
    }
}
