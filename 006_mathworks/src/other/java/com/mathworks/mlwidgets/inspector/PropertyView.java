/*
 * Hosts a property inspector panel that shows the properties of the objects selected in an
 * ObjectRegistry, using either a JIDE property table or a classic tree table, chosen by a static
 * switch read at construction. Registry selection events, and setObject in JIDE mode, go through
 * setObject_AnyThread to setObject_MatlabThread. That method compares the incoming objects with
 * the current ones and picks one of three outcomes: refresh values only, rebuild while keeping
 * layout, or rebuild from scratch. Objects are read on the MATLAB thread and Swing changes are
 * made on the event thread, with whenMatlabReady and invokeLater handing work between them.
 * Inspector update listeners are told on the event thread about the current objects.
 */
package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.PropertyPane;
import com.jidesoft.swing.JideButton;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

/**
 * Create a property view for use in other GUIs. This view uses either a JidePropertyViewTable or a PropertyViewTreeTable to show property
 * values. The view listens to the ObjectRegistry for object selection changes through a private inner class, RegistryHandler; objects can
 * also be set directly by the GUI which embeds this view.
 */

public class PropertyView extends MJPanel {

    /**
	 * This enum shows the types of toolbars which can be shown with the Property Viewer
	 * 
	 */
    public enum ToolBarStyle {
        /**
		 * Creates a property viewer with no toolbar
		 */
        NOTOOLBAR,
        /**
		 * Creates a property viewer with a group/list toolbar.
		 */
        GROUPTOOLBAR
    };

    /**
     * Current objects, written only by setCurrentObject and null until the first set. Each
     * incoming array is compared against this value to choose how the view is updated.
     */
    private Object[] fObjects;

    private ObjectRegistry fRegistry;

    private RegistryHandler fRegistryHandler;

    /**
     * Non-null only in classic mode. The three JIDE fields below are non-null only in JIDE mode.
     */
    private PropertyViewTreeTable fTreeTable;

    private MJScrollPane fScrollPane;

    private PropertyTarget fTarget;

    /**
     * These buttons exist only for a JIDE view built with GROUPTOOLBAR and are null otherwise.
     */
    private JideButton fGroupButton;
    private JideButton fListButton;
    private JideButton fCollapseButton;
    private JideButton fExpandButton;

    private JidePropertyViewTable fJideTable;
    private JidePropertyTableModel fJideTableModel;
    private PropertyPane fJidePane;

    private EventListenerList fListenerList = new EventListenerList();

    /**
     * Static, so the array editor is registered once for all views rather than once per view.
     */
    private static boolean sUDDEditorsRegistered = false;

    private static boolean sIsFeatureGroupingEnabled = false;

    // --------------------------------------------------------------------

    public static final int NO_ITEM = -1;
    
    boolean fShowReadOnly = false;

    static boolean DEBUG = false;

    // -------------------------------------------------------------------
    private static boolean sIsAutoUpdate = false;

    /**
     * Besides the constructor, which uses this to decide which widget to build, the update methods
     * read it again on every call to pick the matching path.
     */
    private static boolean sUseJIDE = true;

    public PropertyView() {
        this(ObjectRegistry.getRegistry());
    }

    public PropertyView(ObjectRegistry registry) {
        this(registry, ToolBarStyle.NOTOOLBAR);
    }

