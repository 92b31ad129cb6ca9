/*
 * Adapts one of three property sources to the common DTPropertyProvider interface: a Swing
 * component's client properties, a client property provider, or a group property provider. Each
 * constructor fills one of the three fields. Every method checks them in the fixed order
 * component, client, group, and uses the first non-null one. With none set, it does nothing or
 * returns null. Listeners are wrapped in weakly referencing links before registration, so removal
 * has to search the source's listener list for the link that wraps the given listener.
 */
package com.mathworks.widgets.desk;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

/**
 * This class unites the three types of property providers: client, group and
 * component adapters.
 */
class DTPropertyBridge implements DTPropertyProvider {

    /**
     * A constructor sets only one of these three fields; the other two stay null for the life of
     * the bridge.
     */
    private JComponent fComponent;
    private DTClientPropertyProvider fClientProvider;
    private DTGroupPropertyProvider fGroupProvider;

    DTPropertyBridge(JComponent component)
    {
        fComponent = component;
    }

    DTPropertyBridge(DTClientPropertyProvider provider)
    {
        fClientProvider = provider;
    }

    DTPropertyBridge(DTGroupPropertyProvider provider)
    {
        fGroupProvider = provider;
    }

    /**
     * Returns the first non-null source in the order component, client, group, or null if the
     * constructor was given null.
     */
    Object getUnderlyingProvider()
    {
        if (fComponent != null)
            return fComponent;
        else if (fClientProvider != null)
            return fClientProvider;
        else if (fGroupProvider != null)
            return fGroupProvider;

        return null;
    }

    public void putProperty(DTProperty property, Object value)
    {
        if (fComponent != null)
            fComponent.putClientProperty(property, value);
        else if (fClientProvider != null)
            fClientProvider.putClientProperty(property, value);
        else if (fGroupProvider != null)
            fGroupProvider.putGroupProperty(property, value);
    }

    /**
     * When the source also implements DTLazyPropertyProvider, its lazy hook is asked first. Only a
     * null answer from the hook falls back to the stored client or group property, so a lazily
     * supplied value shadows a stored one under the same key.
     */
    public Object getProperty(DTProperty property)
    {
        if (fComponent != null) {
            Object o = null;
            if (fComponent instanceof DTLazyPropertyProvider)
                o = ((DTLazyPropertyProvider)fComponent).getLazyProperty(property);
            if (o == null)
                o = fComponent.getClientProperty(property);
            return o;
        }
        else if (fClientProvider != null) {
            Object o = null;
            if (fClientProvider instanceof DTLazyPropertyProvider)
                o = ((DTLazyPropertyProvider)fClientProvider).getLazyProperty(property);
            if (o == null)
                o = fClientProvider.getClientProperty(property);
            return o;
        }
        else if (fGroupProvider != null) {
            Object o = null;
            if (fGroupProvider instanceof DTLazyPropertyProvider)
                o = ((DTLazyPropertyProvider)fGroupProvider).getLazyProperty(property);
            if (o == null)
                o = fGroupProvider.getGroupProperty(property);
            return o;
        }

        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The source holds only this link, and the link refers to the caller's listener weakly.
        // The bridge therefore does not keep the listener alive on the source's behalf.
        PropertyChangeListener link = new WeakLink(listener);

        if (fComponent != null)
            fComponent.addPropertyChangeListener(link);
        else if (fClientProvider != null)
            fClientProvider.addPropertyChangeListener(link);
        else if (fGroupProvider != null)
            fGroupProvider.addPropertyChangeListener(link);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        // Since we replace the desired listener with an internal
        // WeakLink instance, we go find it so that we can remove it.
        PropertyChangeListener[] listeners = null;
        if (fComponent != null)
            listeners = fComponent.getPropertyChangeListeners();
        else if (fClientProvider != null)
            listeners = fClientProvider.getPropertyChangeListeners();
        else if (fGroupProvider != null)
            listeners = fGroupProvider.getPropertyChangeListeners();

        // No source was set, so there is nothing to search or remove.
        if (listeners == null)
            return;

        WeakLink l = null;
        // The scan compares by identity and keeps going after a match. If the same listener was
        // added twice, the last matching link is the one removed, and each call removes a single
        // link.
        for (PropertyChangeListener pcl : listeners)
            if (pcl instanceof WeakLink && ((WeakLink)pcl).get() == listener)
                l = (WeakLink)pcl;

        if (l != null) {
            if (fComponent != null)
                fComponent.removePropertyChangeListener(l);
            else if (fClientProvider != null)
                fClientProvider.removePropertyChangeListener(l);
            else if (fGroupProvider != null)
                fGroupProvider.removePropertyChangeListener(l);
        }

    }

    // ----------------------------------------------------------------------
    // Forwards events to a weakly held listener, so that a listener added
    // through the bridge does not stay reachable through the provider.
    private static class WeakLink 
    extends WeakReference<PropertyChangeListener>
    implements PropertyChangeListener
    {
        WeakLink(PropertyChangeListener listener) {
            super(listener);
        }

        public void propertyChange(PropertyChangeEvent ev) {
            // Once the listener has been collected, get() returns null. The link then stays
            // registered with the source but forwards nothing.
            PropertyChangeListener listener = get();
            if (listener != null)
                listener.propertyChange(ev);
        }
    }

    // ----------------------------------------------------------------------

} // End of DTPropertyBridge
