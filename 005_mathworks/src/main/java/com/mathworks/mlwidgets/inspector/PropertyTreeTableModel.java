package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.AbstractTreeTableModel;
import com.mathworks.mwswing.TreeTableModel;
import com.mathworks.services.ObjectRegistry;

import java.util.EventListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * The PropertyTreeTableModel is a model for a PropertyViewTreeTable.
 */
public final class PropertyTreeTableModel extends AbstractTreeTableModel
    implements TreeTableModel {

    // Names of the columns.
    private static String[]    cNames = { "Property", "Value" };
    /**
     * Column 0 reports TreeTableModel.class, the type a tree table uses for the column that draws
     * the tree. Column 1 reports the node type because getValueAt returns the node itself there,
     * so its renderer and editor get the whole node.
     */
    private static Class[]     cTypes = new Class[] { TreeTableModel.class, IPropertyTreeTableNode.class };
    private IPropertyTreeTableNode fRootNode;
    private PropertyTarget     fTarget;
    private PropertyViewTreeTable fView;
    private ObjectRegistry     fRegistry;
    /**
     * The fListenerList is where listeners to this model are kept.  Listeners
     * receive an update event when the model changes, i.e., they should
     * update their screen representation.
     */
    private EventListenerList fListenerList   = new EventListenerList();

    /**
     * Create a new model.
     */
    public PropertyTreeTableModel (ObjectRegistry registry) {
        // The root stays null until objects are set. Until then getChildCount reports 0 and
        // refreshValues_MatlabThread does nothing.
        super(null);         // Provide "null" as the root.
        fRegistry = registry;
        assert fRegistry != null;
    }

    /**
     * Add a listener that wants to be notified whenever the model is updated.
     * @param listener  The listener to add.
     */
    public void addInspectorUpdateListener(TreeTableModelUpdateListener listener) {
        fListenerList.add(com.mathworks.mlwidgets.inspector.TreeTableModelUpdateListener.class, listener);
    }

    /**
     * Notify any listeners that the model has been updated.
     */
    public void fireTreeTableUpdateEvent() {

        // Listeners always run later on the event dispatch thread, even when this is fired from
        // the MATLAB thread. They see the model as it is when they run, not as it was when fired.
        SwingUtilities.invokeLater( new Runnable() {
        public void run() {

           if (PropertyView.DEBUG)
               System.out.println("PropertyTreeTableModel: fireTreeTableUpdateEvent: " + PropertyView.debugGetSeconds());

            // Guaranteed to return a non-null array.
            EventListener[] listeners = fListenerList.getListeners( TreeTableModelUpdateListener.class );
            // Notify the listeners first to last.
            for ( int i = 0; i < listeners.length; i++ ){
    
                TreeTableModelUpdateListener listener = (TreeTableModelUpdateListener) listeners[i];
                listener.treeTableUpdated();
            }

        } } );

    }

    private ObjectRegistry getRegistry() {
      return fRegistry;
    }

    void setTreeTableView(PropertyViewTreeTable view) {
        fView = view;
    }

    private void setObjects_MatlabThread(PropertyViewTreeTable view, Object[] objects) {

         assert NativeMatlab.nativeIsMatlabThread();
         fView = view;

         final PropertyTreeTableModel model = this;

         if (PropertyView.DEBUG)
             System.out.println("PropertyTreeTableModel: setObjects_MatlabThread: " + PropertyView.debugGetSeconds());

         // Runs on the MATLAB thread, as asserted above, and builds a fresh root for the objects.
         // The root is installed before listeners are notified, so they read the new tree.
         fRootNode = new PropertyRootNode( model, view, getRegistry(), objects );
         model.setRoot( fRootNode );
         model.fireTreeTableUpdateEvent();
    }

    void setObjects_AnyThread(final PropertyViewTreeTable view, final Object[] objects) {

       // On the MATLAB thread the objects are set before this returns. Otherwise the call is
       // queued and returns at once.
       if (NativeMatlab.nativeIsMatlabThread()) {

           this.setObjects_MatlabThread(view, objects);

       } else {


           Matlab.whenMatlabReady( new Runnable() {

                public void run() {
                    setObjects_MatlabThread(view, objects);
                }
            });
     }

    }

    /**
     * Refresh the values of all the nodes below the root.
     * This should ONLY be called on MATLAB's thread.
     */
    void refreshValues_MatlabThread() {
        if (fRootNode != null) {
            fRootNode.refreshChildren_MatlabThread();
        }
    }

    // -----------------------------------------------------------------
    // The methods that follow are defining the methods of the TreeTableModel
    // interface.
    // -----------------------------------------------------------------

    public int getChildCount (Object node) {
        Object[] children = getChildren(node);
        return (children == null) ? 0 : children.length;
    }

    public Object getChild (Object node, int index) {
        Object[] children = getChildren(node);
        // The index is not range-checked, so an index outside the children array throws.
        return (children != null) ? children[index] : null;
    }

    /**
     * getChildren returns an array of children of the node.
     *
     * @param node  The node whose children are needed.
     * @return An array of children, or null if the node is not an
     * IPropertyTreeTableNode.
     */
    private Object[] getChildren (Object node) {

        // A node is expanded before its children are read so they exist when asked for. Anything
        // that is not an IPropertyTreeTableNode has no children and counts as 0.
        if (node instanceof IPropertyTreeTableNode) {
            IPropertyTreeTableNode parent = (IPropertyTreeTableNode)node;

            // Make sure the node has been expanded.
            parent.expand();

            return parent.getChildren();
        }

        return null;
    }

    public boolean isLeaf (Object node) {
        // Assumes every node is an IPropertyTreeTableNode. Any other object throws
        // ClassCastException.
        return ((IPropertyTreeTableNode)node).isLeaf();
    }

    public int getColumnCount() {
        return cNames.length;
    }

    public String getColumnName (int column) {
        return cNames[column];
    }

    public Class getColumnClass (int column) {
        return cTypes[column];
    }

    public Object getValueAt (Object node, int column) {

        if (column == 0) {
            return ((IPropertyTreeTableNode)node).getName();
        } else {
            return node;
        }
    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

    static Class treeTableModelClass;
    static Class treeTableNodeClass;
    static Class propertyTreeTableModelClass;
    static Class updateListenerClass;
}
