package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * An <code>ActionGroup</code> manages a set of MJAbstractActions which can be selected
 * only one button at a time.
 */
public class ActionGroup {

    /**
     * A container for all the actions managed by this group.
     */
    protected List<MJAbstractAction> actions = new ArrayList<MJAbstractAction>();

    /**
     * A listener for the 'checked' properties of the actions within the group.
     */
    private final PropertyChangeListener fSelectionChangedListener;

    /**
     * A reference to the currently selected action
     */
    MJAbstractAction fSelectedAction = null;

    /**
     * Creates a new group
     */
    public ActionGroup() {
        // One listener instance is shared by all actions, so remove can detach it by identity.
        fSelectionChangedListener = new SelectionChangedListener();
    }

    /**
     * Add an Action to this group's model
     * 
     * @param action
     *            The action to be added to the group
     */
    public void add(final MJAbstractAction action) {
        if (action == null) {
            return;
        }

        // If the action is selected, and is the first selected action in the group, set
        // the fSelectedAction variable to this action
        // If the action is selected, but is not the first selected action in the group,
        // set the selected property to false
        actions.add(action);
        // At most one action stays selected: a selected action added after another is unchecked.
        // The listener is attached afterwards, so this does not notify the group.
        if (action.isSelected()) {
            if (fSelectedAction == null) {
                fSelectedAction = action;
            } else {
                action.setSelected(false);
            }
        }
        action.addPropertyChangeListener(fSelectionChangedListener);
    }

    /**
     * Remove an action from this group's model.
     * 
     * @param action
     *            The action to be removed from the group.
     */
    public void remove(final MJAbstractAction action) {
        if (action == null) {
            return;
        }
        actions.remove(action);
        // The removed action keeps its own selected state; only the group forgets it.
        if (action == fSelectedAction) {
            fSelectedAction = null;
        }
        action.removePropertyChangeListener(fSelectionChangedListener);
    }

    /**
     * Clear the current selection
     */
    public void clearSelection() {
        if (fSelectedAction != null) {
            final MJAbstractAction action = fSelectedAction;
            // The field is cleared before unchecking. The listener ignores false values, so no
            // re-entry changes the result.
            fSelectedAction = null;
            action.setSelected(false);
        }
    }

    /**
     * Get the selected action
     * 
     * @return the action that is currently selected within the group
     */
    public MJAbstractAction getSelection() {
        return fSelectedAction;
    }

    /**
     * Get the number of actions within the group
     * 
     * @return the number of actions currently added to the group
     */
    public int getActionCount() {
        return actions.size();
    }

    /**
     * Internal listener class. Used to listen for change in selection state of buttons.
     */
    private class SelectionChangedListener implements PropertyChangeListener {

        public void propertyChange(final PropertyChangeEvent e) {
            final MJAbstractAction action = (MJAbstractAction) e.getSource();
            final String propertyName = e.getPropertyName();
            // Only a change of "checked" to true moves the group's selection.
            if ("checked".equals(propertyName)) {
                final boolean selected = ((Boolean) e.getNewValue()).booleanValue();
                if (selected && action != fSelectedAction) {
                    final MJAbstractAction currentSelection = fSelectedAction;
                    // The field is updated before the old action is unchecked. Any event fired by
                    // that uncheck then sees the new selection.
                    fSelectedAction = action;
                    if (currentSelection != null) {
                        currentSelection.setSelected(false);
                    }
                }
            }
        }
    }

}
