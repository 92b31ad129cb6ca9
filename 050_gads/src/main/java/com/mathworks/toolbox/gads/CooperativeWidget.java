package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A parameter widget shown under a function choice: a panel whose value is text, which tells its
 * listeners when the user changes that value.
 */
public abstract class CooperativeWidget extends MJPanel {
    private final Vector<ActionListener> fListeners = new Vector<ActionListener>();

    public void addActionListener(ActionListener listener) {
        if (!fListeners.contains(listener))
            fListeners.addElement(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fListeners.removeElement(listener);
    }

    protected void notifyListeners() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getValue());
        for (ActionListener listener : new Vector<ActionListener>(fListeners))
            listener.actionPerformed(event);
    }

    public abstract String getValue();

    public abstract void setValue(String value);
}
