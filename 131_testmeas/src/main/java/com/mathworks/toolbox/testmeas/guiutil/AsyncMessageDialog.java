/*
 * Shows an informational dialog later on the Swing event thread, then notifies listeners through a
 * single Callback once the dialog call returns. Subclasses supply the message, title, message type
 * and an optional icon. The user data given to the constructor is passed as the callback's only
 * argument.
 */
package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class AsyncMessageDialog {
    
    protected Component fParent = null;
    
    private Object fUserData = null;
    /**
     * One Callback per dialog; get it through getCallback() and attach to it before calling
     * show().
     */
    protected Callback fCallback = new Callback();
        
    public AsyncMessageDialog(Component parent, Object userData) {
        fParent = parent;
        fUserData = userData;
    }
    
    // Make sure that the default constructor cannot be called.
    private AsyncMessageDialog() {}
    
    protected abstract Object getMessage();
    protected abstract String getTitle();
    protected abstract int getMessageType();
    public Callback getCallback() {return fCallback;}
    protected Icon getIcon() {return null;}
    protected Object getUserData() {return fUserData;}
    
    public void show() {
        // show() returns at once, because the work is queued with invokeLater; the callback is
        // posted only after showMessageDialog has returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(fParent, getMessage(), getTitle(), getMessageType(), getIcon());
                getCallback().postCallback(new Object[] {getUserData()});
            }
        });
    }
}
