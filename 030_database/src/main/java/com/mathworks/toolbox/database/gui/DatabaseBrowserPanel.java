package com.mathworks.toolbox.database.gui;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Implementation of a panel containing database column nodes.
 *
 */
public class DatabaseBrowserPanel extends MJPanel implements CheckBoxTreeListener {

    private MJPanel fTreePanel;
    private Callback fCallback;
    /**
     * An empty list means every table is selectable.
     */
    private List<String> fEnabledTables = new ArrayList<String>();

    // Define custom event data.
    private static class CallbackData {

        private DatabaseBrowserPanel fSource;
        private DefaultCheckBoxNode[] fNodes;
        private SelectionState[] fStates;

        protected CallbackData(DatabaseBrowserPanel source, DefaultCheckBoxNode[] nodes, SelectionState[] states) {
            fSource = source;
            fNodes = nodes;
            fStates = states;
        }

        public DatabaseBrowserPanel getSource() {
            return fSource;
        }

        public DefaultCheckBoxNode[] getNodes() {
            return fNodes;
        }

        public SelectionState[] getStates() {
            return fStates;
        }
    }


    /**
     * Construct this panel using a BorderLayout.
     */
    public DatabaseBrowserPanel() {
        super(new BorderLayout());
        fCallback = new Callback();
        fTreePanel = new MJPanel(new GridBagLayout());
        add(new MJScrollPane(fTreePanel), BorderLayout.CENTER);
    }

    /**
     * Add new database column nodes to this panel. The nodes are arranged vertically on the panel.
     *
     * @param trees the array of nodes to add
     */
    public void addTrees(DatabaseBrowserTree[] trees) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;

        for (DatabaseBrowserTree tree : trees) {
            // Only the last tree gets vertical weight, so it takes up the spare space and the
            // trees above stay packed at the top.
            if (tree.equals(trees[trees.length - 1])) {
                c.weighty = 1.0;
            }
            // The layout stores its own copy of the constraints, so c can be reused for the next
            // tree.
            fTreePanel.add(tree, c);

            /* Collapse the root tables */
            tree.collapsePath(new TreePath(((DefaultMutableTreeNode) tree.getModel().getRoot()).getPath()));

            // Register tooltips with ToolTipManager
            ToolTipManager.sharedInstance().registerComponent(tree);

            // Listen for changes to tree selections
            tree.addCheckBoxListener(this);
        }

