package com.mathworks.widgets.wizard;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionListener;

/**
 * Abstract wizard implementation which handles registering/unregistering
 * and dispatching events to ActionListeners (including the WizardFrame).
  *
  */
public abstract class AbstractSimpleWizardContents implements ISimpleWizardContents
{
    /**
     * The listener object that registered for notifications (e.g., the WizardFrame).
     */
    protected ActionListener fActionListener;

    /**
     * Registers an ActionListener (e.g., WizardFrame) so it is notified
     * of events such as navigation updates.
     * @param listener The listener object to add
     */
    public void addActionListener(ActionListener listener)
    {
        // AWTEventMulticaster.add returns the other argument when one is null, so this stays null
        // until the first listener is added. Adding the same listener twice means it is notified
        // twice.
        fActionListener = AWTEventMulticaster.add(fActionListener, listener);
    }

    /**
     * Removes the ActionListener (e.g., WizardFrame) so that it is not
     * notified of events such as navigation updates.
     * @param listener The listener object to remove.
     */
    public void removeActionListener(ActionListener listener)
    {
        fActionListener = AWTEventMulticaster.remove(fActionListener, listener);
    }

    /**
     * Notifies listeners that the navigation controls (Back,Next, etc.) should be updated.
     */
    protected void notifyNavigationListeners()
    {
        // Null when no listener was ever added, or after the last one was removed.
        if (fActionListener != null) {
            // Always passes the shared NAVIGATION_UPDATE_EVENT instance. WizardFrame reacts only
            // to that exact object.
            fActionListener.actionPerformed(NAVIGATION_UPDATE_EVENT);
        }
    }
}
