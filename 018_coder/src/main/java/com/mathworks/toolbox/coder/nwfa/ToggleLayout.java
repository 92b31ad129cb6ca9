package com.mathworks.toolbox.coder.nwfa;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.ConstantSize;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Layout for a set of components positioned to the left-
 * or right-hand side of a component.
 */
final class ToggleLayout implements LayoutManager2 {

    /** Null constraint. */
    private static final ColumnSpec ZERO_SPACE_COL =
        new ColumnSpec(ColumnSpec.DEFAULT, Sizes.ZERO, 0);
    /** Constant preferred-size, filled column constraint. */
    private static final ColumnSpec CONST_PREF_COL =
        new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 0);
    private static final Insets EMPTY_INSETS =
        new Insets(0, 0, 0, 0);

    /** Horizontal placement of the controls, given as resize weights of the side margins. */
    enum AnchorPosition {
        /**
         * LEFT gives all spare width to the right margin, so the controls stay at the left edge.
         * RIGHT does the reverse, and CENTER splits spare width evenly between both margins. These
         * weights apply only while collapsed.
         */
        LEFT(0, 1),
        CENTER(1, 1),
        RIGHT(1, 0);

        private final double fResizeWeightLeft;
        private final double fResizeWeightRight;

        private AnchorPosition(final double resizeWeightLeft,
                               final double resizeWeightRight)
        {
            fResizeWeightLeft = resizeWeightLeft;
            fResizeWeightRight = resizeWeightRight;
        }

        private double getResizeWeightLeft() {
            return fResizeWeightLeft;
        }

        private double getResizeWeightRight() {
            return fResizeWeightRight;
        }
    }

    /*
     * Managed constraint data.
     */
    private final LinkedHashMap<Component, ToggleConstraints> fConstraints;

    /*
     * Components found visible when the constraints were last calculated.
      */
    private final Set<Component> fVisibleComponents;

    /*
     * The FormLayout that does all the actual heavy lifting.
     */
    private final FormLayout fFormLayout;

    /*
     * Reused cell constraints for adding components.
     */
    private final CellConstraints fCellConstraints;

    /*
     * Column constraints for the left, right, and middle of
     * the layout that determine how space is allocated during
     * layout. The margin specs depend on the anchor position.
     */
    private final ColumnSpec fMarginLeftSpec;
    private final ColumnSpec fMarginRightSpec;
    private final ColumnSpec fCollapsedPaddingSpec;
    private final ColumnSpec fExpandedPaddingSpec;

    /*
    * Spacing between adjacent controls when expanded or collapsed.
    */
    private final int fExpandedPadding;
    private final int fCollapsedPadding;

    /*
    * Width added to the preferred size for hidden components and their padding.
    */
    private int fPrefWidthAdjust;

    /*
    * Whether constraint data have been calculated.
    */
    private boolean fValid;

    /*
    * Whether the component is currently expanded.
    */
    private boolean fExpanded;

    /**
     * Creates a new layout manager.
     *
     * @param preferredAnchor indicates whether the controls should be placed
     * right-aligned, centered, or left-aligned.
     * @param collapsedPadding spacing between controls when collapsed.
     * @param expandedPadding spacing between controls when expanded.
     */
    ToggleLayout(final AnchorPosition preferredAnchor,
                 final int collapsedPadding,
                 final int expandedPadding)
    {
        // Iteration order is column order: entry n (counting from 0) sits in column 2 + 2n, and
        // its padding column is directly before it.
        fConstraints = new LinkedHashMap<Component, ToggleConstraints>();
        fVisibleComponents = new HashSet<Component>();

        fCellConstraints = new CellConstraints();
        fMarginLeftSpec = new ColumnSpec(ColumnSpec.DEFAULT, Sizes.ZERO, preferredAnchor.getResizeWeightLeft());
        fMarginRightSpec = new ColumnSpec(ColumnSpec.DEFAULT, Sizes.ZERO, preferredAnchor.getResizeWeightRight());
        fCollapsedPadding = collapsedPadding;
        fCollapsedPaddingSpec = new ColumnSpec(ColumnSpec.DEFAULT, Sizes.pixel(collapsedPadding), 0);
        fExpandedPadding = expandedPadding;
        fExpandedPaddingSpec = new ColumnSpec(ColumnSpec.DEFAULT, Sizes.pixel(expandedPadding), 0);

        // Initially collapsed.
        fFormLayout = new FormLayout(new ColumnSpec[]{ZERO_SPACE_COL,ZERO_SPACE_COL}, new RowSpec[]{RowSpec.decode("center:pref:grow")});
        // Hidden children take no space in the FormLayout; their width is added back through
        // fPrefWidthAdjust.
        fFormLayout.setHonorsVisibility(true);
    }

    boolean isExpanded() {
        return fExpanded;
    }

    void setExpanded(final boolean expanded) {
        if (fExpanded != expanded) {
            fExpanded = expanded;
            // Column specs depend on the expanded state, so they are rebuilt at the next size
            // query or layout.
            invalidateConstraints();
        }
    }

    /**
     * Get the current constraint data, or reconstruct it if it is possibly
     * invalid.
     */
    private void validateConstraints(final Container parent) {
        // Valid constraints still go stale when child visibility changes, because hidden columns
        // and their padding collapse to zero, so the visible set is compared first.
        if (fValid) {
            Set<Component> visibleComponents = new HashSet<Component>();
            for (Component child : parent.getComponents()) {
                if (child.isVisible()) {
                    visibleComponents.add(child);
                }
            }

            if (visibleComponents.equals(fVisibleComponents) == true) {
                //Visibility hasn't changed.  Constraints are valid.
                return;
            }
        }

        // If we get here, the constraints or the visibility have changed.  Reset.
        fVisibleComponents.clear();

        // Column 1 is the left margin and the last column is the right margin. When expanded, both
        // margins take no space, so the component weights get all spare width. When collapsed, the
        // anchor weights position the controls.
        fFormLayout.setColumnSpec(1, isExpanded() ? ZERO_SPACE_COL : fMarginLeftSpec);

        final int columnCount = fFormLayout.getColumnCount();
        fFormLayout.setColumnSpec(columnCount, isExpanded() ? ZERO_SPACE_COL : fMarginRightSpec);

        fPrefWidthAdjust = 0;

        // Regenerate all column specs.
        int index = 0;
        int i = firstRealColumn();

        for (Map.Entry<Component, ToggleConstraints> entry : fConstraints.entrySet()) {
            // Allow to shrink or grow if requested.
            final ToggleConstraints constraints = entry.getValue();
            final Dimension collapsedSize = constraints.getCollapsedSize();
            // Collapsed column size is always pixels.
            final ConstantSize collapsedColumnSize = new ConstantSize(collapsedSize.getWidth(), ConstantSize.PIXEL);

            // If expanded, relatively sized components are bounded below by their
            // collapsed width and may grow by their layout weight; other components
            // keep their preferred width.
            // If collapsed, visible components take their collapsed width.
            final ColumnSpec columnSpec;
            if (isExpanded()) {
                if (entry.getKey().isVisible()) {
                    if (constraints.isRelativelySized()) {
                        // Basis and lower bound are both the collapsed width, with no upper bound.
                        // FILL and the weight let the column grow; a weight of 0 keeps it at the
                        // collapsed width.
                        columnSpec = new ColumnSpec(ColumnSpec.FILL, Sizes.bounded(collapsedColumnSize, collapsedColumnSize, null), constraints.getLayoutWeight());
                    } else {
                        columnSpec = CONST_PREF_COL;
                    }
                } else {
                    columnSpec = ZERO_SPACE_COL;
                }
            } else {
                //Cumulative width adjustments for hidden components.
                if (entry.getKey().isVisible()) {
                    columnSpec = new ColumnSpec(ColumnSpec.DEFAULT, collapsedColumnSize, 0);
                } else {
                    columnSpec = ZERO_SPACE_COL;
                    // While collapsed, hidden components still count toward the reported width.
                    // For example, two hidden components 20 pixels wide with a collapsed padding
                    // of 4 add 20 + 20 + 4 = 44.
                    fPrefWidthAdjust += constraints.getCollapsedSize().width;
                }
            }
            fFormLayout.setColumnSpec(i, columnSpec);

            // The first component has no padding column before it; each later component owns the
            // padding column at i - 1.
            if (index++ > 0) {
                final ColumnSpec paddingSpec;
                if (entry.getKey().isVisible()) {
                    paddingSpec = isExpanded() ? fExpandedPaddingSpec : fCollapsedPaddingSpec;
                    fVisibleComponents.add(entry.getKey());
                } else {
                    paddingSpec = ZERO_SPACE_COL;
                    // Padding of a hidden component is added back in both the expanded and
                    // collapsed states.
                    fPrefWidthAdjust += isExpanded() ? fExpandedPadding : fCollapsedPadding;
                }
                fFormLayout.setColumnSpec(i - 1, paddingSpec);
            }
            i += 2;
        }

        fValid = true;
    }

    private void invalidateConstraints() {
        fValid = false;
    }

    /**
     * Get the first column on which real work is done.
     */
    private int firstRealColumn() {
        // Column 1 is the left margin.
        return 2;
    }

    /**
     * Get the number of columns that do work.
     */
    private int realColumnCount() {
        // Columns 1 and last are the margins; the rest alternate between component and padding
        // columns.
        return fFormLayout.getColumnCount() - 2 /*Left/right margin*/;
    }

    /**
     * Find which column holds a particular child.
     */
    private int rowOf(final Component child) {
        // Returns the component's column, not a row: 2, 4, 6 and so on in map order. 0 means the
        // component is not managed, since FormLayout columns start at 1.
        int row = firstRealColumn();
        for (Component component : fConstraints.keySet()) {
            if (child.equals(component)) {
                return row;
            }
            row += 2;
        }
        return 0; //Not found
    }

    // ----------------------
    //  LayoutManager2
    // ----------------------

    public void addLayoutComponent(final Component comp,
                                   final Object constraintsObject)
    {
        // A null constraint also fails this check.
        if (constraintsObject instanceof ToggleConstraints == false) {
            throw new IllegalArgumentException("Constraint object must be a ToggleConstraints");
        }

        // Appends just before the right margin. Starting from the two margin columns, the first
        // child goes in column 2. The second child gets padding in column 3 and its own column 4,
        // which pushes the right margin to 5.
        int column = firstRealColumn() + realColumnCount();

        // Need extra padding column if there are already components.
        if (realColumnCount() > 0) {
            // This spec is replaced by the expanded or collapsed padding spec in
            // validateConstraints.
            fFormLayout.insertColumn(column++, fExpandedPaddingSpec);
        }

        fFormLayout.insertColumn(column, ColumnSpec.decode("pref"));
        fFormLayout.addLayoutComponent(comp, fCellConstraints.xy(column, 1));

        fConstraints.put(comp, (ToggleConstraints) constraintsObject);
        invalidateConstraints();
    }

    /**
     * While collapsed, the maximum equals the minimum, so a container cannot stretch this layout;
     * only the expanded state may grow.
     */
    public Dimension maximumLayoutSize(final Container parent) {
        validateConstraints(parent);
        // Only expandable when expanded.
        return isExpanded() ? new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE) :
            minimumLayoutSize(parent);
    }

    public float getLayoutAlignmentX(final Container parent) {
        return fFormLayout.getLayoutAlignmentX(parent);
    }

    public float getLayoutAlignmentY(final Container parent) {
        return fFormLayout.getLayoutAlignmentY(parent);
    }

    public void invalidateLayout(final Container parent) {
        invalidateConstraints();
        fFormLayout.invalidateLayout(parent);
    }

    /**
     * A String never passes the ToggleConstraints check, so this overload always throws
     * IllegalArgumentException.
     */
    public void addLayoutComponent(final String name, final Component comp) {
        // Redirect to LayoutManager2
        addLayoutComponent(comp, name);
    }

    // ----------------------
    //  LayoutManager
    // ----------------------

    public void removeLayoutComponent(final Component comp) {
        // Removes the component's column and then the padding column beside it, which shifts all
        // later columns left by two.
        final int row = rowOf(comp);
        if (row == 0) {
            return; //Doesn't contain this component
        }
        fFormLayout.removeLayoutComponent(comp);
        fFormLayout.removeColumn(row);

        if (row != firstRealColumn()) {
            //Padding precedes componentRow
            fFormLayout.removeColumn(row - 1);
        } else if (realColumnCount() > 0) {
            //Padding of the next component has shifted into this column
            fFormLayout.removeColumn(row);
        }

        //Constraint removal must always run after rowOf(Component)
        fConstraints.remove(comp);
        invalidateConstraints();
    }

    public Dimension preferredLayoutSize(final Container parent) {
        validateConstraints(parent);
        return adjustWidth(fFormLayout.preferredLayoutSize(parent));
    }

    public Dimension minimumLayoutSize(final Container parent) {
        validateConstraints(parent);
        return adjustWidth(fFormLayout.minimumLayoutSize(parent));
    }

    public void layoutContainer(final Container parent) {
        validateConstraints(parent);
        fFormLayout.layoutContainer(parent);

        // Post-process to layut each component's "allowance" in the FormLayout's master layout space.
        for (Map.Entry<Component, ToggleConstraints> entry : fConstraints.entrySet()) {
            final ToggleConstraints toggleConstraints = entry.getValue();
            // Only the left inset is used. The left edge moves right by that amount and the width
            // shrinks by the same amount, so x 10 and width 100 with left 6 become x 16 and width
            // 94. This runs after FormLayout sets the bounds, on every layout pass.
            final Insets layoutAllowance = toggleConstraints.getLayoutAllowance();
            if (layoutAllowance == null) {
                continue;
            }

            final int leftPos = layoutAllowance.left;

            final Component component1 = entry.getKey();
            component1.setBounds(component1.getX() + leftPos,
                component1.getY(),
                component1.getWidth() - leftPos,
                component1.getHeight());
        }
    }

    /**
     * Modifies and returns the given Dimension rather than a copy.
     */
    private Dimension adjustWidth(final Dimension base) {
        // Width adjustment is only non-zero in cases where child
        // components were not visible.
        base.width += fPrefWidthAdjust;
        return base;
    }

    private static Insets emptyInsets() {
        assert EMPTY_INSETS.left == 0 &&
            EMPTY_INSETS.top == 0 &&
            EMPTY_INSETS.right == 0 &&
            EMPTY_INSETS.bottom == 0;
        return EMPTY_INSETS;
    }

    interface ToggleConstraints {
        /**
         * Get the column weight when expanded. Must be greater than or equal to
         * 0.0.
         * 
         * @return weight that determines how horizontal extra space is
         *         distributed.
         */
        double getLayoutWeight();

        /**
         * @return true if this component should be scaled to fit the expanded
         *         layout. If collapsed, the preferred width will be used. False
         *         if this component should be sized to fit to its preferred
         *         width in both expanded and collapsed states.
         */
        boolean isRelativelySized();

        /**
         * @return Preferred size when collapsed (does not need to change in
         *         fixed-width controls, such as checkboxes), never null.
         */
        Dimension getCollapsedSize();

        /**
         * @return How much to reduce the collapsed size of this component, or null for no
         * adjustment.
         */
        Insets getLayoutAllowance();
    }

    abstract class AbstractToggleConstraints implements ToggleConstraints {
        private final Component fComponent;

        AbstractToggleConstraints(final Component component) {
            fComponent = component;
        }

        /**
         * The collapsed size is the component's current minimum size, read each time the
         * constraints are rebuilt.
         */
        public Dimension getCollapsedSize() {
            return fComponent.getMinimumSize();
        }

        public boolean isRelativelySized() {
            // By default a component grows with its weight when expanded.
            return true;
        }

        public Insets getLayoutAllowance() {
            // Returns a new zero Insets on each call, so layoutContainer leaves the bounds as
            // FormLayout set them.
            return new Insets(0, 0, 0, 0);
        }
    }
}
