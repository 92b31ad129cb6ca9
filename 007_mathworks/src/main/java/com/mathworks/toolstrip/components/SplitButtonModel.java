package com.mathworks.toolstrip.components;

/**
 * The model of a split button: the main part is pressed and armed as a button's, the drop-down
 * part has its own pressed and armed states.
 */
public class SplitButtonModel extends DropDownButtonModel {
    /**
     * The main part presses as a plain button's does: released while armed, it fires the action
     * (the drop-down's toggle is left to the drop-down part).
     */
    @Override
    public void setPressed(boolean b) {
        if (isPressed() == b || !isEnabled()) {
            return;
        }
        if (b) {
            stateMask |= PRESSED;
        } else {
            stateMask &= ~PRESSED;
        }
        if (!b && isArmed()) {
            fireActionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED,
                    getActionCommand(), java.awt.EventQueue.getMostRecentEventTime(), 0));
        }
        fireStateChanged();
    }

    private boolean fDropDownArmed;
    private boolean fDropDownPressed;

    public boolean isDropDownArmed() {
        return fDropDownArmed;
    }

    public void setDropDownArmed(boolean armed) {
        if (fDropDownArmed != armed) {
            fDropDownArmed = armed;
            fireStateChanged();
        }
    }

    public boolean isDropDownPressed() {
        return fDropDownPressed;
    }

    /** Released while armed, the drop-down part toggles the popup. */
    public void setDropDownPressed(boolean pressed) {
        if (fDropDownPressed != pressed) {
            fDropDownPressed = pressed;
            if (!pressed && fDropDownArmed && isEnabled()) {
                setSelected(!isSelected());
            }
            fireStateChanged();
        }
    }
}
