package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * A {@link TreeCellRenderer} that adds a check box to nodes of type {@link Selectable};
 * for all others it delegates to the underlying {@link TreeCellRenderer}.
 */
class CheckBoxTreeCellRenderer implements TreeCellRenderer {
    /**
     * The box's own selected flag is boolean, so SELECTED and MIXED both check it. This client
     * property holds the full three-way state.
     */
    static final String SELECTION_STATE_PROPERTY = "selectionState";
    private final JCheckBox fCheckBox;
    private final TreeCellRenderer fRenderer;
    /**
     * One panel and one check box are reused for every Selectable cell, so each call must reset
     * all of their state.
     */
    private final JPanel fPanel;
    private boolean fEnabled;
    private boolean fProgrammaticSelection;

    public CheckBoxTreeCellRenderer() {
        this(new DefaultTreeCellRenderer());
    }

    public CheckBoxTreeCellRenderer(final TreeCellRenderer renderer) {
        // Every cell delegates to this renderer, so null is rejected at once.
        if (renderer == null) {
            throw new IllegalArgumentException ("'renderer' cannot be null");
        }

        fRenderer = renderer;
        fCheckBox = createCheckBox();
        fEnabled = true;
        fPanel = new JPanel(new BorderLayout());
        fPanel.add(fCheckBox, BorderLayout.WEST);
        // Non-opaque so the tree background shows around the check box.
        fPanel.setOpaque(false);
    }

    /**
     * Shows or hides the default icons. It only has an impact when the
     * delegate is a {@link DefaultTreeCellRenderer}.
     * @param flag Whether to show the default icons.
     */
    public void setShowDefaultIcons(boolean flag) {
        if (fRenderer instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)fRenderer;
            // A null icon hides it; true restores the look-and-feel defaults.
            renderer.setOpenIcon(flag ? renderer.getDefaultOpenIcon() : null);
            renderer.setClosedIcon(flag ? renderer.getDefaultClosedIcon() : null);
            renderer.setLeafIcon(flag ? renderer.getDefaultLeafIcon() : null);
            // Icon changes alter the cell size, so layout is redone.
            fPanel.revalidate();
        }
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    public boolean isSelected() {
        return fCheckBox.isSelected();
    }

    public boolean isProgrammaticSelection() {
        return fProgrammaticSelection;
    }

    public void addItemListener(ItemListener l) {
        fCheckBox.addItemListener(l);
    }

    public Component getTreeCellRendererComponent(
        final JTree tree,
        final Object value,
        final boolean isSelected,
        final boolean isExpanded,
        final boolean isLeaf,
        final int row,
        final boolean hasFocus
    ) {
        if (value instanceof Selectable) {
            final Selectable node = (Selectable)value;
            update(tree, node);
            final Component c = fRenderer.getTreeCellRendererComponent(
                tree,
                value,
                isSelected,
                isExpanded,
                isLeaf,
                row,
                hasFocus
            );
            // The delegate's component fills the row to the right of the check box.
            fPanel.add(c, BorderLayout.CENTER);

            // Only the check box is disabled, not the delegate component.
            if (fRenderer instanceof Component) {
                final Component renderer = (Component) fRenderer;
                // Overrides the enabled state set in update. The box is also disabled when the
                // delegate component is.
                fCheckBox.setEnabled(fEnabled && renderer.isEnabled());
            }
            return fPanel;
        }  else {
            // Nodes that are not Selectable get the delegate's component unchanged, with no check
            // box.
            return fRenderer.getTreeCellRendererComponent(
                tree,
                value,
                isSelected,
                isExpanded,
                isLeaf,
                row,
                hasFocus
            );
        }
    }

    /**
     * Stores the selection state of the item as a client property on the
     * check box.
     * @param state The new state for the item.
     */
    public void updateClientProperty(SelectionState state) {
        fCheckBox.putClientProperty(SELECTION_STATE_PROPERTY, state);
    }

    protected TreeCellRenderer getDelegate() {
        return fRenderer;
    }

    // ====================
    // = Helper methods...=
    // ====================

    /**
     * Updates the state of the cell renderer.
     * @param tree The tree to get the state from
     * @param node The node to base the state off.
     */
    private void update(JTree tree, Selectable node) {
        updateClientProperty(node.getSelectionState());

        // setSelected fires item events synchronously. This flag lets listeners such as the cell
        // editor tell those events apart from user clicks.
        fProgrammaticSelection = true;

        fCheckBox.setSelected(
            node.getSelectionState() == SelectionState.SELECTED
            ||
            node.getSelectionState() == SelectionState.MIXED
        );

        fProgrammaticSelection = false;

		// Disabled when the tree is disabled or set read-only.
		fCheckBox.setEnabled(tree.isEnabled() && fEnabled);
		fCheckBox.setForeground(tree.getForeground());
        fCheckBox.setBackground(tree.getBackground());
        fCheckBox.setFont(tree.getFont());

        if (fRenderer instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)fRenderer;
            renderer.setForeground(tree.getForeground());
            // Unselected labels take the tree's background rather than the renderer's default.
            renderer.setBackgroundNonSelectionColor(tree.getBackground());
            renderer.setFont(tree.getFont());
        }
    }

    /**
     * A convenience method which creates a {@link MJCheckBox} properly
     * configured to be used with {@link TriStateButtonUI}.
     * @return A {@link MJCheckBox}
     */
	private static MJCheckBox createCheckBox() {
		final MJCheckBox cb = new MJCheckBox();
		cb.setUI( new TriStateButtonUI(cb.getUI()) );
        // Clicking the box does not ask for focus.
        cb.setRequestFocusEnabled(false);
        return cb;
	}
}
