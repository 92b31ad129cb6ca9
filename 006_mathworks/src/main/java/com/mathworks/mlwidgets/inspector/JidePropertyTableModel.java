package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.services.ObjectRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Connector from the Java side to the MATLAB side of the tree. Interacts with
 * the model representation of the underlying MATLAB objects.
 * 

 * This class tries to wrap the JIDE PropertyTableModel API.
 * 
 */
final class JidePropertyTableModel extends PropertyTableModel {

    /**
     * Shared by every instance and kept across targets, so the grouping or alphabetical choice
     * carries over to the next inspected object. Order 0 means grouping and order 1 means
     * alphabetical.
     */
    private static boolean sDoGroupingOnInit = false;
    /**
     * When the previous target was empty, the order style is not saved. That target's order may
     * have been forced to alphabetical and would overwrite the remembered choice.
     */
    private static volatile boolean sPrevTargetIsEmpty = true;

    /**
     * Underlying model for the tree structure.
     */
    private PropertyTreeTableModel fTreeTableModel;

    /**
     * Flat list of MATLAB properties that are bound on the Java side. Maintains
     * the correspondence between the underlying model nodes and their Java
     * representation.
     */
    private List fPropertyList;

    /**
     * Create the PropertyTableModel
     */
    JidePropertyTableModel(ObjectRegistry reg) {
        super();
        fTreeTableModel = new PropertyTreeTableModel(reg);
        fPropertyList = createNewList();
        setOriginalRows(fPropertyList);
        setCategoryOrder(1);
        setMiscCategoryName("Miscellaneous");
        sPrevTargetIsEmpty = true;
    }

    PropertyTreeTableModel getUnderlyingModel() {
        return fTreeTableModel;
    }

    public List buildRows(List list) {
        // The list is a synchronized list, so iterating it needs its own lock. Holding that lock
        // keeps row building from interleaving with getPropertyFromName_AnyThread.
        synchronized (list) {
            return super.buildRows(list);
        }
    }

    public void expandRow(ExpandableRow expandableRow, boolean expand) {
        if (expandableRow instanceof JidePropertyItem) {
            JidePropertyItem item = (JidePropertyItem) expandableRow;
            // Rows whose children are already loaded expand at once. Otherwise the worker loads
            // the children on the MATLAB thread first and expands the row afterwards on the event
            // thread.
            if (item.hasQueriedChildren()) {
                expandRowWithCheck_EventThread(expandableRow, expand);
            } else {
                new ExpandTreeWorker(item, expandableRow, expand).start();
            }
        } else {
            super.expandRow(expandableRow, expand);
        }
    }

    /**
     * Cleanup.
     */
    void cleanup_EventThread() {
        saveCurrentOrderStyle_EventThread();
    }

    /**
     * On target change, apply a saved order style (grouping or alphabetical).
     * If grouping was saved and the target has a property group, sort by
     * grouping. Else, use alphabetical order.
     */
    private void applySavedOrderStyle_EventThread() {
        if (sDoGroupingOnInit && fTreeTableModel.targetHasPropertyGroups()) {
            setOrder(0);
        } else {
            setOrder(1);
        }
    }

    /**
     * Persist the order style setting. When an object is inspected, remember
     * whether user is in grouping or alphabetical mode.
     */
    private void saveCurrentOrderStyle_EventThread() {
        // Any order other than 0 is remembered as alphabetical.
        if (getOrder() == 0) {
            sDoGroupingOnInit = true;
        } else {
            sDoGroupingOnInit = false;
        }
    }

    /**
     * Refresh the contents of the tree.
     */
    void refreshValues_MatlabThread() {
        fTreeTableModel.refreshValues_MatlabThread();
    }

    /**
     * Expand the row with checks.
     */
    private void expandRowWithCheck_EventThread(ExpandableRow row,
            boolean expand) {
        // Do not expand the row if it is invalid
        if (getRowIndex(row) != -1) {
            // The row list can change between the index check and the expansion. An out-of-range
            // index leaves the row collapsed.
            try {
                super.expandRow(row, expand);
            } catch (IndexOutOfBoundsException ex) {
                // ignore the possible index error
            }
        }
    }

    /**
     * Whether the target has at least one property group.
     *
     * @return true if there is at least one property group.
     */
    boolean targetHasPropertyGroups() {
        if (fTreeTableModel != null) {
            return fTreeTableModel.targetHasPropertyGroups();
        } else {
            return false;
        }
    }