    /**
     * The widget is built before setRegistry attaches the handler, so registry events never reach
     * a view whose components do not exist yet.
     */
    public PropertyView(ObjectRegistry registry, ToolBarStyle useToolbar) {
        fRegistryHandler = new RegistryHandler();
        setLayout(new BorderLayout());

        if (sUseJIDE) {
            initBeanEditors();

            MJUtilities.initJIDE();

            fJideTableModel = new JidePropertyTableModel(registry);
            fJideTable = new JidePropertyViewTable(fJideTableModel);
            fJideTable.setRowHeight(InspectorUIResources.getCellHeight());
            if (useToolbar == ToolBarStyle.NOTOOLBAR) {
                fJidePane = new PropertyPane(fJideTable);
                fJidePane.setShowToolBar(false);
                fJidePane.setShowDescription(false);
                add(fJidePane);
            } else if (useToolbar == ToolBarStyle.GROUPTOOLBAR) {
                fJidePane = new PropertyPane(fJideTable, 1);
                fJidePane.setShowToolBar(true);
                fJidePane.setShowDescription(false);
                add(fJidePane);

                // A separator and then the Collapse and Expand buttons are appended after the
                // pane's own buttons. Both start disabled until a grouped order is active.
                JComponent toolbar = fJidePane.getToolBar();
                toolbar.add(new JToolBar.Separator());

                Action act = fJidePane.getAction("COLLAPSE");
                fCollapseButton = new JideButton(act);
                fCollapseButton.setToolTipText(COLLAPSE);
                fCollapseButton.setEnabled(false);
                fCollapseButton.setName("Collapse");
                toolbar.add(fCollapseButton);

                act = fJidePane.getAction("EXPAND");
                fExpandButton = new JideButton(act);
                fExpandButton.setToolTipText(EXPAND);
                fExpandButton.setEnabled(false);
                fExpandButton.setName("Expand");
                toolbar.add(fExpandButton);

                // After every table update, the toolbar is re-evaluated for the new target and its
                // current order.
                fJideTable.addInspectorUpdateListener(new TreeTableModelUpdateListener() {
                    public void treeTableUpdated() {
                        updateToolbarForTarget();
                        updateToolbarButtons();
                    }
                });

                // initToolbar must run after the pane exists and before updateToolbarForTarget,
                // because the latter uses the group and list buttons that initToolbar captures.
                initToolbar();
                updateToolbarForTarget();
            }
        } else {
            PropertyTreeTableModel treeTableModel = new PropertyTreeTableModel(registry);
            fTreeTable = new PropertyViewTreeTable(this, treeTableModel, registry);
            fScrollPane = new MJScrollPane(fTreeTable);
            add(fScrollPane);
        }
        // The registry is attached last, after either widget has been built.
        setRegistry(registry);
    }

    // ---------------------------------------------------------------

    static public void setAutoUpdate(boolean flag) {
        sIsAutoUpdate = flag;
    }

    static public boolean isAutoUpdate() {
        return sIsAutoUpdate;
    }

    // -----------------------------------------------------------------

    static public void setPropertyGrouping(boolean flag) {
        sIsFeatureGroupingEnabled = flag;
    }

    static public boolean isPropertyGrouping() {
        return sIsFeatureGroupingEnabled;
    }

    // ----------------------------------------------------------------
    // sUseJIDE selects between the JIDE property table and the
    // classic tree table.

    static public void setNewTreeTable(boolean flag) {
        sUseJIDE = flag;
    }

    static public boolean isJide() {
        return sUseJIDE;
    }

    // ----------------------------------------------------------------

    private class ButtonListener implements ActionListener {
        /**
         * Only the Group and List buttons carry this listener. Group enables Expand and Collapse,
         * and the List button disables them.
         */
        public void actionPerformed(ActionEvent e) {
            if (fGroupButton == e.getSource()) {
                enableGroupButtons(true);
            } else {
                enableGroupButtons(false);
            }
        }
    }

    /**
     * Add our property editors, including the editor for arrays of UDDObject.
     */
    private void initBeanEditors() {
        EditorManager.init();
        if (!sUDDEditorsRegistered) {
            // Array.newInstance(UDDObject.class, 0).getClass() gives the UDDObject[] class, so the
            // editor is registered for arrays of UDDObject.
            java.beans.PropertyEditorManager.registerEditor(Array.newInstance(UDDObject.class, 0).getClass(),
                                                            UDDArrayEditor.class);
            sUDDEditorsRegistered = true;
        }
    }

