package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * PropertySafetyListener is a listener added to a JComponent that checks whether the component is
 * showing when a property is changed.  If the property has been changed from another thread while
 * the component is showing, then an error is thrown via
 * {@link MJUtilities#assertIsEventThread()}.  The "name" property is ignored.
 */
public class PropertySafetyListener implements PropertyChangeListener {
    protected JComponent fComponent;

    public PropertySafetyListener(JComponent component) {
        fComponent = component;
    }

    /**
     * Runs on the thread that fired the change, so the assertion checks the thread that set the
     * property.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // The "name" property is exempt and may be set from any thread even while showing.
        if (fComponent.isShowing() && !"name".equals(event.getPropertyName())) {
            // If component isn't showing yet, allow property change from another thread.
            MJUtilities.assertIsEventThread();
        }
    }
}
