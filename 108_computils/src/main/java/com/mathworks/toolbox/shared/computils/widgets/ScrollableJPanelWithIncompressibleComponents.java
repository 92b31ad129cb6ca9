/*
 * Decides on each query whether the panel should match the viewport width. It collects the
 * components below it that are instances of any given type, takes the widest preferred width among
 * them, and tracks the viewport only when that width is less than the parent's width. Otherwise it
 * widens itself to that width plus MARGIN and returns false, so the enclosing scroll pane can
 * scroll horizontally.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.util.Predicate;
import com.mathworks.util.tree.ComponentTree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JComponent;

/**
 * JPanel that tracks the viewport width unless its widest incompressible component does not fit.
 * The widest incompressible component is assumed to be the minimum width.
 */
public class ScrollableJPanelWithIncompressibleComponents extends ScrollableJPanel {

    private final Collection<Class<? extends JComponent>> fIncompressibleTypes;

    private final Predicate<Component> fIsIncompressible = new IsIncompressible();
    private static final int MARGIN = 10;

    @SafeVarargs
    public ScrollableJPanelWithIncompressibleComponents(final Class<? extends JComponent> ... types) {
        // Types match by isAssignableFrom, so subclasses of a listed type count too; with no types
        // nothing matches and the widest width is 0.
        fIncompressibleTypes = Arrays.asList(types);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // getParent() must be non-null; a 400-wide parent with a 450-wide widest match returns
        // false and sets the panel 460 wide, a 300-wide match returns true, and equal widths count
        // as not fitting.
        final int scrollPaneWidth = getParent().getSize().width;
        final int maxComponentWidth = findWidestIncompressibleChild();
        final boolean componentFitsInParent = maxComponentWidth < scrollPaneWidth;
        if (!componentFitsInParent) {
            setSize(maxComponentWidth + MARGIN, getSize().height);
        }
        return componentFitsInParent;
    }

    private int findWidestIncompressibleChild() {
        int w = 0;
        for (final Component c : findIncompressibleComponents()) {
            final int cw = c.getPreferredSize().width;
            w = cw > w ? cw : w;
        }
        return w;
    }

    private Collection<Component> findIncompressibleComponents() {
        return TreeUtils.find(TreeUtils.subtree(ComponentTree.getInstance(this), this),
                              new VisitStrategy<Component>(new AnyComponent(), fIsIncompressible),
                              new HashSet<Component>());
    }

    private class IsIncompressible implements Predicate<Component> {
        @Override
        public boolean accept(Component component) {
            for (final Class type : fIncompressibleTypes) {
                if (type.isAssignableFrom(component.getClass()))
                    return true;
            }
            return false;
        }
    }

    private static class AnyComponent implements Predicate<Component> {
        @Override
        public boolean accept(Component component) {
            return true;
        }
    }
}
