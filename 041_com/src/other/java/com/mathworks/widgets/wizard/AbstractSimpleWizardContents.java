package com.mathworks.widgets.wizard;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionListener;

/**
 * Base class for SimpleWizardContents pages.
 *
 */

public abstract class AbstractSimpleWizardContents implements ISimpleWizardContents {
    protected ActionListener fActionListener;

    /**
    * A wizard contents implementation must offer action event
    * notification, so that the wizard can indicate to the user
    * that something about its state has changed.
    */
    public void addActionListener(ActionListener l) {
      // AWTEventMulticaster.add with a null current value returns just the new listener. That is
      // why the field starts null.
      fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    public void removeActionListener(ActionListener l) {
      // Removing the last listener leaves the field null again.
      fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    protected void notifyNavigationListeners() {
      // The null check covers having no listeners. The shared NAVIGATION_UPDATE_EVENT must be sent
      // unchanged, because WizardFrame matches it with equals.
      if (fActionListener != null) {
         fActionListener.actionPerformed(NAVIGATION_UPDATE_EVENT);
      }
    }
}
