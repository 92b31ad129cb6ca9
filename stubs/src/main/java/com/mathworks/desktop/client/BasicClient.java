package com.mathworks.desktop.client;

import com.mathworks.desktop.attr.DefaultAttributes;
import javax.swing.JComponent;

/*
 * Stand-in for the host desktop framework's client library (com.mathworks.desktop.client), not
 * served by any registry: named clients with attributes and a lazily created component, and
 * ordered collections of them with change events.
 */
public abstract class BasicClient extends DefaultAttributes implements Client {
    private final String fName;
    private JComponent fComponent;

    protected BasicClient(String name) {
        fName = name;
    }

    @Override
    public String getName() {
        return fName;
    }

    protected abstract JComponent createComponent();

    @Override
    public synchronized JComponent getComponent() {
        if (fComponent == null) {
            fComponent = createComponent();
        }
        return fComponent;
    }

    @Override
    public synchronized boolean isComponentCreated() {
        return fComponent != null;
    }

    /** Lets the component go; a later call of {@link #getComponent} makes a new one. */
    public synchronized void dispose() {
        fComponent = null;
    }

    /** Lays out and repaints the component, when it exists. */
    public void refresh() {
        if (isComponentCreated()) {
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + fName + "]";
    }
}
