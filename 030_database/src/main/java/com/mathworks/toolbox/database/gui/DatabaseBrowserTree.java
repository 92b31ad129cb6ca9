package com.mathworks.toolbox.database.gui;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * Create a tree containing database columns, used to isolate items to select in order to execute SQL queries.
 *
 */
public class DatabaseBrowserTree extends CheckBoxTree {
    /**
     * Mirrors the read-only state; the cell renderer reads it to enable or grey out the nodes.
     */
    private boolean fEnabled = true;

    private ResourceBundle fBundle = XMLMessageSystem.getBundle("database:dbgui");

    /**
     * Construct a tree using the specified model. The model should contain one root node with column names as children nodes.
     *
     * @param treeData the model of the tree containing column data
     */
    public DatabaseBrowserTree(TreeModel treeData) {
        super(treeData, true);

        setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Component component = null;
                // Passing false for selected and hasFocus means nodes never draw a selection
                // highlight or focus border.
                component = super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
                // Leaves (columns) get no icon; the non-leaf root gets the table icon.
                if (leaf) {
                    setIcon(null);
                } else {
                    setIcon(new ImageIcon(DatabaseBrowserTree.class.getResource("/com/mathworks/toolbox/database/resources/view_ts_16.png")));
                }

                // Enable node depending on root node enablement
                if (tree instanceof DatabaseBrowserTree) {
                    // Cell enablement follows fEnabled, not JTree.isEnabled.
                    setEnabled(((DatabaseBrowserTree) tree).getEnabled());
                }

                return component;
            }
        });

        setShowsRootHandles(true);

        // Disable expanding/collapsing tree nodes by clicking.
        setToggleClickCount(0);
        
        setToolTipText(fBundle.getString("ClickToSelect"));
        
        // Remove key bindings to avoid editing tree contents.
        getInputMap().clear();
        // Clearing both maps removes all keyboard navigation and actions on this tree.
        getActionMap().clear();
    }

    /**
     * When read-only, allowTooltip picks the join hint naming this table (the root text);
     * otherwise the "selections not supported" tip is shown.
     */
    public void setReadOnly(boolean readOnly, boolean allowTooltip) {
        super.setReadOnly(readOnly);
        fEnabled = !readOnly;
        if (readOnly) {
            if (allowTooltip) {
                setToolTipText(fBundle.getString("JoinToEnablePrefix") + this.getModel().getRoot().toString() + fBundle.getString("JoinToEnablePostfix"));
            } else {
                setToolTipText(fBundle.getString("SelectionsNotSupported"));
            }
        } else {
            setToolTipText(fBundle.getString("ClickToSelect"));
        }
    }

    private boolean getEnabled() {
        return fEnabled;
    }
}
