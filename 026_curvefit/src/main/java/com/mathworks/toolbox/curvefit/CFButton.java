package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Button whose label comes from the shared resource bundle, keyed by the component name or by the
 * action's "Name" value.
 */
class CFButton extends MJButton {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_CurveFit");

    /**
     * The name is both the component name and the bundle key, so text is never shown verbatim
     * unless the lookup fails.
     */
    CFButton(String name) {
        setName(name);
        setText(getFromBundle(name));
    }

    CFButton(Action action) {
        setAction(action);
    }

    /**
     * A missing key, or a null key, gives a visible placeholder instead of throwing. For example,
     * key "foo" becomes "Res: foo".
     */
    private String getFromBundle(String key) {
        String parr;
        try {
            parr = sRes.getString(key);
        } catch (Exception e) {
            parr = "Res: " + key;
        }
        return parr;
    }

    private Action action;

    /**
     * Detaches from the previous action before taking the new one, so the old action's events and
     * clicks no longer reach this button.
     */
    public void setAction(Action action) {
        if (this.action != null && propertyChangeListener != null) {
            this.action.removePropertyChangeListener(propertyChangeListener);
            removeActionListener(this.action);
        }
        this.action = action;
        // A null action clears text and icon only. The name, tooltip and enabled state stay as
        // they were.
        if (this.action == null) {
            setText("");
            setIcon(null);
        } else {    // if(this.action == null)
            // The action's "Name" is used as a bundle key, not as display text.
            String name = (String) action.getValue("Name");

            setName(name);
            setText(getFromBundle(name));

            Icon smallIcon = (Icon) action.getValue("SmallIcon");
            setIcon(smallIcon);

            Boolean enabled = action.isEnabled();
            setEnabled(enabled.booleanValue());

            String shortDesc = (String) action.getValue("ShortDescription");
            // A null description keeps whatever tooltip was set before.
            if (shortDesc != null) {
                setToolTipText(shortDesc);
            }
            addActionListener(action);

            // One listener instance is created lazily and reused for every action this button is
            // bound to.
            if (propertyChangeListener == null) {
                propertyChangeListener = new OurPropertyChangeListener();
            }
            action.addPropertyChangeListener(propertyChangeListener);
        }    // if(this.action == null) ... else ...
    }

    PropertyChangeListener propertyChangeListener;

    /**
     * Mirrors action property changes onto the button. Events may arrive off the Event Dispatch
     * Thread, so each update goes through a safeSet method.
     */
    class OurPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            // A renamed action triggers a new bundle lookup for the label.
            if (propertyName.equals("Name")) {
                String name = (String) evt.getNewValue();
                setName(name);
                // Set it in a safe place.
                safeSetText(getFromBundle(name));
            }
            else if (propertyName.equals("SmallIcon")) {
                Icon smallIcon = (Icon) evt.getNewValue();
                safeSetIcon(smallIcon);
            }
            else if (propertyName.equals("ShortDescription")) {
                String shortDesc = (String) evt.getNewValue();
                safeSetToolTipText(shortDesc);
            }
            else if (propertyName.equals("enabled")) {
                Boolean enabled = (Boolean) evt.getNewValue();
                safeSetEnabled(enabled.booleanValue());
            }    // if (propertyName.equals ("Name")) ... else
        }    // propertyChange ()
    }    // class OurPropertyChangeListener implements PropertyChangeListener

    /**
     * On the Event Dispatch Thread the text changes at once. Otherwise it changes after pending
     * events. Queued updates run in posting order, so the last posted value wins.
     */
    private void safeSetText(String text) {
        if (SwingUtilities.isEventDispatchThread()) {
            // If we're within the Event Dispatch Thread, then directly use
            // component.
            setText(text);
        }
        else {
            // If we're not within the Event Dispatch Thread, we have to do
            // something
            // tricky, and that is 'invokeLater' to be in the Event Dispatch
            // Thread
            // and operate on the component from there.
            SwingUtilities.invokeLater(new RunnableSetText(text));
        }
    }

    /** We need to defend against the case when the OurPropertyChangeListener 
     * operates in the worker thread but our job is to try to get it into the 
     * event dispatch thread. We do so by running this class from the event 
     * dispatch thread. */
    private class RunnableSetText implements Runnable {
        /**
         * Holds the value from the moment of the event, so later changes cannot alter an update
         * that is already queued.
         */
        String text;

        public RunnableSetText(String text) {
            this.text = text;
        }

        public void run() {
            setText(text);
        }
    }

    private void safeSetIcon(Icon icon) {
        if (SwingUtilities.isEventDispatchThread()) {
            // If we're within the Event Dispatch Thread, then directly use
            // component.
            setIcon(icon);
        }
        else {
            // If we're not within the Event Dispatch Thread, we have to do
            // something
            // tricky, and that is 'invokeLater' to be in the Event Dispatch
            // Thread
            // and operate on the component from there.
            SwingUtilities.invokeLater(new RunnableSetIcon(icon));
        }
    }

    /** We need to defend against the case when the OurPropertyChangeListener
     * operates in the worker thread but our job is to try to get it into the
     * event dispatch thread. We do so by running this class from the event
     * dispatch thread. */
    private class RunnableSetIcon implements Runnable {
        Icon icon;

        public RunnableSetIcon(Icon icon) {
            this.icon = icon;
        }

        public void run() {
            setIcon(icon);
        }
    }

    private void safeSetToolTipText(String toolTipText) {
        if (SwingUtilities.isEventDispatchThread()) {
            // If we're within the Event Dispatch Thread, then directly use
            // component.
            setToolTipText(toolTipText);
        }
        else {
            // If we're not within the Event Dispatch Thread, we have to do
            // something
            // tricky, and that is 'invokeLater' to be in the Event Dispatch
            // Thread
            // and operate on the component from there.
            SwingUtilities.invokeLater(new RunnableSetToolTipText(toolTipText));
        }
    }

    /** We need to defend against the case when the OurPropertyChangeListener 
     * operates in the worker thread but our job is to try to get it into the 
     * event dispatch thread. We do so by running this class from the event 
     * dispatch thread. */
    private class RunnableSetToolTipText implements Runnable {
        String text;

        public RunnableSetToolTipText(String text) {
            this.text = text;
        }

        public void run() {
            setToolTipText(text);
        }
    }

    private void safeSetEnabled(boolean enabled) {
        if (SwingUtilities.isEventDispatchThread()) {
            // If we're within the Event Dispatch Thread, then directly use
            // component.
            setEnabled(enabled);
        }
        else {
            // If we're not within the Event Dispatch Thread, we have to do
            // something
            // tricky, and that is 'invokeLater' to be in the Event Dispatch
            // Thread
            // and operate on the component from there.
            SwingUtilities.invokeLater(new RunnableSetEnabled(enabled));
        }
    }

    /** We need to defend against the case when the OurPropertyChangeListener
     * operates in the worker thread but our job is to try to get it into the
     * event dispatch thread. We do so by running this class from the event
     * dispatch thread. */
    private class RunnableSetEnabled implements Runnable {
        boolean enabled;

        public RunnableSetEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void run() {
            setEnabled(enabled);
        }
    }
}
