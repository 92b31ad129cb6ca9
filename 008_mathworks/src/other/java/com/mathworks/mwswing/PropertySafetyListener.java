package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A PropertyChangeListener that will report if a method that is not intended to be called on a
 * non-EDT thread is called off the EDT.
 */
public class PropertySafetyListener
    implements PropertyChangeListener
{
    protected JComponent fComponent;

    public PropertySafetyListener( final JComponent component )
    {
        fComponent = component;
    }

    /**
     * Property change listeners run on the thread that changed the property, so the assertion
     * checks the thread that made the change. The component must be non-null.
     */
    public void propertyChange( final PropertyChangeEvent pchg )
    {
        // It's ok to modify an unrealized component on any thread, but not realized ones
        // Name changes are unreliable for this tester, don't check them
        if ( fComponent.isShowing() && !"name".equals( pchg.getPropertyName() ) ) {
            MJUtilities.assertIsEventThread();
        }
    }
}
