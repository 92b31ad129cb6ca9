package com.mathworks.toolbox.coder.wfa.files;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link LayoutManager2} for a sidebar panel.
 * <p>
 * This layout manager supports two things that are otherwise nontrivial to implement using
 * standard Swing layout managers:
 * <ul>
 *     <li>A header/child hierarchy, where child panels are nested within header panels that
 *     can be collapsed/expanded.</li>
 *     <li>Controls over the fill behavior (whether space is distributed among panels or
 *     not).</li>
 * </ul>
 * </p>
 */
final class SidebarLayout implements LayoutManager2 {

    /** The policy to adopt when filling the remaining vertical space in the sidebar */
    public enum FillPolicy {
        /**
         * The size spec is a JGoodies row-size string such as "pref" or "fill:d"; this policy
         * returns it unchanged, so the row never takes extra height.
         */
        NO_FILL { @Override String applyToSizeSpec(String sizeSpec, int rowNum, int rowCount) {
            return sizeSpec;
        } },
        /**
         * Appending ":grow" (for example "pref" becomes "pref:grow") makes FormLayout share
         * leftover height among all rows that carry it.
         */
        FILL_EVENLY { @Override String applyToSizeSpec(String sizeSpec, int rowNum, int rowCount) {
            return sizeSpec + ":grow";
        } },
        /**
         * Only the row whose 1-based number equals the row count, the bottom row, grows; every
         * other row is left as NO_FILL.
         */
        FILL_LAST { @Override String applyToSizeSpec(String sizeSpec, int rowNum, int rowCount) {
            return (rowNum == rowCount)
                   ? FILL_EVENLY.applyToSizeSpec(sizeSpec, rowNum, rowCount)
                   : NO_FILL.applyToSizeSpec(sizeSpec, rowNum, rowCount);
        } };
        
        /**
         * rowNum is 1-based, and rowCount is the number of components registered with the layout.
         */
        abstract String applyToSizeSpec(String sizeSpec, int rowNum, int rowCount);
    }

    /** The back-end for this layout manager: a JGoodies {@link FormLayout} */
    private final FormLayout fFormLayout = new FormLayout("default:grow");

    /** The row-spec */
    private final RowSpec fContentRowSpec;

    /** The various components have a row-context (that maps them to their position in the panel) */
    private final LinkedHashMap<Component, RowContext> fRows;

    /** The cell constraints used to position components */
    private final CellConstraints fCellConstraints;

    /** A reference to the bottom of the linked list */
    private RowContext fHeaderTip;

    /**
     * Creates a new {@code SidebarLayout} with the given fill policy.
     *
     * @param isFillEnabled Whether or not fill is enabled
     */
    public SidebarLayout(boolean isFillEnabled) {
        fContentRowSpec = RowSpec.decode(isFillEnabled ? "fill:d:grow" : "d");
        fRows = new LinkedHashMap<Component, RowContext>();
        fCellConstraints = new CellConstraints();
        // Invisible components are given no height, so a hidden panel does not leave a gap.
        fFormLayout.setHonorsVisibility(true);
    }

    /**
     * Creates a new {@code SidebarLayout} with fill enabled.
     */
    public SidebarLayout() {
        this(true);
    }

    /**
     * Toggles the expansion state of the given component.
     * <p>
     * If the given component is not a header, this method has no effect.
     * </p>
     *
     * @param component The component whose expansion should be toggled
     */
    public void toggleExpanded(Component component) {
        // The component must already be registered; its context is dereferenced without a null
        // check. For a child, the flipped value reaches setExpanded, which ignores non-headers.
        setExpanded(component, !fRows.get(component).isExpanded());
    }

    /**
     * Expands or collapses all header-child groups.
     *
     * @param isExpanded If {@code true}, expand all header/child groups; if {@code false}, collapse
     */
    public void setAllExpanded(boolean isExpanded) {
        // Children are visited too, but setExpanded ignores them, so only headers change.
        for (Component component : fRows.keySet()) {
            setExpanded(component, isExpanded);
        }
    }

