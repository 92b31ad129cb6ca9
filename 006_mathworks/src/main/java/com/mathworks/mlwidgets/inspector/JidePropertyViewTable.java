package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.Row;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Connector from the Java side to the MATLAB side of the tree. Interacts with
 * the model representation of the underlying MATLAB objects.
 * 

 * This class tries to wrap the JIDE PropertyTable API.
 * 
 */
class JidePropertyViewTable extends PropertyTable implements AutopilotTableAccessor {

    /**
     * Underlying model for the tree structure.
     */
    private JidePropertyTableModel fTreeTableModel;

    /**
     * Keyed by name and static, so expansion states are shared across tables and carried to any
     * later target with a same-named group. Entries are never removed.
     */
    private static HashMap<String, Boolean> sExpandedGroups = new HashMap<String, Boolean>();
    /**
     * Kept apart from the group map so a category and a property with the same name do not
     * overwrite each other's state.
     */
    private static HashMap<String, Boolean> sExpandedProperties = new HashMap<String, Boolean>();

    /**
     * Create the PropertyViewTable
     */
    public JidePropertyViewTable(JidePropertyTableModel model) {
        super(model);
        fTreeTableModel = model;
        setName("InspectorTable"); //$NON-NLS-1$
        setUseTableRendererForCategoryRow(true);
        setDefaultRenderer(Object.class, new JideCategoryRenderer());
    }

    /**
     * Expands only the first level, so nested property rows stay collapsed.
     */
    public void expandAll() {
        super.expandFirstLevel();
    }

    public void setSelectedRow(Row row) {
        // Never select a null row.
        if (row != null) {
            super.setSelectedRow(row);
        }
    }

    public Component prepareRenderer(TableCellRenderer editor, int row,
            int column) {
        try {
            return super.prepareRenderer(editor, row, column);
        } catch (NullPointerException e) {
            return null;
        }
    }

    public void releaseRendererComponent(TableCellRenderer editor, int row,
            int column, Component component) {
        try {
            super.releaseRendererComponent(editor, row, column, component);
        } catch (NullPointerException e) {
        }
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        try {
            return super.getCellRenderer(row, column);
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * Refresh the contents of the tree.
     */
    void refreshValues_MatlabThread() {
        fTreeTableModel.refreshValues_MatlabThread();
    }

    /**
     * Cleanup.
     */
    void cleanup_EventThread() {
        if (fTreeTableModel != null) {
            fTreeTableModel.cleanup_EventThread();
            // The order style is saved first, then the expansion state of the current rows.
            serializeExpandedGroupNodes_EventThread();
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
     * @return Jide Table Model backing this up
     */
    JidePropertyTableModel getJideTableModel() {
        return fTreeTableModel;
    }

    /**
     * Select the specified property. If the property is in a category, the
     * category will also be expanded. The selection appears in whatever order
     * view is selected (categorized or alphabetical) and gets selected using
     * invokeLater
     */
    void selectProperty_AnyThread(final String propertyName) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Property p = fTreeTableModel
                        .getPropertyFromName_AnyThread(propertyName);
                if (p != null) {
                    if (p.getName().equals(propertyName)) {
                        selectProperty_EventThread(p);
                    }
                }
            }
        });
    }

    /**
     * Sets the selected property row. If the property lives under a parent
     * category, that will also get expanded.
     * 
     * @param p
     *            the property to select
     */
    private void selectProperty_EventThread(Property p) {
        // The parent is expanded before selection so a property inside a collapsed category is
        // visible to select.
        final Expandable parent = p.getParent();
        if (parent != null) {
            parent.setExpanded(true);
        }
        setSelectedProperty(p);
    }

    /**
     * Utility method to set the object to be inspected.
     * 
     * @param objs
     *            Native peer or Java object instances.
     * @param againstUnreg
     *            not used here.
     * 
     */
    void setObjects_MatlabThread(Object[] objs, boolean againstUnreg) {
        // Only checked when assertions are enabled.
        assert NativeMatlab.nativeIsMatlabThread();

        setModelTargetAndStorePropertyGroups_AnyThread(objs);
    }