    private void initToolbar() {
        // Buttons are picked by position: a JideButton at index 0 becomes Group and one at index 1
        // becomes List. Components at later indices, including the separator and the Collapse and
        // Expand buttons added earlier, are ignored.
        Component[] lb = fJidePane.getToolBar().getComponents();
        int i;
        for (i = 0; lb != null && i < lb.length; i++) {
            if (lb[i] instanceof JideButton) {
                if (i == 0) {
                    fGroupButton = (JideButton) lb[i];
                    fGroupButton.addActionListener(new ButtonListener());
                    fGroupButton.setToolTipText(GROUP);
                    fGroupButton.setName("Group");
                } else if (i == 1) {
                    fListButton = (JideButton) lb[i];
                    fListButton.addActionListener(new ButtonListener());
                    fListButton.setToolTipText(LIST);
                    fListButton.setName("List");
                    // List stays disabled until updateToolbarForTarget sees that objects have been
                    // set.
                    fListButton.setEnabled(false);
                }
            }
        }
    }

    private void enableGroupButtons(boolean flag) {
        fExpandButton.setEnabled(flag);
        fCollapseButton.setEnabled(flag);
    }

    private boolean isCurrentModelUsingPropertyGrouping() {
        // Order 0 is treated as the grouped order. updateToolbarForTarget switches to order 1 when
        // grouping is impossible.
        return 0 == fJideTableModel.getOrder();
    }

    final void updateToolbarButtons() {
        // Set proper decorations for the order
        if (fJideTableModel != null) {
            if (isCurrentModelUsingPropertyGrouping()) {
                enableGroupButtons(true);
            } else {
                enableGroupButtons(false);
            }
        }
    }

    /**
     * The inspector update is queued first, so listeners run only after the toolbar changes below
     * are made. If the target has no property groups, the model is forced to order 1 and Group is
     * disabled, so the view cannot remain in a grouped order with nothing to group.
     */
    final void updateToolbarForTarget() {
        fireInspectorUpdateEvent();
        JidePropertyTableModel treeTableModel = fJideTable
            .getJideTableModel();
        if (treeTableModel != null) {
            if (getCurrentObject() != null) {
                fListButton.setEnabled(true);
            }
            if (treeTableModel.targetHasPropertyGroups() && fGroupButton != null) {
                fGroupButton.setEnabled(true);
            } else {
                // If the target has no property groups,
                // then we have to explicitly switch the order.
                treeTableModel.setOrder(1);
                if (fGroupButton != null) {
                    fGroupButton.setEnabled(false);
                }
            }
        }
    }

    public PropertyTarget getTarget() {
        return fTarget;
    }

    public void dispose() {
    }

    // --------------------------------------

