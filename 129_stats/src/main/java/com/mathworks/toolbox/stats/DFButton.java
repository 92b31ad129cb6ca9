/*
 * A button that mirrors a Swing Action. setAction copies the action's name, icon, enabled state
 * and tooltip onto the button, registers the action as its ActionListener, and attaches a
 * property-change listener so later changes to the action update the button. The action's NAME is
 * used both as the component name and as the key passed to df.getString for the displayed text.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

class DFButton extends MJButton {

    PropertyChangeListener propertyChangeListener;
    private DistributionFitting df;
    private Action action;

    DFButton(Action a) {
        setAction(a);
    }

    /**
     * The item string is the component name and also the lookup key for the displayed text.
     */
    DFButton(String item) {
        setName(item);
        setText( df.getString(item) );
    }

    /**
     * The previous action is detached first, so it no longer fires on clicks or updates this
     * button; a null action leaves the button with empty text and no icon.
     */
    public void setAction(Action a) {
        if (action != null && propertyChangeListener != null) {
                action.removePropertyChangeListener(propertyChangeListener);
                removeActionListener(action);
	}

	action = a;
	if (action == null) {
                setText("");
                setIcon(null);
	} else {

                String actionName = (String)action.getValue(Action.NAME);
                setName( actionName );
                setText ( df.getString(actionName) );

                setIcon((Icon) action.getValue(Action.SMALL_ICON));

                setEnabled(action.isEnabled());

                String tip= (String)action.getValue(Action.SHORT_DESCRIPTION);
                // A null tooltip leaves any earlier tooltip in place.
                if (tip != null)
                    setToolTipText(tip);

                addActionListener(action);

                // One listener is created lazily and reused for every action later set on this
                // button.
                if (propertyChangeListener == null)
		    propertyChangeListener =  new OurPropertyChangeListener();

		action.addPropertyChangeListener(propertyChangeListener);
	}
    }

    class OurPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();

            if (propertyName.equals(Action.NAME)) {
                String text = (String) e.getNewValue();
                setName( text );
                setText( df.getString(text) );

            } else if (propertyName.equals(Action.SMALL_ICON)) {
                Icon icon = (Icon) e.getNewValue();
                setIcon(icon);

            } else if (propertyName.equals(Action.SHORT_DESCRIPTION)) {
                String txt = (String) e.getNewValue();
                setToolTipText(txt);

            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) e.getNewValue();
                setEnabled(enabledState.booleanValue());
            }
        }
    }

}
