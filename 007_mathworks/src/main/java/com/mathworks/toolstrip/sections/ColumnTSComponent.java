/*
 * Lays out at most three toolstrip children stacked top to bottom, in equal thirds of the height
 * or evenly spaced, and aligned left, centre or right. Children sit in a list and reach the Swing
 * container only at first layout, through the inner layout manager, which then sizes and places
 * them. The column takes the highest priority among its children and reports a vertical layout
 * mode. Children are measured in the column's mode with the vertical property removed. A fixed
 * preferred width, when positive, overrides the measured width and stretches children that are not
 * buttons or labels.
 */
package com.mathworks.toolstrip.sections;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mathworks.toolstrip.components.HorizontalAlignment;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.plaf.LAFUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class ColumnTSComponent extends TSPanel {

    /**
     * Holds the children in insertion order; the layout manager reads this list rather than the
     * Swing child array.
     */
    private final List<TSComponent> fComponents;
    private VerticalAlignment fVerticalAlignment = VerticalAlignment.TOP;
    private HorizontalAlignment fHorizontalAlignment = HorizontalAlignment.LEFT;
    /**
     * Zero or less means no fixed width, so widths are measured from the children.
     */
    private int fPreferredWidth = 0;

    public ColumnTSComponent() {
        this(new ArrayList<TSComponent>());
    }

    public ColumnTSComponent(Iterable<TSComponent> components) {
        this(Lists.newArrayList(components));
    }

    public ColumnTSComponent(TSComponent... components) {
        this(Lists.newArrayList(components));
    }

    /**
     * The column's priority is the highest child priority, starting from LOW; for example children
     * of LOW and a higher level give the column that higher level. A column with no children stays
     * LOW.
     */
    private ColumnTSComponent(List<TSComponent> components) {
        Preconditions.checkArgument(components.size() <= 3, "Column Component cannot take more than three child components");
        fComponents = components;
        setLayout(new MyLayoutManager2());
        TSPriority priority = TSPriority.LOW;
        for (TSComponent component : components) {
            TSPriority p = LAFUtil.getPriority(component);
            if (p.ordinal() > priority.ordinal()) {
                priority = p;
            }
        }
        LAFUtil.setPriority((JComponent) this, priority);
    }

    /**
     * This records the child in the list. Before first layout it reaches the Swing container at
     * first layout; afterwards it is added at once. The three-child limit is checked again then.
     */
    public Component add(Component comp) {
        fComponents.add((TSComponent) comp);
        // A zero Swing child count means first layout has not run yet, so the child waits in the
        // list only.
        if (getComponentCount() > 0) {
            superAdd(comp);
            int componentCount = getComponentCount();
            Preconditions.checkState(componentCount <= 3, "Column component cannot have more than three child components, but it has %s", componentCount);
        }
        return comp;
    }

    private void superAdd(Component component) {
        super.add(component);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        // Starts from the union of every child's properties, then swaps HORIZONTAL for VERTICAL,
        // since the column always stacks its children vertically.
        Set<LayoutMode.Property> properties = EnumSet.noneOf(LayoutMode.Property.class);
        for (TSComponent component : fComponents) {
            properties.addAll(component.getSupportedLayoutMode().getProperties());
        }
        properties.remove(LayoutMode.Property.HORIZONTAL);
        properties.add(LayoutMode.Property.VERTICAL);
        return LayoutMode.of(properties);
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int height) {
        // A fixed width wins; otherwise the widest child, measured in the children's mode, sets
        // the width.
        if (fPreferredWidth > 0) return fPreferredWidth;
        int width = 0;
        LayoutMode childrenLayoutMode = getChildrenLayoutMode(layoutMode);
        for (TSComponent component : fComponents) {
            int preferredWidth = component.getPreferredWidth(childrenLayoutMode, height);
            width = Math.max(width, preferredWidth);
        }
        return width;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension ps = super.getPreferredSize();
        // Only the width is replaced; the height still comes from the superclass.
        if (fPreferredWidth > 0) ps.width = fPreferredWidth;
        return ps;
    }

    public void setPreferredWidth(int preferredWidth) {
        fPreferredWidth = preferredWidth;
    }

    public int getPreferredWidth() {
        return fPreferredWidth;
    }

    private LayoutMode getChildrenLayoutMode(LayoutMode layoutMode) {
        // With no mode set, children fall back to the horizontal layout; otherwise they inherit
        // the column's mode minus VERTICAL.
        return layoutMode == null ? LayoutMode.HORIZONTAL_LAYOUT : layoutMode.exclude(LayoutMode.Property.VERTICAL);
    }

    private LayoutMode getChildrenLayoutMode() {
        return getChildrenLayoutMode((LayoutMode) getClientProperty("toolstripLayoutMode"));
    }

    /**
     * Returns a snapshot, so later calls to add do not change a list already handed out.
     */
    public ImmutableList<TSComponent> getChildren() {
        return ImmutableList.copyOf(fComponents);
    }

    public VerticalAlignment getVerticalAlignment() {
        return fVerticalAlignment;
    }

    public ColumnTSComponent setVerticalAlignment(VerticalAlignment verticalAlignment) {
        // Layout is redone only when the value changes; the setter returns this so calls can be
        // chained.
        if (fVerticalAlignment != verticalAlignment) {
            fVerticalAlignment = verticalAlignment;
            revalidate();
            repaint();
        }
        return this;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return fHorizontalAlignment;
    }

    public ColumnTSComponent setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        if (fHorizontalAlignment != horizontalAlignment) {
            fHorizontalAlignment = horizontalAlignment;
            revalidate();
            repaint();
        }
        return this;
    }

    /**
     * These alignment methods are aliases for the vertical alignment.
     */
    public VerticalAlignment getAlignment() {
        return getVerticalAlignment();
    }

    public ColumnTSComponent setAlignment(VerticalAlignment alignment) {
        return setVerticalAlignment(alignment);
    }

    private class MyLayoutManager2 implements LayoutManager2 {
        /**
         * Adding and removing do nothing here because the column keeps its own child list in
         * fComponents.
         */
        public void addLayoutComponent(Component comp, Object constraints) {
        }

        public float getLayoutAlignmentX(Container target) {
            return 0f;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0f;
        }

        public void invalidateLayout(Container target) {
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Maximum and minimum both equal the preferred size, so the column neither grows nor
         * shrinks past it.
         */
        public Dimension maximumLayoutSize(Container target) {
            return preferredLayoutSize(target);
        }

        public Dimension preferredLayoutSize(Container parent) {
            // Children must be in the container before they are measured and placed.
            addComponents();
            int width = 0;
            LayoutMode layoutMode = getChildrenLayoutMode();
            for (TSComponent component : fComponents) {
                int preferredWidth = component.getPreferredWidth(layoutMode, parent.getHeight());
                width = Math.max(width, preferredWidth);
            }
            int height = 0;
            // The search starts above parent, so this finds an enclosing column. A nested column
            // takes its share of thirds: ancestor height 91 with two children gives (90 * 2) / 3 =
            // 60.
            ColumnTSComponent ts = (ColumnTSComponent) SwingUtilities.getAncestorOfClass(ColumnTSComponent.class, parent);
            if (ts != null) {
                height = ((ts.getHeight() - 1) * getComponentCount()) / 3;
            } else {
                height = parent.getHeight();
            }
            return new Dimension(width, height);
        }

        // Child components are added to the container lazily, on first layout
        private void addComponents() {
            // A non-empty Swing child array means the children were already added, by an earlier
            // layout or by add.
            if (getComponentCount() == 0) {
                for (TSComponent component : fComponents) {
                    superAdd((Component) component);
                }
                int componentCount = getComponentCount();
                Preconditions.checkState(componentCount <= 3, "Column component cannot have more than three child components, but it has %s", componentCount);
            }
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }


        public void layoutContainer(Container parent) {
            addComponents();
            int height = parent.getHeight();
            int width = parent.getWidth();
            // A lone scroll pane without an explicit preferred size fills the whole column instead
            // of taking one slot.
            if (fComponents.size() == 1) {
                Component component = (Component) fComponents.get(0);
                if (component instanceof TSScrollPane && !component.isPreferredSizeSet()) {
                    component.setBounds(0, 0, width, height);
                    return;
                }
            }
            LayoutMode cml = getChildrenLayoutMode();
            // TOP and BOTTOM split the height into three equal slots and centre each child
            // vertically in its slot; CENTER spreads the children with equal gaps.
            switch (fVerticalAlignment) {
                case BOTTOM:
                case TOP:
                    int preferredHeight = height / 3;
                    for (int i = 0; i < fComponents.size(); i++) {
                        TSComponent component = fComponents.get(i);
                        // The mode is set before the preferred size is read, so that size is taken
                        // under the children's mode.
                        LAFUtil.setLayoutMode(component, cml);
                        // With a fixed column width, children other than buttons and labels
                        // stretch to the full width; the rest keep their own preferred width.
                        int preferredWidth = ((ColumnTSComponent) parent).fPreferredWidth > 0 && shouldStretch(component) ? width : component.getPreferredWidth(cml, height);
                        Dimension prefSize = ((Component) component).getPreferredSize();
                        int y;
                        if (fVerticalAlignment == VerticalAlignment.BOTTOM) {
                            // BOTTOM skips the empty slots first: height 90 gives 30-pixel slots,
                            // and with two children of height 20 child 0 sits in slot 1 at y = 30
                            // + (30 - 20) / 2 = 35.
                            y = preferredHeight * (i + (3 - fComponents.size())) + (preferredHeight - prefSize.height) / 2;
                        } else {
                            y = preferredHeight * i + (preferredHeight - prefSize.height) / 2;
                        }
                        int x = getX(width, preferredWidth, fHorizontalAlignment);
                        ((Component) component).setBounds(x, y, preferredWidth, prefSize.height);
                    }
                    break;
                case CENTER:
                    int componentHeight = 0;
                    for (TSComponent component : fComponents) {
                        LAFUtil.setLayoutMode(component, cml);
                        componentHeight += ((Component) component).getPreferredSize().height;
                    }
                    // The leftover height is split into one more gap than there are children.
                    // Height 100 with children of 20 and 30 gives spacing 50 / 3 = 16, so y is 16
                    // and then 16 + 20 + 16 = 52. A column with no children divides by one and
                    // places nothing.
                    int spacing = (height - componentHeight) / (fComponents.size() + 1);
                    int y = spacing;
                    for (TSComponent component : fComponents) {
                        int preferredWidth = ((ColumnTSComponent) parent).fPreferredWidth > 0 && shouldStretch(component) ? width : component.getPreferredWidth(cml, height);
                        Dimension prefSize = ((Component) component).getPreferredSize();
                        int x = getX(width, preferredWidth, fHorizontalAlignment);
                        ((Component) component).setBounds(x, y, preferredWidth, prefSize.height);
                        // Each next child starts one gap below the bottom of the previous one.
                        y += spacing + prefSize.height;
                    }
                    break;
            }
        }
    }

    private static boolean shouldStretch(TSComponent component) {
        // Buttons and labels keep their natural width even when the column has a fixed width.
        return !(component instanceof AbstractButton) && !(component instanceof JLabel);
    }

    /**
     * Returns the left edge of a child of componentWidth inside width. RIGHT and CENTER give a
     * negative x when the child is wider than the column.
     */
    private static int getX(final int width, final int componentWidth, final HorizontalAlignment alignment) {
        switch (alignment) {
            case CENTER:
                return (width - componentWidth) / 2;
            case LEFT:
                return 0;
            case RIGHT:
                return width - componentWidth;
        }
        return 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the children's layout mode followed by one indented line per child in list order.
        sb.append("TSColumn -> ").append(getChildrenLayoutMode()).append(" :\n");
        for (TSComponent component : fComponents) {
            sb.append("     ").append(component).append("\n");
        }
        return sb.toString();
    }
}