    /**
     * When the MATLAB thread of execution is free, perform another update of the table from the registry's selected objects.
     */
    public void updateValues() {
        // The selection is re-read when MATLAB is free. In classic mode this skips the comparison
        // in setObject_MatlabThread and always rebuilds and scrolls back to the top.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                if (fRegistry != null) {
                    final Object[] objs = fRegistry.getSelectedObjects();
                    if (sUseJIDE) {
                        setObject_AnyThread(objs);
                    } else {
                        setNewObject_MatlabThread(objs);
                        resetScrollBars_AnyThread();
                    }
                }
            }
        });
    }

    public void triggerRefresh() {
    }

    public void fireInspectorUpdateEvent() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Listeners receive the objects current when this runnable runs, not when the
                // event was fired. A later set that lands first is the one they see.
                EventListener[] listeners = fListenerList.getListeners(InspectorUpdateListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    ((InspectorUpdateListener) listeners[i]).inspectorUpdated(getCurrentObject());
                }
            }
        });
    }

    /**
     * Property Grid toolbar information
     */
    private static String COLLAPSE = "Collapse Properties";

    private static String EXPAND = "Expand Properties";

    private static String GROUP = "Group Properties";

    private static String LIST = "List Properties";

    /**
     * Add an inspector update listener.
     */
    public void addInspectorUpdateListener(InspectorUpdateListener listener) {
        fListenerList.add(InspectorUpdateListener.class, listener);
    }

    public ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Detaches the registry handler. The table's own cleanup runs only when the current target has
     * property groups.
     */
    public void cleanup_EventThread() {
        removeRegistryListener();
        if (fJideTableModel != null && fJideTableModel.targetHasPropertyGroups()
            && fJideTable != null) {
            fJideTable.cleanup_EventThread();
        }
    }

    private void removeRegistryListener() {
        if (fRegistry != null) {
            if (fRegistryHandler != null) {
                fRegistry.removeItemListener(fRegistryHandler);
                fRegistry.removeObjectRegistryListener(fRegistryHandler);
            }
        }
    }

    public void setRegistry(ObjectRegistry registry) {
        // A null registry is ignored. Passing the current registry returns early, so the handler
        // is never added to it twice. A previous registry is detached before the switch.
        if (registry != null) {
            if (registry == fRegistry) {
                return;
            }
            if (fRegistry != null) {
                removeRegistryListener();
            }
            fRegistry = registry;
            fRegistry.addItemListener(fRegistryHandler);
            fRegistry.addObjectRegistryListener(fRegistryHandler);
        }
    }

    private class RegistryHandler implements ItemListener, ObjectRegistryListener {
        public void itemStateChanged(ItemEvent event) {
            // Respond to every selection and also to an empty selection,
            // so that deselecting an object updates the view.

            if (fRegistry != null) {
                Object[] objs = fRegistry.getSelectedObjects();
                // For example, deselecting the last selected object gives DESELECTED with an empty
                // array, and the view is cleared. Deselecting one of two objects leaves one
                // selected, so that event is ignored.
                if (event.getStateChange() == ItemEvent.SELECTED || objs.length == 0) {
                    setObject_AnyThread(objs);
                }
            }
        }

        public void objectChanged(ObjectRegistryEvent event) {
            if (fRegistry != null) {
                Object[] objs = fRegistry.getSelectedObjects();
                // Unlike itemStateChanged, a change with nothing selected leaves the view as it
                // is.
                if (objs.length > 0) {
                    setObject_AnyThread(objs);
                }
            }
        }

        public void objectRegistered(ObjectRegistryEvent event) {
        }

        public void objectUnregistered(ObjectRegistryEvent event) {
        }

        public void objectMoved(ObjectRegistryEvent event) {
        }

        public void transactionStarted(ObjectRegistryEvent event) {
        }

        public void transactionEnded(ObjectRegistryEvent event) {
        }
    }

    private void setCurrentObject(Object[] obj) {
        fObjects = obj;
    }

    private Object[] getCurrentObject() {
        return fObjects;
    }
    
    /**
     * Return the objects this PropertyView is viewing
     * @return Object[] of whatever type(s)
     */
    public Object[] getObjects() {
        return getCurrentObject();
    }

    /**
     * True only when both arrays are non-null, have the same non-zero length, and each pair of
     * elements is non-null with the same runtime class. For example, two one-element arrays
     * holding different objects of one class give true, while two empty arrays give false.
     */
    private static boolean isClassEqual(Object[] obj1, Object[] obj2) {
        boolean result = true;
        if (obj1 == null || obj2 == null || obj1.length <= 0 || (obj1.length != obj2.length)) {
            result = false;
        } else {
            for (int i = 0; i < obj1.length; i++) {
                if (obj1[i] == null || obj2[i] == null || !obj1[i].getClass().equals(obj2[i].getClass())) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Compares element by element with equals, and any null element in the first array makes it
     * false. Two empty arrays count as equal, so an empty set after an empty set leads only to a
     * refresh.
     */
    private static boolean isArrayEqual(Object[] obj1, Object[] obj2) {
        boolean result = false;
        if (obj1 != null && obj2 != null && obj1.length == obj2.length) {
            result = true;
            for (int i = 0; i < obj1.length && result; i++) {
                if (obj1[i] != null) {
                    if (!obj1[i].equals(obj2[i])) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------
    // Special methods for the case of the old-style JTreeTable model
    //
    private void resetScrollBars_EventThread() {
            assert (!sUseJIDE);

            if (fScrollPane != null) {
                fScrollPane.getViewport().setViewPosition(new Point(0, 0));
            }
    }

    // For use with the classic JTreeTable model.
    private void resetScrollBars_AnyThread() {
        assert (!sUseJIDE);

        if (SwingUtilities.isEventDispatchThread()) {
            resetScrollBars_EventThread();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    resetScrollBars_EventThread();
                }
            });
        }
    }

    /**
     * Starting from the parent of the row-0 path includes the top row itself among the expanded
     * descendants. Names are stored instead of paths because the rebuild replaces the node
     * objects, so old paths would no longer match anything.
     */
    private ArrayList recordExpandedNodes_EventThread(MJTree tree) {
            assert (!sUseJIDE);

            ArrayList expandedNodes = new ArrayList();
            TreePath root = tree.getPathForRow(0);
            if (root != null) {
                Enumeration enumeration = tree.getExpandedDescendants(root.getParentPath());
                while (enumeration != null && enumeration.hasMoreElements()) {
                    TreePath path = (TreePath) enumeration.nextElement();
                    Object pathComponent = path.getLastPathComponent();
                    if (pathComponent instanceof IPropertyTreeTableNode) {
                        expandedNodes.add(((IPropertyTreeTableNode) pathComponent).getName());
                    }
                }
            }
            return expandedNodes;
    }

    /**
     * Matching paths are collected first and expanded afterwards, because expanding during the
     * scan would shift the rows whose count was taken when the loop began. Only rows visible
     * before any expansion can match, and every visible node with a recorded name is expanded.
     */
    private void restoreExpandedNodes_EventThread(MJTree tree, ArrayList expandedNodes) {
        ArrayList nodePaths = new ArrayList();
        assert (!sUseJIDE);

            for (int i = 0; i < expandedNodes.size(); i++) {
                String nodeName = (String) expandedNodes.get(i);
                for (int j = 0, rows = tree.getRowCount(); j < rows; j++) {
                    TreePath path = tree.getPathForRow(j);
                    if (path != null) {
                        Object pathComponent = path.getLastPathComponent();
                        if (pathComponent instanceof IPropertyTreeTableNode) {
                            if ((((IPropertyTreeTableNode) pathComponent).getName()).equals(nodeName)) {
                                nodePaths.add(path);
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < nodePaths.size(); i++) {
                TreePath path = (TreePath) nodePaths.get(i);
                tree.expandPath(path);
            }
    }

    // ---------------------------------------------------------------

    public void setObject(Object obj) {
        if (sUseJIDE) {
            // The single object is wrapped into a one-element array so it takes the same path as a
            // selection.
            setObject_AnyThread(new Object[] { obj });
        } else {
            setNewObjectAndRestoreTree_AnyThread(new Object[] { obj });
        }
    }

    // Must be called on the Matlab thread.
    private void setNewObject_MatlabThread(Object[] objs) {
        assert (!sUseJIDE);

        setCurrentObject(objs);
        if (fTreeTable != null) {
            fTreeTable.setObjects_MatlabThread(objs);
            fTarget = fTreeTable.getTarget();
        }
    }

    private void setNewObjectAndRestoreTree_AnyThread(final Object[] objects) {
        assert (!sUseJIDE);

        // Order matters: expansion is recorded on the event thread before the rebuild, the rebuild
        // runs on the MATLAB thread, and the restore is queued on the event thread only after the
        // rebuild call returns.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final ArrayList expanded = recordExpandedNodes_EventThread(fTreeTable.getTree());
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        setNewObject_MatlabThread(objects);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                restoreExpandedNodes_EventThread(fTreeTable.getTree(), expanded);
                            }
                        });
                    }
                });
            }
        });
    }

    public static int debugGetSeconds() {
        // Returns only the seconds field of the current time, 0 to 59, for the debug trace lines.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.SECOND);
    }

    private void setObject_AnyThread(final Object[] objects) {
        if (DEBUG) {
            System.out.println("PropertyView: setObject_AnyThread: " + debugGetSeconds());
            if (NativeMatlab.nativeIsMatlabThread()) {
                System.out.println("Matlab Thread");
            } else if (SwingUtilities.isEventDispatchThread()) {
                System.out.println("Event Thread");
            }
        }
        // On the MATLAB thread the update runs at once. Otherwise it is queued and this method
        // returns before the view changes.
        if (NativeMatlab.nativeIsMatlabThread()) {
            setObject_MatlabThread(objects);
        } else {
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    setObject_MatlabThread(objects);
                }
            });
        }
    }

    /**
     * Values are re-read on the MATLAB thread without rebuilding, the repaint is queued on the
     * event thread, and listeners are notified.
     */
    private void refreshTable_MatlabThread() {
        if (sUseJIDE && fJideTable != null) {
            fJideTable.refreshValues_MatlabThread();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fJideTable.repaint();
                }
            });
            fireInspectorUpdateEvent();
        } else if (fTreeTable != null) {
            fTreeTable.refreshValues_MatlabThread();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTreeTable.repaint();
                }
            });
            fireInspectorUpdateEvent();
        }
    }

    private void setObject_MatlabThread(final Object[] objects) {
        assert NativeMatlab.nativeIsMatlabThread();
        if (DEBUG) {
            System.out.println("PropertyView: setObject_MatlabThread: " + debugGetSeconds());
        }
        // A null array is ignored. The same elements lead to a refresh only. The same classes lead
        // to a rebuild that keeps layout: JIDE passes true, and classic restores the expanded
        // nodes. Anything else is a full rebuild: JIDE passes false, and classic scrolls to the
        // top.
        if (objects != null) {
            if (isArrayEqual(getCurrentObject(), objects)) {
                refreshTable_MatlabThread();
            } else if (isClassEqual(getCurrentObject(), objects)) {
                if (sUseJIDE) {
                    setCurrentObject(objects);
                    fJideTable.setObjects_MatlabThread(objects, true);
                } else {
                    setNewObjectAndRestoreTree_AnyThread(objects);
                }
            } else {
                if (sUseJIDE) {
                    setCurrentObject(objects);
                    fJideTable.setObjects_MatlabThread(objects, false);
                } else {
                    setNewObject_MatlabThread(objects);
                    resetScrollBars_AnyThread();
                }
            }
        }
    }

    /**
     * Scroll to the specific property in the Property Viewer. The property chosen is given by the propName string. When this method is called,
     * the matching property is scrolled to the top of the property grid.
     * 
     * @param propName
     */
    public void selectProperty(String propName) {
        if (sUseJIDE) {
            fJideTable.selectProperty_AnyThread(propName);
        } else {
            // The scan starts at row 1, reads the node from column 1, and stops at the first row
            // whose name matches. When the table has no columns it returns without doing anything.
            int rows = fTreeTable.getRowCount();
            int col;
            if (fTreeTable.getColumnCount() > 0) {
                col = 1;
            } else {
                return;
            }
            for (int i = 1; i < rows; ++i) {
                Object obj = fTreeTable.getValueAt(i, col);
                if (obj instanceof IPropertyTreeTableNode) {
                    IPropertyTreeTableNode node = (IPropertyTreeTableNode) obj;
                    String nodename = node.getName();
                    if (nodename.equals(propName)) {
                        final int row = i;
                        // Selection and scrolling are queued on the event thread. The offset is
                        // row times row height, so row 5 with 20-pixel rows scrolls to y = 100,
                        // which puts that row at the top of the viewport.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fTreeTable.changeSelection(row, 1, false, false);
                                int y = row * fTreeTable.getRowHeight();
                                fScrollPane.getViewport().setViewPosition(new Point(0, y));
                            }
                        });
                        break;
                    }
                }
            }
        }
    }
    
    public void setShowReadOnly(boolean show){
        fShowReadOnly = show;
    }
}
