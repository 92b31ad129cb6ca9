/*
 * Root of the property tree. The constructor runs on the MATLAB thread: it builds a PropertyTarget
 * for the targets, makes an item node for each property that has an editor, and, when grouping is
 * on, sorts them into group nodes using the result of a MATLAB "inspect" call before installing
 * the top-level children. For each target it then registers UDD listeners: a PropertyPostSet
 * listener when auto-update is on, and an ObjectBeingDestroyed listener that clears the registry
 * selection when a selected object goes away. Property changes are queued by property name and
 * applied in batches by a 250 ms timer, first on the MATLAB thread and then on the event thread. A
 * rebuild first disposes the previous listeners.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.services.ObjectRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/////////////////////////////////////////////////////////////////////////
// PropertyRootNode
////////////////////////////////////////////////////////////////////////
final /*package*/ class PropertyRootNode extends AbstractTreeTableNode {

    /**
     * Assigned after the property list is built, so it is still null while
     * buildPropertyList_MatlabThread runs.
     */
    private PropertyTreeTableModel fModel;

    /** Used to flag no item is selected in a menu.  */
    public static final int NO_ITEM = -1;

    /** Children list holding subnodes of root (cell) */
    Vector  fChildrenList = new Vector();

    /** UDD Listener used to watch for property changes */
    private Vector fUDDListeners;
    /** The column number */
    private int     fColumn;
    /**
     * Maps a property name to its top-level item node so that PropertyListener can find the node
     * to update; a repeated name replaces the earlier entry.
     */
    private Hashtable fPropertyHash = new Hashtable();

    private PropertyViewTreeTable fView;

    private ObjectRegistry fRegistry;

    /** The constructor takes the component target */
    PropertyRootNode(PropertyTreeTableModel theModel, PropertyViewTreeTable theView, ObjectRegistry newRegistry,Object[] targetObject) {
        // Create a new PropertyTarget.
        buildPropertyList_MatlabThread(theView,newRegistry,targetObject);
        fRegistry=newRegistry;
        assert( fRegistry!=null );
        fModel = theModel;
    }

    private ObjectRegistry getRegistry(){
        return fRegistry;
    }

    /**
     * Implementation of TreeTableNode Interface methods. @see TreeTableNode#expand()
     *   comment  --> Satisfy Interface
     */
    public void expand() {
    }

    /**
     * @see PropertyItemNode#getPropertyCell();
     */
    public PropertyCell getPropertyCell() {
        // The root node has no PropertyCell.
        return null;
    }

    private Hashtable getGroupName_MatlabThread(Object[] target){
        assert NativeMatlab.nativeIsMatlabThread();
        Hashtable hash = null;
        try{
            // Asks MATLAB for a property-to-group mapping; any result other than a Hashtable, and
            // any exception, gives null, and the properties then stay in a flat list.
            Object obj = Matlab.mtFeval("inspect",new Object[]{"-getInspectorPropertyGrouping",target},1);
            if (obj instanceof Hashtable){
                hash = (Hashtable) obj;
            }
        }catch(java.lang.Exception e){

        }
        return hash;
    }

    /**
     * hash maps a property name to a group name. For example, if "Color" maps to "Appearance", the
     * first call creates an "Appearance" node, stores it in groupNodes and adds it to the top
     * level; later properties that map to "Appearance" reuse that node. Returns null when the name
     * has no String entry.
     */
    private PropertyGroupNode getGroupNode(String name,Hashtable hash,Hashtable groupNodes){
        PropertyGroupNode node = null;
        Object obj  = hash.get(name);
        if (obj instanceof String){
            String str = (String) obj;
            Object node_obj = groupNodes.get(str);
            if (node_obj instanceof PropertyGroupNode){
                node = (PropertyGroupNode) node_obj;
            }else{
                node = new PropertyGroupNode(str);
                groupNodes.put(str,node);
                fChildrenList.add(node);
            }
        }
        return node;
    }

    /** Build list of properties to be displayed. */
    private void buildPropertyList_MatlabThread(PropertyViewTreeTable theView,ObjectRegistry newRegistry,Object[] target){
        assert NativeMatlab.nativeIsMatlabThread();
        boolean groupByName = PropertyView.isPropertyGrouping();
        String groupStr;
        NamedEditor namedEditor;
        PropertyItemNode cellNode;
        boolean forInspector = true;
        // Because this is true, the editable-or-read-only test below passes for every property
        // that has an editor.
        boolean showReadOnlyProps = true;
        UDDObject[] udd_target = null;
        Vector udd_props = new Vector();
        Hashtable groupNames = null;
        PropertyGroupNode node_obj = null;
        Hashtable groupNodes = new Hashtable();
        fRegistry=newRegistry;
        udd_target = castObjectToUDDArray(target);
        fTarget = new PropertyTarget(target,theView,getRegistry(),forInspector);
        theView.setTarget(fTarget);
        fTarget.setNode(this);
        // Old listeners, the name map and the children are cleared first, so a rebuild does not
        // keep entries from earlier targets.
        removeListeners();
        fPropertyHash.clear();
        fChildrenList.clear();
        if(groupByName){
            // Entries that are not UDD objects are null in udd_target.
            groupNames = getGroupName_MatlabThread(udd_target);
        }

        while (fTarget.hasMoreProperties()) {
            node_obj = null;
            namedEditor = fTarget.nextProperty();
            PropertyCell newcell;
            if ((namedEditor != null) && (namedEditor.getEditor()!=null)){
                if ((namedEditor.isEditable()== true) || showReadOnlyProps) {
                    // Each top-level cell is created with column -1 and row 0, and its node sits
                    // at column 0.
                    newcell = PropertyCell.makePropertyCell(theView, fTarget, -1, 0, namedEditor );
                    cellNode = new PropertyItemNode(0,newcell,newcell.hasChildren());
                    groupStr = newcell.getName();
                    fPropertyHash.put(groupStr,cellNode);
                    if(groupByName && groupNames != null){
                        node_obj = getGroupNode(groupStr,groupNames,groupNodes);
                        if (node_obj!=null){
                            node_obj.addChild(cellNode);
                        }else{
                            fChildrenList.add(cellNode);
                        }
                    }else{
                        fChildrenList.add(cellNode);
                    }
                    // Save the properties of each target, to use
                    // when building UDDListeners
                    if (udd_target!=null){
                        for (int x = 0;x<udd_target.length;x++ ){
                            if (udd_target[x] != null){
                                // For each non-null UDD target, the property descriptor with the
                                // same name is collected, whatever findProperty returns; one entry
                                // is added per property for each such target.
                                UDDObject prop = udd_target[x].findProperty(namedEditor.getName());
                                udd_props.add(prop);
                            }
                        }
                    }
                }
            }
        }

        // The top level holds group nodes and ungrouped cells in the order they were first met.
        this.setChildren( AbstractTreeTableNode.castToAbstractTreeTableNode( fChildrenList.toArray() ) );
        registerPropertyListeners(udd_target,udd_props);
    }

    private static UDDObject[] castObjectToUDDArray(Object[] target){
        // The result is always as long as the input, with null where an entry is not a UDDObject.
        UDDObject[] udd_target = new UDDObject[target.length];
        for (int i = 0; i < target.length;i++){
            if (target[i] instanceof UDDObject){
                udd_target[i] = (UDDObject)target[i];
            }
        }
        return udd_target;
    }

    private void registerPropertyListeners(UDDObject [] target,Vector prop_decs){
        // Create UDD listeners
        if (fUDDListeners == null) {
            fUDDListeners = new Vector();
        }

        // With no descriptors, neither the change listeners nor the destroy listeners are
        // registered.
        if ((prop_decs == null) || (prop_decs.size() <= 0)){
            return;
        }

        PropertyListener _listener;
        UDDListener listener;
        // Each collected entry is cast to UDDObject while the Vector is copied into the array the
        // listener takes.
        UDDObject[] evn_pd = new UDDObject[prop_decs.size()];
        for (int j =0;j<prop_decs.size();j++){
            evn_pd[j] = (UDDObject) prop_decs.get(j);
        }
        for (int x = 0;x<target.length;x++ ) {
            if (PropertyView.isAutoUpdate()) {
              // One listener per target watches PropertyPostSet on every collected descriptor.
              _listener = new PropertyListener(target[x],evn_pd,"PropertyPostSet");
              fUDDListeners.add(_listener);
            }
            // Deselects the object in the registry when it is destroyed
            listener = new UDDListener(target[x],target[x],"ObjectBeingDestroyed") {
                public void execute( UDDObject src,  UDDObject eventData){
                    boolean contains = false;
                    ObjectRegistry my_registry = getRegistry();
                    if (((my_registry == null) ||
                        (src == null))){
                        return;
                    }else{
                       // If the destroyed object is among the current selections, the whole
                       // selection array is passed to setSelected with false.
                       Object[] selections = my_registry.getSelectedObjects();
                       for (int i = 0; ((selections != null) && (i <selections.length ));i++){
                           if (src.equals(selections[i])){
                               contains = true;
                               break;
                           }
                       }
                       if (contains){
                           my_registry.setSelected(selections,false);
                       }
                   }
                }
            };
            fUDDListeners.add(listener);
        }
    }

    private void removeListeners(){
      if (fUDDListeners != null) {
          ListIterator iter = fUDDListeners.listIterator();
          Object disposable_obj;
          while (iter.hasNext()) {
              disposable_obj = iter.next();
              // Only UDDListener instances are disposed; PropertyListener extends UDDListener, so
              // both kinds of stored listener are disposed.
              if (disposable_obj instanceof UDDListener) {
                  ((UDDListener) disposable_obj).dispose();
              }
          }
          fUDDListeners.clear();
      }
    }
    
    /**
     * @see TreeTableNode#isLeaf()
     * <br>Comment --> Satisfies interface
     */
    public boolean isLeaf() {
        return false;
    }

    /**
     * @see IPropertyTreeTableNode#getRendererComponent()
     * <br>Comment --> Satisfies Interface
     */
    public javax.swing.JComponent getRendererComponent() {
        return null;
    }

    /**
     * @see IPropertyTreeTableNode#getEditorComponent()
     * <br>Comment --> Satisfies Interface, returns null as this is root node.
     */
    public javax.swing.JComponent getEditorComponent() {
        return null;
    }

    /**
     * @see IPropertyTreeTableNode#getName()
     * <br>Comment --> Satisfies Interface and returns name as "root"
     */
    public String getName() {
        return "root";
    }

    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class loadClass (String fullClassName) {
        try {
            return Class.forName(fullClassName);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Batches the PropertyPostSet events of one target: execute queues the affected node and its
     * new value, and a single-shot timer applies everything queued.
     */
    class PropertyListener extends UDDListener{
        Timer fTimer;
        boolean fDoRefresh = true;

        private boolean fDoIgnoreEvents = false;
        /**
         * fUpdateNodes and fNewPropertyValueHash are shared by execute on the MATLAB thread and
         * the timer action on the event thread; both lock on fUpdateNodes.
         */
        Vector fUpdateNodes = new Vector();

        Hashtable fNewPropertyValueHash = new Hashtable();

        public void setDoIgnoreEvents(boolean state){
            fDoIgnoreEvents = state;
        }

        public boolean getDoIgnoreEvents(){
            return fDoIgnoreEvents;
        }

        PropertyListener(UDDObject eventSrc,UDDObject[] eventData,String eventID){
            super(eventSrc,eventData,eventID);
            // The timer fires on the Swing event thread 250 ms after it starts and, because
            // repeats are off, fires only once per start.
            fTimer = new Timer(250,new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    synchronized(fUpdateNodes){
                        Enumeration enumer = fUpdateNodes.elements();
                        while (enumer.hasMoreElements()){
                            PropertyItemNode node = (PropertyItemNode) enumer.nextElement();
                            final PropertyCell cell = node.getPropertyCell();
                            if (cell!=null){
                                // The value is looked up by node, so a node queued twice appears
                                // twice in the Vector but both entries apply the latest value
                                // stored in the map.
                                final Object newValue =  fNewPropertyValueHash.get(node);
                                if (newValue != null){
                                    // setPropertyValue and refreshChildren_MatlabThread run on the
                                    // MATLAB thread, then the cell's component is refreshed on the
                                    // event thread.
                                    Matlab.whenMatlabReady(new Runnable(){
                                            public void run(){
                                                fTarget.setPropertyValue(cell.getEditor(),newValue);
                                                cell.refreshChildren_MatlabThread();
                                                SwingUtilities.invokeLater(new Runnable(){
                                                    public void run(){
                                                        cell.updateComponent_EventThread();
                                                    }
                                                });
                                            }
                                    });
                                }
                            }
                        }
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                fTarget.getView().repaint();
                            }
                        });
                        // Both queues are cleared while the lock is held, so events that arrive
                        // afterwards wait for the next timer start.
                        fUpdateNodes.clear();
                        fNewPropertyValueHash.clear();
                    }
                }
            });
            fTimer.setCoalesce(true);
            fTimer.setRepeats(false);
        }

        public void execute(UDDObject src,UDDObject eventData) {
            // Off the MATLAB thread this prints a message and asserts; with assertions disabled,
            // it carries on.
            if (!NativeMatlab.nativeIsMatlabThread())  {
                System.out.println("Incorrect update thread for Inspector");
                assert false;
            }

            // nothing to do without an event source
            if (src==null){
                return;
            }

            // this is the property that's changing
            UDDObject prop = src; // assign to distinguish

            //and then we get the "AffectedObject" that's having this property changed
            Object affectedObject = eventData.getPropertyValue("AffectedObject");

            // The property name comes from the descriptor that changed, and the new value is read
            // from the affected object.
            String  propertyName = (String) prop.getPropertyValue("Name");
            Object  newValue = null;

            // find the new value of the property
            if(affectedObject instanceof UDDObject) newValue =  ((UDDObject) affectedObject).getPropertyValue(propertyName);

            //bail if we can't get a new value
            if(newValue==null) {
                return;
            }
            // fPropertyHash is filled only by buildPropertyList_MatlabThread, so only top-level
            // properties can be found here; changes to child cells added by expand are not queued.
            Object nodeObj =  fPropertyHash.get(propertyName);
            if (nodeObj instanceof PropertyItemNode){
                PropertyItemNode matchNode = (PropertyItemNode)nodeObj;
                if ( matchNode !=  null) {

                    // queue the update; the timer applies all queued updates when it fires
                    synchronized(fUpdateNodes){
                        fUpdateNodes.add(matchNode);
                        fNewPropertyValueHash.put(matchNode,newValue);
                    }

                    //if my timer isn't running...start it
                    if(!fTimer.isRunning()){
                        fTimer.start();
                        setDoIgnoreEvents(false);
                    }
                }
            }
        }
    }


}
