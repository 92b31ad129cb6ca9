/*
 * Moves focus through the components in the order they were passed to addComponents. A component
 * that is not in that list gets null from both the after and the before lookups.
 */
package com.mathworks.activation;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;

/**
 *
 * Focus traversal policy
 */

public class ActivatorFocus extends FocusTraversalPolicy {
    private final ArrayList components = new ArrayList(8);

    public void addComponents(Component[] add) {
        for (int i=0; i<add.length; ++i) {
            components.add(add[i]);
        }
    }

    /**
     * Steps forward from aComponent, wrapping from the last entry to the first and skipping
     * disabled components.
     */
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
        int index = 0;
        Component comp = null;
        if (components.contains(aComponent)) {
            if (components.indexOf(aComponent) < components.size() - 1) {
                index = components.indexOf(aComponent) + 1;
            }
            comp = (Component) components.get(index);
            while (!(comp.isEnabled())) {
                if (index >= components.size() - 1) {
                    index = 0;
                }
                else {
                    index++;
                }
                comp = (Component) components.get(index);
            }
        }
        return comp;
    }

    /**
     * Steps back one entry, wrapping from the first entry to the last; unlike getComponentAfter,
     * it does not skip disabled components.
     */
    public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
        int index = components.size() - 1;
        Component comp = null;
        if (components.contains(aComponent)) {
            if (components.indexOf(aComponent) != 0) {
                index = components.indexOf(aComponent) - 1;
            }
            comp = (Component) components.get(index);
        }
        return comp;
    }

    /**
     * Requires at least one added component; with an empty list, get(0) throws
     * IndexOutOfBoundsException.
     */
    public Component getDefaultComponent(Container focusCycleRoot) {
        return (Component) components.get(0);
    }

    public Component getFirstComponent(Container focusCycleRoot) {
        return (Component) components.get(0);
    }

    public Component getLastComponent(Container focusCycleRoot) {
        int index = components.size() - 1;
        return (Component) components.get(index);
    }

}
