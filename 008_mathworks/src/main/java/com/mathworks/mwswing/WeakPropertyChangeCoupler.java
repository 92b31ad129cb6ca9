package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import javax.swing.Action;

/**
 * Links a listener to an action's property changes through a weak reference, so that a long-lived
 * action does not keep its menu items and child actions alive.
 */
public class WeakPropertyChangeCoupler implements PropertyChangeListener {
    private final WeakReference<PropertyChangeListener> fListener;
    private final Action fSource;

    private WeakPropertyChangeCoupler(Action source, PropertyChangeListener listener) {
        fSource = source;
        fListener = new WeakReference<PropertyChangeListener>(listener);
    }

    public static void attach(Action source, PropertyChangeListener listener) {
        source.addPropertyChangeListener(new WeakPropertyChangeCoupler(source, listener));
    }

    public static void detach(Action source, PropertyChangeListener listener) {
        if (source instanceof javax.swing.AbstractAction) {
            for (PropertyChangeListener l : ((javax.swing.AbstractAction) source).getPropertyChangeListeners()) {
                if (l instanceof WeakPropertyChangeCoupler
                        && ((WeakPropertyChangeCoupler) l).fListener.get() == listener) {
                    source.removePropertyChangeListener(l);
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        PropertyChangeListener listener = fListener.get();
        if (listener == null) {
            fSource.removePropertyChangeListener(this);
        } else {
            listener.propertyChange(evt);
        }
    }
}