    /**
     * Add model update listeners that listens for changes in the model to
     * update the view.
     * 
     */
    void addInspectorUpdateListener(TreeTableModelUpdateListener listener) {
        if (fTreeTableModel != null) {
            fTreeTableModel.addInspectorUpdateListener(listener);
        }
    }

    /**
     * Create the underlying model for properties and property categories of the
     * object
     * 
     */
    void setObjects_MatlabThread(JTable tableView, Object[] objs) {
        if (fTreeTableModel != null) {
            final boolean prevTargetIsEmpty = sPrevTargetIsEmpty;
            // Save the order style before switching the inspector object. The
            // order should be grouping or alphabetical.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Skipped after an empty target so that a forced alphabetical order does not
                    // replace a saved grouping choice.
                    if (!prevTargetIsEmpty) {
                        saveCurrentOrderStyle_EventThread();
                    }
                }
            });

            // Set the objects.
            fTreeTableModel.setObjects_MatlabThread(tableView, objs);

            // Get property list for new object
            final List newlist = loadPropertyList_MatlabThread();
            // This is queued after the save runnable, so the old table's order is saved before
            // applySavedOrderStyle_EventThread changes it for the new rows.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The list is built on the MATLAB thread but only installed on the event
                    // thread. It is replaced as a whole and never changed in place.
                    fPropertyList = newlist;
                    setOriginalRows(fPropertyList);
                    refresh();
                    // Applied after refresh so the saved order acts on the new rows.
                    applySavedOrderStyle_EventThread();
                    fTreeTableModel.fireTreeTableUpdateEvent();
                }
            });
            // A null array and a zero-length array both count as an empty target.
            if (objs == null || objs.length < 1) {
                sPrevTargetIsEmpty = true;
            } else {
                sPrevTargetIsEmpty = false;
            }
        }
    }

    /**
     * Get the Property with the given name. Note that in a multi-select this
     * will get the first property found with the given name.
     */
    Property getPropertyFromName_AnyThread(String name) {
        // Returns null when the list is null or no top-level item matches. Only top-level items
        // are searched, and the first match wins.
        Property ret = null;
        if (fPropertyList != null) {
            synchronized (fPropertyList) {
                final Iterator iter = fPropertyList.iterator();
                while (iter.hasNext()) {
                    final Object o = iter.next();
                    if (o instanceof Property) {
                        final Property typedValue = (Property) o;
                        if (typedValue.getName().equals(name)) {
                            ret = typedValue;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Load property list from top level categories and properties
     * 
     * @return a synchronized list of the top level property items
     */
    private List loadPropertyList_MatlabThread() {
        List list = createNewList();
        if (fTreeTableModel != null) {
            Object root = fTreeTableModel.getRoot();
            // A root of another type, or a null children array, gives an empty list. Children that
            // are not PropertyItemNode are skipped.
            if (root instanceof PropertyRootNode) {
                PropertyRootNode inspectorRoot = (PropertyRootNode) root;
                IPropertyTreeTableNode[] nodes = inspectorRoot.getChildren();
                for (int i = 0; nodes != null && i < nodes.length; i++) {
                    if (nodes[i] instanceof PropertyItemNode) {
                        PropertyItemNode propertyNode = (PropertyItemNode) nodes[i];
                        JidePropertyItem tmpItem = new JidePropertyItem(
                                propertyNode, this);
                        list.add(tmpItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Expand a node in a tree on MATLAB thread.
     * 
     */
    private class ExpandTreeWorker extends MatlabWorker {

        JidePropertyItem fItem;
        ExpandableRow fRow;
        boolean fExpanded;

        ExpandTreeWorker(JidePropertyItem item, ExpandableRow row,
                boolean expand) {
            fItem = item;
            fRow = row;
            fExpanded = expand;
        }

        public Object runOnMatlabThread() throws Exception {
            Object retVal = null;
            try {
                // Load the children before the row gets expanded on the
                // event thread.
                if (fItem != null) {
                    fItem.loadChildren_MatlabThread();
                }
            } catch (Exception ex) {
                throw ex;
            }
            return retVal;
        }

        public void runOnAWTEventDispatchThread(Object arg0) {
            // The row may no longer be in the table after a target change. The index check covers
            // that case.
            expandRowWithCheck_EventThread(fRow, fExpanded);
        }
    }

    private List createNewList() {
        // Synchronized because the MATLAB thread builds lists that the event thread reads.
        // Iteration still needs an explicit lock on the list.
        return Collections.synchronizedList(new ArrayList());
    }
}
