package com.mathworks.util.tree;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host's tree over a Swing component hierarchy: a container's children are its
 * components. Called members only.
 */
public final class ComponentTree implements Tree<Component> {
    private final Component fRoot;

    private ComponentTree(Component root) {
        fRoot = root;
    }

    public static ComponentTree getInstance(Component root) {
        return new ComponentTree(root);
    }

    public Component getRoot() {
        return fRoot;
    }

    public List<Component> getChildren(Component node) {
        return node instanceof Container
                ? Arrays.asList(((Container) node).getComponents())
                : Collections.<Component>emptyList();
    }
}
