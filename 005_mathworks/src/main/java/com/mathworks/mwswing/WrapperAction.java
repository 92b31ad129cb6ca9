/*
 * Mirrors a parent action's enabled state, except that setWrapperDisable can force it off. While
 * forced off, enabled values from the parent are stored and then restored once the force is
 * lifted.
 */
package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

public class WrapperAction extends ChildAction {
    private boolean fStoredEnabledState;
    private boolean fActionDisabled = false;

    public WrapperAction(ChildAction parent) {
        super(parent, false);
    }

    public void setParent(Action parent) {
        super.setParent(parent);
        if (fParent != null) {
            this.setEnabled(fParent.isEnabled());
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("enabled")) {
            // The event's new value must be a Boolean; it goes through setEnabled so that a forced
            // disable still holds.
            setEnabled(((Boolean)event.getNewValue()).booleanValue());
        } else {
            super.propertyChange(event);
        }
    }

    public void setEnabled(boolean newValue) {
        if (fActionDisabled) {
            super.setEnabled(false);
            fStoredEnabledState = newValue;
        } else {
            super.setEnabled(newValue);
        }
    }

    public void setWrapperDisable(boolean value) {
        if (value != fActionDisabled) {
            fActionDisabled = value;
            if (fActionDisabled) {
                // The state is read before setEnabled(false), which stores false while disabled,
                // and is written back afterwards. Example: enabled true, disable, re-enable
                // restores true.
                boolean wasEnabled = isEnabled();
                setEnabled(false);
                fStoredEnabledState = wasEnabled;
            } else {
                setEnabled(fStoredEnabledState);
            }
        }
    }
}
