/*
 * Draws a tree row for a Selectable node as a panel with a check box on the left and the delegate
 * renderer's label in the centre. Any other node is passed straight to the delegate. The same
 * check box and panel serve every row, so each call first resets the box from that node's state.
 * The state is also stored as a client property on the box, which TriStateButtonUI reads to paint
 * the mixed look. While the box is being set from the model, a flag lets item listeners tell that
 * change apart from a click.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class CheckBoxTreeCellRenderer implements TreeCellRenderer {
    /**
     * Client property key that TriStateButtonUI.paint also reads; its value is the node's
     * SelectionState.
     */
    static final String SELECTION_STATE_PROPERTY = "selectionState";
    /**
     * These colours are read once, when the class loads, so a later look-and-feel change does not
     * reach them.
     */
    private static final Color TEXT_FOREGROUND_COLOR = UIManager.getColor("Tree.textForeground");
    private static final Color TEXT_BACKGROUND_COLOR = UIManager.getColor("Tree.textBackground");

    private final JCheckBox fCheckBox;
    private final TreeCellRenderer fRenderer;
    private final JPanel fPanel;
    /**
     * Set through setEnabled. The box is enabled only when both this flag and the tree are
     * enabled.
     */
    private boolean fEnabled;
    /**
     * True only while update() sets the box from the model, so an item listener can ignore that
     * change.
     */
    private boolean fProgrammaticSelection;

    public CheckBoxTreeCellRenderer() {
        this(new DefaultTreeCellRenderer());
    }

    public CheckBoxTreeCellRenderer(TreeCellRenderer renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException("'renderer' cannot be null");
        }

        fRenderer = renderer;

        fCheckBox = createCheckBox();
        fEnabled = true;

        fPanel = new JPanel(new BorderLayout());
        fPanel.add(fCheckBox, BorderLayout.WEST);
        fPanel.setOpaque(false);
    }

    public void setShowDefaultIcons(boolean showDefaultIcons) {
        // Only a DefaultTreeCellRenderer delegate can have its icons switched; any other delegate
        // is left unchanged.
        if (fRenderer instanceof DefaultTreeCellRenderer) {
            final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) fRenderer;
            renderer.setOpenIcon((showDefaultIcons) ? renderer.getDefaultOpenIcon() : null);
            renderer.setClosedIcon((showDefaultIcons) ? renderer.getDefaultClosedIcon() : null);
            renderer.setLeafIcon((showDefaultIcons) ? renderer.getDefaultLeafIcon() : null);
            fPanel.revalidate();
        }
    }

    public void setEnabled(boolean enabled) {
        this.fEnabled = enabled;
    }

    public boolean isSelected() {
        return fCheckBox.isSelected();
    }

    public boolean isProgrammaticSelection() {
        return fProgrammaticSelection;
    }

    public void addItemListener(ItemListener itemListener) {
        fCheckBox.addItemListener(itemListener);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        final Component result;
        if (value instanceof Selectable) {
            update(tree, (Selectable) value);
            result = fPanel;
            // A Selectable row is highlighted only when it is selected.
            // Its label is placed in the panel after update() has set the box.
            final Component component = fRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // BorderLayout lays out only the latest component added under CENTER, so each row
            // shows its own label.
            fPanel.add(component, BorderLayout.CENTER);
        } else {
            //not a check box node.  just pass the renderer's settings verbatim.
            result = fRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }

        return result;
    }

    public void updateClientProperty(SelectionState state) {
        fCheckBox.putClientProperty(SELECTION_STATE_PROPERTY, state);
    }

    protected TreeCellRenderer getDelegate() {
        return fRenderer;
    }

    private void update(JTree tree, Selectable value) {
        //notify the tristate button of the current state
        updateClientProperty(value.getSelectionState());

        //flag this change so listeners can tell it is not user input
        fProgrammaticSelection = true;
        // The box itself has just two states. The partial look for MIXED comes from the client
        // property set above.
        fCheckBox.setSelected(value.getSelectionState() == SelectionState.SELECTED || value.getSelectionState() == SelectionState.MIXED);
        fProgrammaticSelection = false;

        // Example: with the tree enabled but setEnabled(false) called, the box is drawn disabled.
        fCheckBox.setEnabled(tree.isEnabled() && fEnabled);
    }

    private static MJCheckBox createCheckBox() {
        final MJCheckBox checkBox = new MJCheckBox();
        checkBox.setOpaque(false);
        checkBox.setFont(UIManager.getFont("Tree.font"));
        checkBox.setUI(new TriStateButtonUI(checkBox.getUI()));
        // Space toggles the box, which fires the item listeners that end an edit in the tree's
        // editor.
        checkBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheckBox");
        checkBox.getActionMap().put("toggleCheckBox", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });

        //clicking the check box does not move the focus to it
        checkBox.setRequestFocusEnabled(false);
        // Uses the tree's text colours, so the box matches the label beside it.
        checkBox.setForeground(TEXT_FOREGROUND_COLOR);
        checkBox.setBackground(TEXT_BACKGROUND_COLOR);
        return checkBox;
    }
}
