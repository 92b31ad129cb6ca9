/*
 * A scrollable panel that follows the viewport width only while its widest incompressible
 * descendant fits. Each width query searches the panel's component subtree for instances of the
 * given types or their subclasses, takes the largest preferred width, and when that is not
 * narrower than the parent, widens the panel to it plus a margin and returns false, so the
 * viewport scrolls horizontally instead of squeezing those components.
 */
package com.mathworks.toolbox.cmlinkutils.widgets;

import com.mathworks.util.Predicate;
import com.mathworks.util.tree.ComponentTree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JComponent;

public class ScrollableJPanelWithIncompressibleComponents extends ScrollableJPanel {
    private final Collection<Class<? extends JComponent>> fIncompressibleTypes;
    private final Predicate<Component> fIsIncompressible = new IsIncompressible();

    @SafeVarargs
    public ScrollableJPanelWithIncompressibleComponents(final Class<? extends JComponent> ... types) {
        // With no types nothing matches, the widest width is 0, and the panel tracks the viewport
        // whenever the parent is wider than 0.
        fIncompressibleTypes = Arrays.asList(types);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        final int parentWidth = getParent().getSize().width;
        final int widestChild = findWidestIncompressibleChild();

        // Parent 300 and widest child 300 do not fit, so the panel becomes 310 wide and false is
        // returned; a child of 299 fits and the size is left alone.
        final boolean fits = widestChild < parentWidth;
        if (!fits) {
            // Widen the panel so the widest incompressible child fits, plus a margin.
            setSize(widestChild + MARGIN, getSize().height);
        }

        return fits;
    }

    private static final int MARGIN = 10;

    private int findWidestIncompressibleChild() {
        int max = 0;
        for (final Component widget : findIncompressibleComponents()) {
            final int width = widget.getPreferredSize().width;
            max = width > max ? width : max;
        }
        return max;
    }

    private Collection<Component> findIncompressibleComponents() {
        final ComponentTree tree = ComponentTree.getInstance(this);
        // Matches are gathered into a HashSet, so each component is counted once.
        return TreeUtils.find(TreeUtils.subtree(tree, this), new VisitStrategy<Component>(new AnyComponent(), fIsIncompressible), new HashSet<Component>());
    }

    private static class AnyComponent implements Predicate<Component> {
        @Override
        public boolean accept(final Component input) {
            return true;
        }
    }

    private class IsIncompressible implements Predicate<Component> {
        @Override
        public boolean accept(final Component input) {
            for (final Class<? extends JComponent> type : fIncompressibleTypes) {
                // isAssignableFrom makes subclasses of a listed type incompressible too.
                if (type.isAssignableFrom(input.getClass())) {
                    return true;
                }
            }
            return false;
        }
    }
}