    /**
     * Sets the expansion state of the given component.
     *
     * @param component  The component whose expansion should be set
     * @param isExpanded If {@code true}, expand the header/child group; if {@code false}, collapse
     */
    public void setExpanded(Component component, final boolean isExpanded) {
        RowContext context = fRows.get(component);
        if ((context != null) && context.isHeader()) {
            // Each child's row spec is rebuilt, which gives collapsed children a "0px" row instead
            // of removing them from the grid.
            runOnChildren(context, new ParameterRunnable<RowContext>() {
                @Override public void run(RowContext context) {
                    fFormLayout.setRowSpec(context.getRowNum(),
                                           resolveRowSpec(context.getComponent(), isExpanded));
                }
            });
            // This also copies the flag to every child context.
            context.setExpanded(isExpanded);
        }
    }

    /**
     * Gets the row-spec for the given component.
     *
     * @param component  The component whose row-spec should be fetched
     * @param isExpanded If the component is a header, specifies whether or not the component's
     *                   corresponding group should be expanded
     * @return A row-spec representing the given component
     */
    private RowSpec resolveRowSpec(Component component, boolean isExpanded) {
        // Callers must register the component in fRows first; both the context lookup and the row
        // count depend on it.
        assert fRows.containsKey(component);
        RowContext context = fRows.get(component);
        if (context.isHeader()) {
            // Headers always get "pref" height whatever isExpanded is; only their fill policy can
            // add growth.
            String sizeSpec = context.getFillPolicy().applyToSizeSpec("pref",
                                                                      context.getRowNum(),
                                                                      fRows.size());
            return RowSpec.decode(sizeSpec);
        } else {
            // With FILL_LAST, the third of three registered components becomes "fill:d:grow"; a
            // collapsed child becomes "0px" whatever its policy.
            String sizeSpec = (isExpanded)
                              ? context.getFillPolicy().applyToSizeSpec("fill:d",
                                                                        context.getRowNum(),
                                                                        fRows.size())
                              : "0px";
            return RowSpec.decode(sizeSpec);
        }
    }

    @Override public void addLayoutComponent(Component component, Object constraint) {

        // Only null or SidebarConstraints is accepted. Null means a header with NO_FILL.
        if ((constraint != null) && !(constraint instanceof SidebarConstraints)) {
            throw new IllegalArgumentException("Unsupported constraint type");
        }
        // For a child, its header must already be added: the RowContext constructor looks the
        // header up in fRows and appends this component to its children.
        SidebarConstraints componentConstraint = (constraint != null)
                                                 ? (SidebarConstraints) constraint
                                                 : new SidebarConstraints().headerConstraint();

        // The row number passed here is only initial; getRowNum() recomputes it lazily.
        RowContext context = new RowContext(component,
                                            componentConstraint.getHeader(),
                                            componentConstraint.getFillPolicy(),
                                            fRows.size() + 1,
                                            true);
        // Only headers join the doubly linked list; fHeaderTip always points at the most recently
        // added header.
        if (componentConstraint.getHeader() == null) {
            if (fHeaderTip != null) {
                fHeaderTip.setNext(context); // Necessary to maintain the linked list
            }
            fHeaderTip = context;
        }
        // This must precede resolveRowSpec, which asserts the component is present and uses
        // fRows.size() as the row count.
        fRows.put(component, context);
        // Rows are appended in insertion order. A child's grid row therefore matches getRowNum
        // only when it is added after its header and before the next header.
        fFormLayout.appendRow(resolveRowSpec(component, true));
        fCellConstraints.honorsVisibility = true;
        // Column 1 is the single "default:grow" column; the row is the one just appended.
        fFormLayout.addLayoutComponent(component, fCellConstraints.xy(1, fRows.size()));
    }

    @Override public Dimension maximumLayoutSize(Container container) {
        return fFormLayout.maximumLayoutSize(container);
    }

    @Override public float getLayoutAlignmentX(Container container) {
        return fFormLayout.getLayoutAlignmentX(container);
    }

    @Override public float getLayoutAlignmentY(Container container) {
        return fFormLayout.getLayoutAlignmentY(container);
    }

