/*
 * Provides a two-column tree-table model of object properties whose rows come from a root node
 * built over the given objects on the MATLAB thread. setObjects_AnyThread hands off to
 * setObjects_MatlabThread, which replaces the root and, outside JIDE mode, notifies update
 * listeners. Child lookups run on the event thread. A node whose children have not been queried
 * yet reports none and queues a load on the MATLAB thread, and once that load finishes the
 * listeners are told so the view asks again. Listener callbacks are always posted to the event
 * thread through invokeLater.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.AbstractTreeTableModel;
import com.mathworks.mwswing.TreeTableModel;
import com.mathworks.services.ObjectRegistry;

import java.util.EventListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public final class PropertyTreeTableModel extends AbstractTreeTableModel implements TreeTableModel {

    /** Names of the columns. */
    private static String[] cNames = { "Property", "Value" };

    /**
     * Column 0 is the tree column. The class reported for column 1 matches getValueAt, which
     * returns the node itself for that column.
     */
    private static Class[] cTypes = { TreeTableModel.class, IPropertyTreeTableNode.class };

    /**
     * Stays null until setObjects_MatlabThread runs, which is why targetHasPropertyGroups and
     * refreshValues_MatlabThread check it before use.
     */
    private IPropertyTreeTableNode fRootNode;

    private PropertyTarget fTarget;

    private JTable fView;

    private ObjectRegistry fRegistry;

    private EventListenerList fListenerList = new EventListenerList();

    public PropertyTreeTableModel(ObjectRegistry registry) {
        super(null);
        fRegistry = registry;
        // A null registry is caught only when assertions are enabled.
        assert (fRegistry != null);
    }

    public void addInspectorUpdateListener(TreeTableModelUpdateListener listener) {
        fListenerList.add(TreeTableModelUpdateListener.class, listener);
    }

    public void fireTreeTableUpdateEvent() {
        // Listeners run on the event thread even when this is called from the MATLAB thread, as it
        // is by setObjects_MatlabThread and by the queued child loader.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (PropertyView.DEBUG) {
                    System.out.println("PropertyTreeTableModel: fireTreeTableUpdateEvent: "
                                       + PropertyView.debugGetSeconds());
                }
                EventListener[] listeners = fListenerList
                    .getListeners(TreeTableModelUpdateListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    ((TreeTableModelUpdateListener) listeners[i]).treeTableUpdated();
                }
            }
        });
    }
    
    private ObjectRegistry getRegistry() {
        return fRegistry;
    }

    void setTreeTableView(PropertyViewTreeTable view) {
        fView = view;
    }

    boolean targetHasPropertyGroups() {
        if (fRootNode != null) {
            // The cast holds because setObjects_MatlabThread is the only place that assigns the
            // root, and it always assigns a PropertyRootNode.
            return ((PropertyRootNode) fRootNode).targetHasPropertyGroups();
        }
        return false;
    }

    void setObjects_MatlabThread(final JTable view, final Object[] objects) {
        assert NativeMatlab.nativeIsMatlabThread();
        fView = view;
        final PropertyTreeTableModel model = this;
        if (PropertyView.DEBUG) {
            System.out.println("PropertyTreeTableModel: setObjects_MatlabThread: "
                               + PropertyView.debugGetSeconds());
        }
        // Each call builds a fresh root over the new objects, and the previous tree is dropped
        // through setRoot.
        fRootNode = new PropertyRootNode(model, view, getRegistry(), objects);
        model.setRoot(fRootNode);
        // In JIDE mode no update event is fired from here.
        if (!PropertyView.isJide()) {
            model.fireTreeTableUpdateEvent();
        }
    }

    void setObjects_AnyThread(final JTable view, final Object[] objects) {
        if (NativeMatlab.nativeIsMatlabThread()) {
            setObjects_MatlabThread(view, objects);
        } else {
            // From any other thread the work is queued until MATLAB is ready, so this returns
            // before the root has been replaced.
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    setObjects_MatlabThread(view, objects);
                }
            });
        }
    }
    
    void refreshValues_MatlabThread() {
        if (fRootNode != null) {
            fRootNode.refreshChildren_MatlabThread();
        }
    }

    public int getChildCount(Object node) {
        Object[] children = getChildren(node);
        return children == null ? 0 : children.length;
    }

    public Object getChild(Object node, int i) {
        Object[] children = getChildren(node);
        if (children != null) {
            return children[i];
        }
        return null;
    }

    /**
     * Returns null when the node is not a property node or its children are not loaded yet, and
     * getChildCount turns that null into 0.
     */
    private Object[] getChildren(final Object node) {
        Object[] children = null;
        assert SwingUtilities.isEventDispatchThread();
        if (node instanceof IPropertyTreeTableNode) {
            final IPropertyTreeTableNode n = (IPropertyTreeTableNode) node;
            if (n.hasQueriedChildren()) {
                children = n.getChildren();
            } else {
                // Lazy load: the first request sees zero children and queues loading. The update
                // event fired afterwards makes the view query again and receive the loaded array.
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        n.loadChildrenMatlabThread();
                        fireTreeTableUpdateEvent();
                    }
                });
            }
        }
        return children;
    }

    public boolean isLeaf(Object node) {
        return ((IPropertyTreeTableNode) node).isLeaf();
    }

    public int getColumnCount() {
        return cNames.length;
    }

    public String getColumnName(int column) {
        return cNames[column];
    }

    public Class getColumnClass(int column) {
        return cTypes[column];
    }

    /**
     * Column 0 shows the property name. Any other column gets the whole node, so the value cell
     * can read whatever it needs from it.
     */
    public Object getValueAt(Object node, int column) {
        Object retVal = null;
        if (column == 0) {
            retVal = ((IPropertyTreeTableNode) node).getName();
        } else {
            retVal = node;
        }
        return retVal;
    }
}
