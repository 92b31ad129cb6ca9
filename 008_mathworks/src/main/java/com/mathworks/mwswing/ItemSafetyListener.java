package com.mathworks.mwswing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

/**
 * This class is used for Item listeners to ensure that events are called on the
 * EDT. It only enforces this if the component is showing.
 */
public class ItemSafetyListener implements ItemListener {

    protected JComponent fComponent;

    public ItemSafetyListener(final JComponent component) {
        fComponent = component;
    }

    /**
     * Components that are not showing may still be changed off the event thread, so they are not
     * checked.
     */
    @Override
    public void itemStateChanged(final ItemEvent e) {
        if (fComponent.isShowing()) {
            MJUtilities.assertIsEventThread();
        }
    }

}
