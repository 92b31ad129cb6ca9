package com.mathworks.desktop.attr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class DefaultAttributes implements Attributes {
    private final Object fSource;
    private final Map<Attribute<?>, Object> fValues = new HashMap<>();
    private final List<Object> fListeners = new CopyOnWriteArrayList<>();

    public DefaultAttributes() {
        fSource = this;
    }

    public DefaultAttributes(Object source) {
        fSource = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getAttribute(Attribute<T> attribute) {
        return fValues.containsKey(attribute) ? (T) fValues.get(attribute) : attribute.getDefaultValue();
    }

    @Override
    public <T> void setAttribute(Attribute<T> attribute, T value) {
        Object old;
        synchronized (this) {
            old = getAttribute(attribute);
            fValues.put(attribute, value);
        }
        if (!Objects.equals(old, value)) {
            AttributeChangeEvent event = new AttributeChangeEvent(fSource, attribute, old, value);
            processAttributeChange(event);
            for (Object o : fListeners) {
                AttributeChangeListener l = o instanceof WeakReference
                        ? ((WeakReference<AttributeChangeListener>) o).get() : (AttributeChangeListener) o;
                if (l != null) {
                    l.attributeChange(event);
                }
            }
        }
    }

    /** Called on every change, before the listeners. */
    protected void processAttributeChange(AttributeChangeEvent event) {
    }

    @Override
    public synchronized boolean hasAttribute(Attribute<?> attribute) {
        return fValues.containsKey(attribute);
    }

    @Override
    public void addAttributeChangeListener(AttributeChangeListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void addAttributeChangeListenerWeakly(AttributeChangeListener listener) {
        fListeners.add(new WeakReference<>(listener));
    }

    @Override
    public void removeAttributeChangeListener(AttributeChangeListener listener) {
        List<Object> gone = new ArrayList<>();
        for (Object o : fListeners) {
            if (o == listener || (o instanceof WeakReference && ((WeakReference<?>) o).get() == listener)) {
                gone.add(o);
            }
        }
        fListeners.removeAll(gone);
    }
}