    @Override public void invalidateLayout(Container container) {
        fFormLayout.invalidateLayout(container);
    }

    /**
     * A name-only add is treated like an add with no constraint, which makes the component a
     * header.
     */
    @Override public void addLayoutComponent(String name, Component component) {
        addLayoutComponent(component, null);
    }

    @Override public void removeLayoutComponent(Component component) {
        if (fRows.containsKey(component)) {
            RowContext context = fRows.get(component);
            if (context.isHeader()) {
                // Container.remove calls back into this method for each child, so each child's row
                // is removed before the header's row. runOnChildren iterates a copy, so
                // removeChild during this loop is allowed.
                runOnChildren(context, new ParameterRunnable<RowContext>() {
                    @Override public void run(RowContext context) {
                        context.getComponent().getParent().remove(context.getComponent());
                    }
                });
            }
            fFormLayout.removeLayoutComponent(component);
            // getRowNum is recomputed from the linked list and the children lists, so this must
            // run before either is updated.
            fFormLayout.removeRow(context.getRowNum());
            // If this was a child, we need to remove it from its parent's list of children
            if (!context.isHeader()) {
                // Unlinking the child shifts every later row number up by one.
                fRows.get(context.getHeader()).removeChild(component);
            }
            removeFromHeaderLinkedList(context);
            // Removal from fRows comes last because the steps above still look the context up.
            fRows.remove(component);
        }
    }

    // Maintains the integrity of the linked list
    private void removeFromHeaderLinkedList(RowContext context) {
        RowContext current = fHeaderTip;
        while (current != null) {
            if (current.equals(context)) {
                if (current.getPrevious() != null) {
                    // setNext also points the successor back at the predecessor.
                    current.getPrevious().setNext(current.getNext());
                } else if (current.getNext() != null) {
                    // When the first header is removed, its successor becomes the first header
                    // with no predecessor.
                    current.getNext().setPrevious(null);
                }
                if (current == fHeaderTip) {
                    fHeaderTip = current.getPrevious();
                }
                break;
            }
            current = current.getPrevious();
        }
    }

    @Override public Dimension preferredLayoutSize(Container container) {
        return fFormLayout.preferredLayoutSize(container);
    }

    @Override public Dimension minimumLayoutSize(Container container) {
        return fFormLayout.minimumLayoutSize(container);
    }

    @Override public void layoutContainer(Container container) {
        fFormLayout.layoutContainer(container);
    }

    /**
     * A child context has no children list, so the procedure runs zero times for it.
     */
    private void runOnChildren(RowContext context, ParameterRunnable<RowContext> procedure) {
        List<Component> children = context.getChildren();
        if (children != null) {
            for (Component component : children) {
                procedure.run(fRows.get(component));
            }
        }
    }

    /**
     * A bit of extra information needed to layout components properly.
     * <p>
     * {@code RowContext} objects allow us to maintain the group structure, thus enabling
     * collapse/expansion.
     * </p>
     */
    private class RowContext {

        private final Component fHeader;
        private final Component fComponent;
        private final List<Component> fChildren;
        private final FillPolicy fFillPolicy;

        // These members can change outside of the constructor
        private RowContext fPrevious;
        private RowContext fNext;
        private int fRowNum;
        private boolean fExpanded;

        /**
         * Constructing a child context registers it with its header, so the header's context must
         * already be in fRows.
         */
        RowContext(Component component, Component header, FillPolicy fillPolicy, int rowNum,
                   boolean expanded) {
            fComponent = component;
            fHeader = header;
            fFillPolicy = fillPolicy;
            // Only headers get a children list; getChildrenCount and addChild assume a header.
            fChildren = (header != null) ? null : new ArrayList<Component>();
            fRowNum = rowNum;
            fExpanded = expanded;
            if (fHeader != null) {
                fRows.get(fHeader).addChild(component);
            }
        }

        boolean isHeader() {
            // A component is a header exactly when it has no header of its own.
            return fHeader == null;
        }

        int getChildrenCount() {
            return fChildren.size();
        }