    /**
     * Set the model target for the tree table mode. Store and restore the
     * property group expansion states.
     */
    private void setModelTargetAndStorePropertyGroups_AnyThread(
            final Object[] objs) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An edit in progress is ended against the current rows before those rows are
                // replaced for the new target.
                if (getCellEditor() != null) {
                    getCellEditor().stopCellEditing();
                }
                // Expansion states are captured here, before the worker starts, while the rows
                // still belong to the old target.
                serializeExpandedGroupNodes_EventThread();

                // The worker sets the target on the MATLAB thread, then restores the saved
                // expansion states on the event thread.
                new SetObjectWorker(JidePropertyViewTable.this, objs).start();
            }
        });
    }

    /**
     * Set the inspector object and refresh the tree model.
     */
    private void setModelTarget_MatlabThread(final JidePropertyViewTable table,
            Object[] objs) {
        // Set target object
        fTreeTableModel.setObjects_MatlabThread(table, objs);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.resizeAndRepaint();
            }
        });
    }

    /*
     * Worker that sets the inspected objects on the MATLAB thread.
     */
    private class SetObjectWorker extends MatlabWorker {

        private Object[] fObjects;
        private JidePropertyViewTable fTable;

        SetObjectWorker(JidePropertyViewTable table, Object[] objects) {
            fObjects = objects;
            fTable = table;
        }

        public Object runOnMatlabThread() throws Exception {
            setModelTarget_MatlabThread(fTable, fObjects);
            return null;
        }

        public void runOnAWTEventDispatchThread(Object arg0) {
            // Restore user-expanded property groups
            restoreExpandedGroupNodes_EventThread();
        }
    }

    /**
     * Save the expanded states of property group and properties.
     */
    private void serializeExpandedGroupNodes_EventThread() {
        assert SwingUtilities.isEventDispatchThread();

        // Index i is used for both getRows and getPropertyAt, so the two must describe the same
        // row order.
        List list = fTreeTableModel.getRows();
        for (int i = 0; i < list.size(); i++) {
            Property prop = fTreeTableModel.getPropertyAt(i);
            // Collapsed states are stored too, replacing any earlier expanded entry for the same
            // name.
            Boolean expandState = (prop.isExpanded()) ? Boolean.TRUE
                    : Boolean.FALSE;
            if (fTreeTableModel.isCategoryRow(i)) {
                sExpandedGroups.put(prop.getName(), expandState);
            } else {
                sExpandedProperties.put(prop.getName(), expandState);
            }
        }
    }

    /**
     * Restore the expanded states of property group and properties.
     */
    private void restoreExpandedGroupNodes_EventThread() {
        assert SwingUtilities.isEventDispatchThread();

        List list = fTreeTableModel.getRows();
        for (int i = 0; i < list.size(); i++) {
            Property prop = fTreeTableModel.getPropertyAt(i);
            if (fTreeTableModel.isCategoryRow(i)) {
                helperExpandRow(prop, sExpandedGroups);
            } else {
                helperExpandRow(prop, sExpandedProperties);
            }
        }
    }

    /**
     * A helper method to expand row.
     */
    private void helperExpandRow(Property prop, HashMap<String, Boolean> map) {
        // Names with no entry and names stored as false are left as they are. A row is only ever
        // expanded here, never collapsed.
        Boolean expandState = map.get(prop.getName());
        if (expandState != null) {
            if (expandState) {
                // Expansion goes through the model, so rows whose children are not yet loaded are
                // loaded on the MATLAB thread first.
                fTreeTableModel.expandRow(prop, true);
            }
        }
    }

    /**
     * @return an accessor object for access of properties and property values
     *         of the underlying tree table
     */
    public AutopilotInspectorTable getAutopilotAccessor() {
        // A new accessor is made on each call. It reads the model live rather than a snapshot.
        return new AutopilotTable();
    }

    /**
     * Autopilot access to the property values of the table rows.
     */
    private class AutopilotTable implements AutopilotInspectorTable {
        /**
         * Returns null for rows that are not JidePropertyItem, such as category rows.
         */
        public AutopilotPropertyValue getValue(int row) {
            final Property property = fTreeTableModel
                    .getPropertyAt(row);
            if (property instanceof JidePropertyItem) {
                JidePropertyItem item = (JidePropertyItem) property;
                return item.getAutopilotAccesssor();
            }
            return null;
        }
    }
}
