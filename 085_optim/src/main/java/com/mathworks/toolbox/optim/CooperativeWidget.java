package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A parameter widget that a function choice shows below its combo box. It lays itself out in the
 * option panel's grid and tells its listeners when the user changes its value.
 */
public abstract class CooperativeWidget {
    private final Vector<ActionListener> fListeners = new Vector<ActionListener>();

    public void addActionListener(ActionListener listener) {
        if (!fListeners.contains(listener))
            fListeners.addElement(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fListeners.removeElement(listener);
    }

    protected void notifyListeners() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getWidgetIdentifier());
        for (ActionListener listener : new Vector<ActionListener>(fListeners))
            listener.actionPerformed(event);
    }

    public void cleanup() {
        fListeners.removeAllElements();
    }

    public abstract String getWidgetIdentifier();

    public abstract void setEnabled(boolean b);

    public abstract void setDefault();

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract void setTextForDefaultRadio(String defaultText);

    /** Adds the widget's components to panel from the given row on; returns the next free row. */
    public abstract int addToPanel(MJPanel panel, GridBagConstraints c, int row);

    public abstract void removeFromPanel(MJPanel panel);
}