        /**
         * The row is recomputed on every call from the previous header. Example: header at row 1
         * with 2 children; the next header is at row 4, and its second child is at row 6.
         */
        int getRowNum() {
            if (isHeader()) {
                fRowNum = (fPrevious != null)
                          ? fPrevious.getRowNum() + fPrevious.getChildrenCount() + 1
                          : 1;
            } else {
                // If we have a parent, our row must be the parent's row plus one plus our index
                // among our parent's children
                RowContext parent = fRows.get(fHeader);
                fRowNum = parent.getRowNum() + parent.getChildren().indexOf(fComponent) + 1;
            }
            return fRowNum;
        }

        boolean isExpanded() {
            return fExpanded;
        }

        /**
         * Children have no children list, so propagation stops after one level.
         */
        void setExpanded(final boolean expanded) {
            this.fExpanded = expanded;
            runOnChildren(this, new ParameterRunnable<RowContext>() {
                @Override public void run(RowContext context) {
                    context.setExpanded(expanded);
                }
            });
        }

        List<Component> getChildren() {
            // A copy is returned so callers can add or remove children while iterating.
            return (fChildren != null) ? new LinkedList<Component>(fChildren) : null;
        }

        void addChild(Component component) {
            fChildren.add(component);
        }

        void removeChild(Component component) {
            fChildren.remove(component);
        }

        Component getHeader() {
            return fHeader;
        }

        Component getComponent() {
            return fComponent;
        }

        FillPolicy getFillPolicy() {
            return fFillPolicy;
        }

        void setNext(RowContext next) {
            // The back link is set here so the list stays consistent in both directions. A null
            // argument clears only the forward link.
            if (next != null) {
                next.setPrevious(this);
            }
            this.fNext = next;
        }

        RowContext getPrevious() {
            return fPrevious;
        }

        void setPrevious(RowContext previous) {
            this.fPrevious = previous;
        }

        RowContext getNext() {
            return fNext;
        }
    }

    /**
     * Contains constraints placed on components in the sidebar.
     * <p>
     * The constraints specify the fill policy and group structure.
     * </p>
     */
    public static final class SidebarConstraints {

        private FillPolicy fFillPolicy;
        private Component fHeader;

        /**
         * Creates a new {@code SidebarConstraints} specifying a header component.
         */
        public SidebarConstraints() {
        }

        /**
         * Creates a new {@code SidebarConstraints} with the given constraint values.
         *
         * @param fillPolicy The fill policy of choice (may be null, in which case it is default
         *                   specified)
         * @param header     The parent header component (may be null, in which case the component's
         *                   position will not be managed by collapse and will be considered a
         *                   header)
         */
        public SidebarConstraints(@Nullable FillPolicy fillPolicy, Component header) {
            contentConstraint(fillPolicy, header);
        }

        /**
         * Sets the header and fill policy.
         *
         * @param fillPolicy The fill policy of choice (may be null, in which case it is default
         *                   specified)
         * @param header     The parent header component (may be null, in which case the component's
         *                   position will not be managed by collapse and will be considered a
         *                   header)
         * @return This object, for method chaining
         */
        public SidebarConstraints contentConstraint(@Nullable FillPolicy fillPolicy,
                                                    Component header) {
            // A null policy becomes NO_FILL, so getFillPolicy never returns null.
            this.fFillPolicy = (fillPolicy != null) ? fillPolicy : FillPolicy.NO_FILL;
            this.fHeader = header;
            return this;
        }

        /**
         * Sets this constraint to a header constraint, making it always expanded.
         *
         * @return This object, for method chaining
         */
        public SidebarConstraints headerConstraint() {
            // A header has no parent and uses NO_FILL.
            return contentConstraint(null, null);
        }

        /**
         * Gets this constraint's fill policy.
         *
         * @return This constraint's fill policy
         */
        FillPolicy getFillPolicy() {
            return fFillPolicy;
        }

        /**
         * Gets this constraint's parent header.
         *
         * @return This constraint's parent header
         */
        Component getHeader() {
            return fHeader;
        }
    }
}