        // Newly added trees must get their enabled state from the current table list.
        checkEnabledTables();
        repaint();
        revalidate();
    }

    /**
     * Private method to set the enabled/disabled status of all tree panels which do not correspond
     * to connected tables.
     *
     */
    private void checkEnabledTables() {
        for (Component component : fTreePanel.getComponents()) {
            if (component instanceof DatabaseBrowserTree) {
                // A tree is enabled when the list is empty or when its root text matches a name
                // exactly. A disabled tree gets the join-to-enable tooltip.
                if (!fEnabledTables.isEmpty() && !fEnabledTables.contains(((JTree) component).getModel().getRoot().toString())) {
                    ((DatabaseBrowserTree) component).setReadOnly(true, true);
                } else {
                    ((DatabaseBrowserTree) component).setReadOnly(false, true);
                }
            }
        }
    }

    /**
     * Set which tables are involved in a join and whose columns are selectable.
     *
     * @param values an array of table names
     */
    public void setEnabledTables(String[] values) {
        // null clears the list, which enables every table.
        if (values == null) {
            fEnabledTables.clear();
        } else {
            // The names are copied into a new list, so later changes to the caller's array have no
            // effect here.
            fEnabledTables = new ArrayList<String>(Arrays.asList(values));
        }
        checkEnabledTables();
        repaint();
        revalidate();
    }

    /**
     * Set the selection state of all columns to "NOT_SELECTED"
     *
     * @param tableName the table to find the column nodes of
     */
    public void deselectTables(String tableName) {
        // An unknown table name changes nothing, but the panel still repaints.
        DatabaseBrowserTree tree = findTree(tableName);
        if (tree != null) {
            DefaultCheckBoxNode parentNode = (DefaultCheckBoxNode) tree.getModel().getRoot();
            parentNode.setSelectionState(SelectionState.NOT_SELECTED);
            // Only the root and its direct children are reset; deeper nodes keep their state.
            for (int j = 0; j < parentNode.getChildCount(); j++) {
                ((DefaultCheckBoxNode) parentNode.getChildAt(j)).setSelectionState(SelectionState.NOT_SELECTED);
            }
        }
        repaint();
        revalidate();
    }

    /**
     * Set the selection state of all columns to "NOT_SELECTED"
     *
     */
    public void clearSelections() {
        for (Component component : fTreePanel.getComponents()) {
            if (component instanceof DatabaseBrowserTree) {
                DefaultCheckBoxNode parentNode = (DefaultCheckBoxNode) ((JTree) component).getModel().getRoot();
                parentNode.setSelectionState(SelectionState.NOT_SELECTED);
                for (int j = 0; j < parentNode.getChildCount(); j++) {
                    ((DefaultCheckBoxNode) parentNode.getChildAt(j)).setSelectionState(SelectionState.NOT_SELECTED);
                }
            }
        }
        repaint();
        revalidate();
    }

    /**
     * Find the database column node associated with the given table name
     *
     * @param value the table name of the tree to search for
     * @return the tree node if found, or <code>null</code> if not found
     */
    private DatabaseBrowserTree findTree(String value) {
        // Returns the first tree whose root text equals the value, or null if there is none.
        DatabaseBrowserTree foundTree = null;
        for (Component component : fTreePanel.getComponents()) {
            if (component instanceof DatabaseBrowserTree) {
                if (((JTree) component).getModel().getRoot().toString().equals(value)) {
                    foundTree = (DatabaseBrowserTree) component;
                    break;
                }
            }
        }
        return foundTree;
    }

    /**
     * If true, table columns will be enabled according to the enabled tables, otherwise the
     * columns will appear disabled.
     *
     * @param isSelected if false clicking will be disabled, otherwise clicking will be enabled
     */
    public void enablePanel(boolean isSelected) {
        // true restores the per-table states. false makes every tree read-only with the
        // "selections not supported" tooltip.
        if (isSelected) {
            checkEnabledTables();
        } else {
            for (Component component : fTreePanel.getComponents()) {
                if (component instanceof DatabaseBrowserTree) {
                    ((DatabaseBrowserTree) component).setReadOnly(true, false);
                }
            }
        }
    }

    /**
     * Remove all nodes from this panel.
     */
    public void removeAllTrees() {
        fTreePanel.removeAll();
        repaint();
        revalidate();
    }

    /**
     * Implementation of the CheckBoxTreeListener#itemsChanged to aid in acting upon checkbox selections.
     *
     * @param changeSet the set of nodes whose selections have just changed
     */
    public void itemsChanged(Set changeSet) {
        // The arrays are filled in the order toArray returns, so the index links each node to its
        // state. Every element must be a DefaultCheckBoxNode or the cast fails.
        Selectable[] allChanges = (Selectable[]) changeSet.toArray(new Selectable[changeSet.size()]);
        DefaultCheckBoxNode[] nodes = new DefaultCheckBoxNode[changeSet.size()];
        SelectionState[] states = new SelectionState[changeSet.size()];
        for (int i = 0; i < allChanges.length; i++) {
            DefaultCheckBoxNode cbn = (DefaultCheckBoxNode) (Object) allChanges[i];
            nodes[i] = cbn;
            states[i] = cbn.getSelectionState();
        }
        // Listeners receive a single CallbackData inside a one-element array, with the states read
        // at this moment.
        fCallback.postCallback(new Object[]{new CallbackData(this, nodes, states)});
    }

    /**
     * Get the notification mechanism linked to the tree panels' selections.
     *
     * @return the notification mechanism
     */
    public Callback getCallback() {
        return fCallback;
    }
}
