package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class PropertyView extends MJPanel {

    private Object[] fObjects;
    private ObjectRegistry fRegistry;
    private RegistryHandler fRegistryHandler = new RegistryHandler();
    PropertyViewTreeTable fTreeTable;
    private MJScrollPane fScrollPane;
    private PropertyTarget fTarget;
    static boolean DEBUG = false;
    private EventListenerList fListenerList = new EventListenerList();

    public static final int NO_ITEM = -1;
    boolean fShowReadOnly = false;
    private static boolean sShowPropertyGrouping = false; 
    private static boolean sIsAutoUpdate = false;

    private TestModel fTestModel = new TestModel();

    static Class inspectorUpdateListenerClass;
    static Class propertyViewClass;
    
    /**
     * Sets whether properties are auto-updated.
     * @param autoUpdate <code>true</code> if force update, otherwise <code>false</code>.
     */
    public static void setAutoUpdate(boolean autoUpdate) {
        sIsAutoUpdate = autoUpdate;
    }
    
    /**
     * Indicates whether auto-update will be done 
     * @return <code>true</code> if force update, otherwise <code>false</code>.
     */
    public static boolean isAutoUpdate() {
        return sIsAutoUpdate;
    }

    /**
     * Sets whether property names should be grouped according to their categories.
     * @param showPropertyGrouping <code>true</code> if should group properties, otherwise <code>false</code>.
     */
    public static void setPropertyGrouping(boolean showPropertyGrouping) {
        sShowPropertyGrouping = showPropertyGrouping;
    }
    
    /**
     * Gets the setting for whether property names should be grouped according to their categories
     * @return <code>true</code> if property will be grouped, otherwise <code>false</code>.
     */
    public static boolean isPropertyGrouping() {
        return sShowPropertyGrouping;
    }

    // Constructors --------------------------------------------------------
    public PropertyView() {
        this(ObjectRegistry.getRegistry());
    }

    public PropertyView(ObjectRegistry registry) {
        super();

        setLayout(new BorderLayout());

        final PropertyTreeTableModel model = new PropertyTreeTableModel( registry );

        fTreeTable = new PropertyViewTreeTable(this, model, registry);

        fScrollPane = new MJScrollPane(fTreeTable);
        this.add(fScrollPane);

        // The registry is hooked last, so registry events only arrive once fTreeTable and
        // fScrollPane exist.
        setRegistry(registry);
    }

    // Methods ---------------------------------------------------
    public PropertyTarget getTarget() {
        return fTarget;
    }

    public void dispose() {
    }
    
    public void updateValues() {
        // Always rebuilds from the registry's current selection, even when the objects are
        // unchanged, and scrolls back to the top.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                if (fRegistry != null) {
                    Object[] localObjects = fRegistry.getSelectedObjects();
                    setNewObject_MatlabThread(localObjects);
                    resetScrollBars_AnyThread();
                }
            }
        });
        
    }

    public void triggerRefresh() {
    }

    /**
     * Notify any listeners that the model has been updated.
     */
    public void fireInspectorUpdateEvent() {

        // Listeners receive fObjects as it is when the queued task runs, which may be later than
        // when it was fired.
        SwingUtilities.invokeLater( new Runnable() {
        public void run() {

            // Guaranteed to return a non-null array.
            EventListener[] listeners = fListenerList.getListeners( InspectorUpdateListener.class );
            // Notify the listeners first to last.
            for ( int i = 0; i < listeners.length; i++ ){
    
                InspectorUpdateListener listener = (InspectorUpdateListener) listeners[i];
                listener.inspectorUpdated(fObjects);
            }

        } } );

    }

    /**
     * Add a listener that wants to be notified whenever the model is updated.
     * @param listener  The listener to add.
     */
    public void addInspectorUpdateListener(InspectorUpdateListener listener) {
        // The class object is cached lazily. It must be the same class fireInspectorUpdateEvent
        // passes to getListeners, or no listener is found.
        fListenerList.add(inspectorUpdateListenerClass == null ? (inspectorUpdateListenerClass = PropertyView.class$("com.mathworks.mlwidgets.inspector.InspectorUpdateListener")) : inspectorUpdateListenerClass, listener);
    }

    public ObjectRegistry getRegistry() {
        return fRegistry;
    }

    public void cleanup() {
        // Unhook registry listeners
        removeRegistryListener();
    }

    private void removeRegistryListener() {
        if (fRegistry != null && fRegistryHandler != null) {
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
    }

    public void setRegistry(ObjectRegistry registry) {

        // Make sure that the registry is non-null and it's not the
        // same as the current setting.
        if (registry != null && registry != fRegistry) {

            if (fRegistry != null) {

                // Remove ourselves from any registry event or item event.
                removeRegistryListener();
            }

            // Set the registry and make ourself available on
            // events of interest.
            fRegistry = registry;
            fRegistry.addItemListener(fRegistryHandler);
            fRegistry.addObjectRegistryListener(fRegistryHandler);

        }
    }

    /**
     * Provide the objects that are currently being inspected by the
     * property editor.
     *
     * @return The objects that are being Inspected, or null if none
     * have been set yet.
     */
    public Object[] getObjects() {
        return fObjects;
    }

    /**
     * True only when both arrays are non-null, non-empty, equally long and pairwise of the same
     * class. Two empty arrays are not class-equal.
     */
    private static boolean isClassEqual(Object[] first, Object[] second) {

        boolean isEqual = true;


        if (first != null &&
            second != null &&
            first.length > 0 &&
            first.length == second.length) {

            for (int i = 0; i < first.length; i++) {
                if (first[i] == null || second[i] == null ||
                    !first[i].getClass().equals(second[i].getClass())) {
                    isEqual = false;
                    break;
                }
            }
        } else {
            isEqual = false;
        }

        return isEqual;
    }

    /**
     * Compares elements with equals. A null element in first makes the arrays unequal. Two empty
     * arrays count as equal.
     */
    private static boolean isArrayEqual(Object[] first, Object[] second) {

        boolean isEqual = false;

        if (first != null &&
            second != null &&
            first.length == second.length) {

            isEqual = true;

            for (int i = 0; isEqual && i < first.length; i++) {
                if (first[i] == null) {
                    isEqual = false;
                } else if (!first[i].equals(second[i])) {
                    isEqual = false;
                }
            }
        }

        return isEqual;
    }

    private void resetScrollBars_EventThread() {
        if (fScrollPane != null) {
            fScrollPane.getViewport().setViewPosition( new Point(0, 0));
        }


    }

    private void resetScrollBars_AnyThread() {

        if (SwingUtilities.isEventDispatchThread()) {
            resetScrollBars_EventThread();
        } else {


        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                resetScrollBars_EventThread();
        }});
        }

    }

    /**
     * This should be invoked on the event thread. We find all the open nodes
     * under root and record their names as the list for returning.
     */
    final ArrayList recordExpandedNodes_EventThread(MJTree tree) {
        // Names rather than TreePaths are recorded because the rebuilt tree has new node objects.
        // Restoring therefore matches by name, and every row sharing a recorded name is expanded.
        ArrayList names = new ArrayList();

        // Get the tree path for the root.
        TreePath treePath = tree.getPathForRow(0);

        if (treePath != null) {

            // Get an enumeration for the root's descendents
            // that are expanded.
            Enumeration e = tree.getExpandedDescendants(treePath.getParentPath());

            for (;e != null && e.hasMoreElements();) {

                Object object = ((TreePath)e.nextElement()).
                    getLastPathComponent();

                if (object instanceof IPropertyTreeTableNode)
                    names.add(((IPropertyTreeTableNode)object).getName());
            }
        }
        return names;
    }
    /**
     *  Expand the tree's nodes whose names are in the given list.
     */
    final void restoreExpandedNodes_EventThread(MJTree tree, ArrayList expanded) {
 
        ArrayList tps = new ArrayList();
        for (int i = 0; i < expanded.size(); i++) {
            String name = (String) expanded.get(i);
            // Matching paths are collected first and expanded only after all searches. Expanding
            // during the scan would shift row indices. Only rows visible before any expansion are
            // searched.
            int treeRows = tree.getRowCount();
            // Brute force search over all the rows for matching names.
            for (int iRow = 0; iRow < treeRows; iRow++) {
                TreePath tp = tree.getPathForRow(iRow);
                if (tp != null) {
                    Object tpo = tp.getLastPathComponent();
                    if (tpo instanceof IPropertyTreeTableNode) {
                        String tpoName = ((IPropertyTreeTableNode)tpo).getName();
                        if (tpoName.equals(name))
                            tps.add(tp);
                    }
                }
            }
        }
        // Expand all the nodes in the tps tree paths.
        for (int j =0; j < tps.size(); j++) {
            tree.expandPath((TreePath) tps.get(j));
        }
    }



    public void setObject(Object object) {
        // Always create an array if we are given an object.
        Object[] array = new Object[] {object};

        setNewObjectAndRestoreTree_AnyThread(array);
    }

    /**
     * Sets the new objects on the tree table and takes the target from it.
     * Has to be called on the matlab thread.
     */
    final void setNewObject_MatlabThread(Object[] objects) {


            // The new objects are set here.
                 fObjects = objects;
            // fObjects is updated even when there is no tree table.
            if (fTreeTable != null) {
                fTreeTable.setObjects_MatlabThread(objects);
                fTarget = fTreeTable.getTarget();
            }

    }
    // Records the expanded nodes (on the event thread), then it
    // sets the new objects on the matlab thread, then it queues up a request 
    // on the event thread to place the recorded expanded nodes back in place.
    private void setNewObjectAndRestoreTree_AnyThread(final Object[] objects) {

        // The order matters. Expanded node names are recorded on the event thread, the objects are
        // set on the MATLAB thread, and only then is the restore queued back on the event thread.
        // That way the restore searches the rows of the new tree.
        SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            final ArrayList expansions = recordExpandedNodes_EventThread(fTreeTable.getTree());


            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    setNewObject_MatlabThread(objects);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           restoreExpandedNodes_EventThread(fTreeTable.getTree(), expansions);
                        }
                    });
              }
           });
         }
      });

    }



    /**
     * Only the seconds field, 0 to 59, is returned, so debug timestamps wrap every minute.
     */
    public static int debugGetSeconds() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    private void setObject_AnyThread(Object[] objects) {

        if (DEBUG) {
            System.out.println("PropertyView: setObject_AnyThread: " + debugGetSeconds());

            if (NativeMatlab.nativeIsMatlabThread()) {
                System.out.println("Matlab Thread");
            } else {
                if (SwingUtilities.isEventDispatchThread())
                    System.out.println("Event Thread");
            }
        }

        /* Move the entire setObject over to the Matlab thread. */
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

    private void setObject_MatlabThread(Object[] objects) {

        assert NativeMatlab.nativeIsMatlabThread();

        if (DEBUG)
            System.out.println("PropertyView: setObject_MatlabThread: " + debugGetSeconds());

        // A null array is ignored and the current objects stay shown.
        if (objects != null) {
            // There are three cases. For the same objects, values are refreshed in place and the
            // tree is kept. For different objects of the same classes, the tree is rebuilt with
            // its expansion restored. Otherwise the tree is rebuilt and scrolled to the top.
            if (isArrayEqual(fObjects, objects)) {
                if (fTreeTable != null) {
                    // Same objects: refresh the values in place
                    fTreeTable.refreshValues_MatlabThread();
                    SwingUtilities.invokeLater(
                        new Runnable () {
                            public void run() {
                                fTreeTable.repaint();
                            }
                        }
                    );
                    // Also send out an update event
                    fireInspectorUpdateEvent();
                }
            } else if (isClassEqual(fObjects, objects)) {
                setNewObjectAndRestoreTree_AnyThread(objects);
            } else {
                setNewObject_MatlabThread(objects);
                resetScrollBars_AnyThread();
            }
        }
    }
    
    private String getCategoryName_MatlabThread(Object[] objects, PropertyCell cell) {
        String categoryName = null;
        
        // Outside the MATLAB thread this only prints and asserts. With assertions disabled it goes
        // on to call MATLAB.
        if(!NativeMatlab.nativeIsMatlabThread()) {
            System.out.println("Can only be called on MATLAB thread"); //$NON-NLS-1$
            assert(false);
        }
         
        try {
            // Calls the MATLAB function inspect with a subcommand, the objects and the property
            // name. Any exception or non-String result yields null.
            Object o = Matlab.mtFeval("inspect", new Object[]{"getInspectorPropertyGroup", objects, cell.getName()}, 1); //$NON-NLS-1$ //$NON-NLS-2$
            if(o instanceof String) {
                categoryName = (String)o;
            }
        } catch(Exception e) {
            // Do nothing
        }
        return categoryName;
    }

    public void selectProperty(final String name) {
        int rowCount = fTreeTable.getRowCount();
        int columnCount = fTreeTable.getColumnCount();

      if (columnCount > 0) {
        // Row 0 is skipped, and column 1 is read because it holds the node itself. Only the first
        // row whose name matches is selected.
        for (int iRow = 1; iRow < rowCount; iRow++) {

            int col = 1;

            Object object = fTreeTable.getValueAt(iRow, col);


            if (object instanceof IPropertyTreeTableNode) {

                IPropertyTreeTableNode node = (IPropertyTreeTableNode)object;

                if (node.getName().equals(name)) {

                    final int selectedRow = iRow;

                    class ScrollRunnable implements Runnable {
                        public void run() {


                            fTreeTable.changeSelection(selectedRow, 1, false, false);

                            // Assumes uniform row height. For example, row 5 at a height of 16
                            // pixels scrolls to y = 80.
                            int y = selectedRow * fTreeTable.getRowHeight();
                            fScrollPane.getViewport().setViewPosition(new Point(0,y));

                        }
                    }

                    SwingUtilities.invokeLater(new ScrollRunnable());


                    break;

                }
            }
        }
      }
    }

    public void setShowReadOnly(boolean showReadOnly)
    {
        fShowReadOnly = showReadOnly;
    }

    /**
     * RegistryHandler is the class that handles registry events and
     * updates the display accordingly.
     */
    private class RegistryHandler implements ItemListener, ObjectRegistryListener {

        public void itemStateChanged(ItemEvent e) {

            if (fRegistry != null) {
                Object[] objects = fRegistry.getSelectedObjects();

                // Reacts to a selection, or to a change that leaves nothing selected. A deselect
                // that leaves other objects selected is ignored.
                if ((e.getStateChange() == ItemEvent.SELECTED) || (objects.length == 0)) {

                    setObject_AnyThread(objects);
                }
            }
        }

        public void objectRegistered(ObjectRegistryEvent event) {
        }
        public void objectUnregistered(ObjectRegistryEvent event) {
        }

        public void objectChanged(final ObjectRegistryEvent event) {
            if (fRegistry != null) {
                Object[] objects = fRegistry.getSelectedObjects();
                // An emptied selection is ignored here, unlike itemStateChanged.
                if (objects.length > 0)
                    setObject_AnyThread(objects);
            }
        }

        public void objectMoved(ObjectRegistryEvent event) {
        }

        public void transactionStarted(ObjectRegistryEvent event) {}

        public void transactionEnded(ObjectRegistryEvent event) {}
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
    class TestModel extends AbstractTableModel {

        private String fString;

        TestModel() {
            fString = "default";
        }

        public void setString(String name) {
            fString = name;
        }

        public int getRowCount() {
            return 2;
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int aRow, int aColumn) {
            return fString;
        }

    }

}
