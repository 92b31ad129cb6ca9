package com.mathworks.toolbox.matlab.guide.objectbrowser;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.BrowserInfo;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectView extends MWPanel implements ItemSelectable { 
    // UIControl icon resource file indexes
    private final static int UIC_PUSHB   = 0;
    /**
     * Indexes 0 to 9 are looked up by a uicontrol's Style value in getIcon, so their order must
     * match it.
     */
    private final static int UIC_SLIDER  = 1;
    private final static int UIC_RADIOB  = 2;
    private final static int UIC_CHECKB  = 3;
    private final static int UIC_EDIT    = 4;
    private final static int UIC_STATIC  = 5;
    private final static int UIC_FRAME   = 6;
    private final static int UIC_POPUP   = 7;
    private final static int UIC_LISTB   = 8;
    private final static int UIC_TOGGLEB = 9;

    // Other icons
    private final static int UIC_CONTAINER = 10;
    private final static int UIC_PANEL = 11;
    private final static int UIC_BUTTONGROUP = 12;
    private final static int UIC_TOOLBAR = 13;
    private final static int UIC_PUSHTOOL = 14;
    private final static int UIC_TOGGLETOOL = 15;
    
    /**
     * Size of sUIObjectIcons, which must stay above the highest index, 15.
     */
    private final static int NUM_ICONS   = 16;
    private static final String LAYOUT_RES = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/";

    /**
     * Shared by all views and filled once by initIcons.
     */
    private static Image[] sUIObjectIcons;
    private static Image sUnknownIcon;


	// ObjectView registry
	private ObjectRegistry fRegistry;

    // Listener for all methods of ObjectRegistry listeners
    private RegistryHandler fRegistryHandler = new RegistryHandler();

    // List GUI component for this view
    private MWTList fList = new MWTList(true, true);

    // A unique list identifier
    private int fUniqueID;

    // A list of exposed objects and their associated list id's
    private Hashtable fObjects;

    // A list of all expanded nodes
    private Vector fExpandedNodes;

    // A switch which allows the programmer to instruct the panel
    // to provide automatic expansion of registered objects in the list
    private boolean fAutoExpand;

    // The item selection listener
	private transient ItemListener fItemListener;
    
    // Keeps track of whether or not any transactions are currently being
    // performed on the registry
    private transient int fTransactionCount;

    /**
     * Creates an ObjectView component which shows the objects of the
     * default object registry.
     */
    public ObjectView()
    {
        this(ObjectRegistry.getRegistry());
    }

    public ObjectView(ObjectRegistry objectRegistry)
    {
        // The list
        fList.setFont(new Font("SansSerif", Font.PLAIN, 10));
        fList.setMultiSelection(true);

        // The listener
        ListHandler listHandler = new ListHandler();
        fList.addMWTListListener(listHandler);
        fList.addItemListener(listHandler);

        // This Panel
        setOpaque(false);
        setLayout(new BorderLayout());

        // Inserts the list
        add(fList, BorderLayout.CENTER);

        fTransactionCount = 0;
        fUniqueID = 0;
        fObjects = new Hashtable();
        fExpandedNodes = new Vector();
        fAutoExpand = false;

        // Setup the initial registry and populate the list
        setRegistry(objectRegistry);
        
        // Scroll to the top of the list
        fList.setTopItem(0);
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // The list draws the visible text, so it gets the font too.
        fList.setFont(font);
        repaint();
    }

    /**
     * Sets the ObjectRegistry to use which maintains the object trees.
     * Also clears and repopulates the ObjectView with the objects
     * from the new ObjectRegistry.
     */
    public void setRegistry(ObjectRegistry objectRegistry)
    {
        // Remove any old registry listeners
        if(fRegistry != null)
        {
            // Listeners come off the old registry first so this view never reacts to two
            // registries. With a null registry, populate leaves the list empty.
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }

        // Add the new registry listeners
        if(objectRegistry != null)
        {
            objectRegistry.addItemListener(fRegistryHandler);
            objectRegistry.addObjectRegistryListener(fRegistryHandler);
        }

        fRegistry = objectRegistry;

        // Populate the list
        populate();
    }

    /**
     * Allows the programmer to instruct the panel to provide automatic
     * expansion of registered objects in the list.
     */
    public boolean getAutoExpand()
    {
        return(fAutoExpand);
    }

    /**
     * Allows the programmer to instruct the panel to provide automatic
     * expansion of registered objects in the list.
     */
    public void setAutoExpand(boolean autoExpand)
    {
        fAutoExpand = autoExpand;
    }

    /**
     * Used by the program to determine the full size of the view.
     */
    public Dimension getPreferredSize()
    {
        // Twelve rows high, so a cell height of 16 gives 192 pixels. The width follows the
        // inspector.
        return(new Dimension(InspectorUIResources.getPreferredSize().width, 12 * fList.getCellHeight()));
    }

    /**
     * Selects an object in the registry.
     */
    public void select(Object object)
    {
        // Replaces the whole selection with the object's cell. Listeners are then notified with a
        // null item and read the selection through getSelectedObjects.
        fList.unselectAll();
        fList.selectItem(findCell(object));

        // Post a selection event
        if (fItemListener != null)
		{
            ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.SELECTED);
            fItemListener.itemStateChanged(e);
		}
    }

    /**
     * Returns the objects of all selected list items.
     */
    public Object[] getSelectedObjects()
    {
        Object[] lineIds = fList.getSelectedObjects();
        int j = 0;
        Object[] objects = new Object[lineIds.length];
        // Walks the selected ids in list order and maps each to its object.
        for(int i = fList.getFirstSelectedItem(); i != -1; i = fList.getNextSelectedItem(i))
            objects[j++] = fObjects.get(new Integer(i));
        return(objects);
    }

	/**
	 * Adds the specified item listener to receive item events from
	 * this component.  Item events will be fired when components are
	 * selected.
	 * If listener is null, no exception is thrown and no action is performed.
	 */
    public synchronized void addItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}
	
	/**
	 * Removes the specified item listener.  It will no longer receive
	 * item events from this component. This method performs no function,
	 * nor does it throw an exception, if the specified listener was not previously added to the component.
	 * If listener is null, no exception is thrown and no action is performed.
	 */
    public synchronized void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}

    public void addActionListener(ActionListener listener)
    {
        fList.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        fList.removeActionListener(listener);
    }


    public void requestFocus()
    {
        fList.requestFocus();
    }


    private class ListHandler implements MWTListListener, ItemListener {
	    /**
	     * Pushes the list selection to the registry. An id with no object behind it gives a null
	     * entry.
	     */
	    public void itemStateChanged(ItemEvent event)
        {
            // Determine the selected objects
            int[] ids = fList.getSelectedIds();
            Object[] objects = new Object[ids.length];
            for(int i = 0; i < objects.length; i++)
                objects[i] = fObjects.get(new Integer(ids[i]));

            // Refresh the selection in the object tree
            if(fRegistry != null)
                fRegistry.setSelected(objects, true, true);
		}

		/**
		 * Expands a list node, recording its object as expanded.
		 */
		public void expandItem(MWTListEvent e)
        {
            // Find the object being expanded
            int id = e.getItemId();
            // Recorded in fExpandedNodes so the node reopens whenever addCell or insertCell
            // rebuilds its cell.
            Object expandingObject = fObjects.get(new Integer(id));

            // Turn off the visibility while we manipulate the components
            boolean isVisible = isVisible();
            if(isVisible)
                setVisible(false);

            // Keep track of the node being expanded
            if(expandingObject != null && !fExpandedNodes.contains(expandingObject))
                fExpandedNodes.addElement(expandingObject);

            // Expand the list
            expand(id);

            // Turn back on the visibility
            if(isVisible)
                setVisible(true);
		}

        public void collapseItem(MWTListEvent e)
        {
            // Find the object being collapsed
            int id = e.getItemId();
            // Forgetting the node keeps a rebuilt cell closed.
            Object collapsingObject = fObjects.get(new Integer(id));

            // Turn off the visibility while we manipulate the components
            boolean isVisible = isVisible();
            if(isVisible)
                setVisible(false);

            // The node is no longer expanded
            if(collapsingObject != null && fExpandedNodes.contains(collapsingObject))
                fExpandedNodes.removeElement(collapsingObject);

            // Collapse the list
            collapse(id);

            // Turn back on the visibility
            if(isVisible)
                setVisible(true);
        }

		/**
		 * Scrolling the list requires no action.
		 */
        public void scrollList(MWTListEvent e)
        {
		}

	}

    /**
     * Carries the registry event into the worker so its MATLAB-thread half can read it.
     */
    private abstract class RegistryHandlerWorker extends MatlabWorker
    {
        Object fRegistryEvent;

        public RegistryHandlerWorker(Object registryEvent)
        {
            fRegistryEvent = registryEvent;
        }
    }

    private class RegistryHandler implements ItemListener, ObjectRegistryListener
    {
        public void itemStateChanged(final ItemEvent event)
        {
            new RegistryHandlerWorker(event) {
                public Object runOnMatlabThread()
                    throws Exception {
                    ItemEvent evt = (ItemEvent)fRegistryEvent;
                    // The event item is the array of affected objects, and all of them take the
                    // same new state.
                    Object[] objects = (Object[])evt.getItem();
                    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;

                    // Turn off the visibility while we manipulate the components
                    boolean isVisible = isVisible();
                    // The view is hidden on the event thread and this thread waits for that, so
                    // the list edits below run while the view is not shown. The returned flag
                    // tells runOnAWTEventDispatchThread whether to show it again.
                    if(isVisible)
                        AWTUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                setVisible(false);
                            }
                        });

                    for(int i = 0; i < objects.length; i++)
                    {
                        int id = findCell(objects[i]);
                        if(id != -1)
                        {
                            // Only cells whose state differs are changed. Objects without a cell
                            // are skipped.
                            if(fList.isSelected(id) != selected)
                                if(selected)
                                    fList.selectItem(id);
                                else
                                    fList.unselectItem(id);
                        }
                    }
                    
                    return (new Boolean(isVisible));
                }

                public void runOnAWTEventDispatchThread(Object result)
                {
                    // Turn back on the visibility
                    if(((Boolean)result).booleanValue())
                        setVisible(true);
                }
            }.start();
        }


        public void objectRegistered(final ObjectRegistryEvent event)
        {
            new RegistryHandlerWorker(event) {
                public Object runOnMatlabThread()
                    throws Exception {
                    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
                    Object[] newObjects= evt.getObjects();
                    Object newParentObject = evt.getParent();
                    // -1 when the parent has no cell. That happens either when the objects are top
                    // level (null parent) or when the parent lies under a closed node.
                    int id = findCell(newParentObject);
                    int newObjectPos = evt.getPosition();


                    // Turn off the visibility while we manipulate the components
                    boolean isVisible = isVisible();
                    if(isVisible)
                        AWTUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                setVisible(false);
                            }
                        });

                    // node to register on valid id
                    if(id != -1)
                    {
                        // A parent gains an expander as soon as it has a child, whatever the
                        // appearance.
                        if(!fList.isItemKiddable(id))
                            fList.setItemKiddable(id, true);

                        // Determine whether or not the parent node should be expanded/collapsed
                        if(fAutoExpand && !fList.isItemTwisted(id))
                        {
                            // With auto-expand, a closed parent is opened and remembered. expand
                            // loads all its children from the registry, the new ones included, so
                            // they are not inserted separately.
                            if(!fExpandedNodes.contains(newParentObject))
                                fExpandedNodes.addElement(newParentObject);
                            fList.setItemTwisted(id, true);
                            expand(id);
                        }
                        else if(!fAutoExpand && fExpandedNodes.contains(newParentObject))
                        {
                            // A parent the user opened before, whose cell was re-created closed,
                            // is reopened the same way.
                            fList.setItemTwisted(id, true);
                            expand(id);
                        }
                        else if(fList.isItemTwisted(id))
                        {
                            // Parent already open: only the new objects are added, at consecutive
                            // positions from newObjectPos, or at the end when it is -1. A closed
                            // parent not covered above only gets its expander, and its children
                            // show on expand.
                            if(newObjectPos != -1)
                            {
                                for(int i = 0; i < newObjects.length; i++)
                                    insertCell(newObjects[i], id, newObjectPos + i);
                            }
                            else
                            {
                                // Add each new child to the end of the list
                                for(int i = 0; i < newObjects.length; i++)
                                    addCell(newObjects[i], id);
                            }
                        }
                     }
                     // node to register is top level
                     else if(newParentObject == null)
                     {
                         for(int i = 0; i < newObjects.length; i++)
                         {
                             // New top-level objects are marked expanded, so addCell loads their
                             // children with them.
                             fExpandedNodes.addElement(newObjects[i]);
                             addCell(newObjects[i], -1);
                         }
                     }
                     // parent object is not in the list yet, so expand down to it
                     else if(fAutoExpand)
                         expandToHere(newParentObject);

                     return (new Boolean(isVisible));

                }

                public void runOnAWTEventDispatchThread(Object result)
                {
                    // Turn back on the visibility
                    if(((Boolean)result).booleanValue())
                        setVisible(true);
                }
            }.start();

        }

        public void objectUnregistered(final ObjectRegistryEvent event)
        {
            new RegistryHandlerWorker(event) {
                public Object runOnMatlabThread()
                    throws Exception {
            
                    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
                    Object[] oldObjects = evt.getObjects();
                    Object[] oldParentObjects = evt.getOldParents();
                    boolean isVisible = isVisible();
                    boolean autokiddable = PlatformInfo.getAppearance() == 0;


                    // Turn off the visibility while we manipulate the components
                    if(isVisible)
                        AWTUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                setVisible(false);
                            }
                        });

                    // Delete each old object from the view
                    for(int i = 0; i < oldObjects.length; i++)
                        removeCell(oldObjects[i]);

                    // With appearance 0 the list manages expanders itself. Otherwise a former
                    // parent with no children left in the registry loses its expander.
                    if(!autokiddable)
                    {
                        // De-kid the parents of all objects removed
                        for(int i = 0; i < oldParentObjects.length; i++)
                            if(evt.getObjectRegistry().getChildren(oldParentObjects[i]).size() == 0)
                            {
                                int id = findCell(oldParentObjects[i]);
                                if(id != -1 && fList.isItemKiddable(id))
                                    fList.setItemKiddable(id, false);
                            }
                    }
                    
                    return (new Boolean(isVisible));
                }

                public void runOnAWTEventDispatchThread(Object result)
                {
                    // Turn back on the visibility
                    if(((Boolean)result).booleanValue())
                        setVisible(true);
                }
            }.start();

        }


        public void objectChanged(final ObjectRegistryEvent event)
        {
            new RegistryHandlerWorker(event) {
                public Object runOnMatlabThread()
                    throws Exception {
                    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
                    Object[] changedObjects = evt.getObjects();

                    boolean listChanged = false;

                    // Update each listed object's cell
                    for(int i = 0; i < changedObjects.length; i++)
                    {
                        int id = findCell(changedObjects[i]);
                        if(id != -1)
                        {
                            // Label and icon are rebuilt from the object's current properties.
                            fList.setItemString(id, getLabel(changedObjects[i]));
                            fList.setItemIcon(id, getIcon(changedObjects[i]));
                            listChanged = true;
                        }
                    }
                    
                    return (new Boolean(listChanged));

                } // runOnMatlabThread()

                public void runOnAWTEventDispatchThread(Object result) {
                    // Repaint the list once after all the changes, and
                    // only if a change was made
                    if(((Boolean)result).booleanValue())
                    {
                        fList.repaint(5);
                    }
                }
            }.start();
        }


        public void objectMoved(final ObjectRegistryEvent event)
        {
            new RegistryHandlerWorker(event) {
                public Object runOnMatlabThread()
                    throws Exception {

                    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
                    Object[] newObjects = evt.getObjects();
                    Object[] oldParentObjects = evt.getOldParents();
                    Object newParentObject = evt.getParent();
                    int newParentID = findCell(newParentObject);
                    int newObjectPos = evt.getPosition();
                    
                    boolean isVisible = isVisible();
                    boolean autokiddable = PlatformInfo.getAppearance() == 0;
                    boolean insertCells = true;
                    
                    // Turn off the visibility while we manipulate the components
                    if(isVisible)
                        AWTUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                setVisible(false);
                            }
                        });
                        
                    // remove old node objects from the view
                    boolean[] isSelected = new boolean[newObjects.length];
                    for(int i = 0; i < newObjects.length; i++)
                    {
                        // Selection is read from the registry before the cells are removed, and it
                        // is written back at the end so the rebuilt cells match it again.
                        isSelected[i] = evt.getObjectRegistry().isSelected(newObjects[i]);
                        removeCell(newObjects[i]);
                    }

                    // auto-expand to find missing nodes
                    if(fAutoExpand)
                        insertCells = !expandToHere(evt.getParent());

                    // insert the nodes into the list
                    if(insertCells && (newParentID == -1 || fList.isItemTwisted(newParentID)))
                    {
                        // Cells are inserted only when expandToHere opened nothing, because a
                        // newly opened parent already received its children, the moved ones
                        // included, from the registry. The new parent must also be top level (-1)
                        // or already open. Under a closed parent the objects appear when it is
                        // expanded.
                        for(int i = 0; i < newObjects.length; i++)
                        {
                            // Objects fill consecutive slots from newObjectPos. For example,
                            // position 2 with three objects uses 2, 3 and 4. With -1 they are
                            // appended.
                            if(newObjectPos != -1)
                                insertCell(newObjects[i], newParentID, newObjectPos + i);
                            else
                                addCell(newObjects[i], newParentID);
                        }
                    }

                    // Refresh the selection state for the moved items
                    for(int i = 0; i < newObjects.length; i++)
                    {
                        Object[] objectAry = { newObjects[i] };
                        // One call per object so each gets its own saved state.
                        evt.getObjectRegistry().setSelected(objectAry, isSelected[i], false);
                    }

                    
                    if(!autokiddable)
                    {
                        // De-kid the parents of all objects moved
                        for(int i = 0; i < oldParentObjects.length; i++)
                            if(evt.getObjectRegistry().getChildren(oldParentObjects[i]).size() == 0)
                            {
                                int id = findCell(oldParentObjects[i]);
                                if(id != -1 && fList.isItemKiddable(id))
                                    fList.setItemKiddable(id, false);
                            }
                    }
                    
                    
                    return(new Boolean(isVisible));
                } // runOnMatlabThread()

                public void runOnAWTEventDispatchThread(Object result) {
                    if(((Boolean)result).booleanValue())
                        setVisible(true);
                }
            }.start();
        }


        public void transactionStarted(final ObjectRegistryEvent event)
        {
            new RegistryHandlerWorker(event) {
                // Transactions can nest. The count tracks the depth; every start hides the view,
                // and only the end that brings the count back to zero shows it again.
                public Object runOnMatlabThread() {
                    // Increment the number of transactions being performed
                    fTransactionCount++;

                    return(null);
                } // runOnMatlabThread()

                public void runOnAWTEventDispatchThread(Object result) {
                    // Turn off the object view's visibility if it is not
                    // already off.
                    if(isVisible())
                        setVisible(false);                
                }
            }.start();
        }


        public void transactionEnded(final ObjectRegistryEvent event)
        {
            new RegistryHandlerWorker(event) {
                public Object runOnMatlabThread() {
                    // Decrement the number of transactions being performed
                    // and make sure the count doesn't go below zero.
                    fTransactionCount--;
                    if(fTransactionCount < 0)
                        fTransactionCount = 0;

                    return(null);
                } // runOnMatlabThread()

                // An end without a matching start leaves the count at zero, so it also shows the
                // view.
                public void runOnAWTEventDispatchThread(Object result) {
                    // Turn on the object view's visibility if no more
                    // transactions should be performed.
                    if(fTransactionCount == 0)
                        setVisible(true);                
                }
            }.start();
        }

	}

    /** 
     * Expands all nodes to the specified object while only expanding nodes which have yet
     * to be expanded.
     */
    private boolean expandToHere(Object object)
    {
        // Becomes true only when some node on the path to object is newly opened. Nodes already
        // open or without a cell leave it false.
        boolean expanded = false;

        if(object != null && fRegistry != null)
        {
            // Keep looping back to the top level objects and then
            // traversing down tree to the upstream objects.  Keep
            // track of only non-expanded nodes for detecting when
            // expansion should cease.
            expanded = expandToHere(fRegistry.getParent(object));
            int nodeID = findCell(object);
            if(nodeID != -1 && !fList.isItemTwisted(nodeID))
            {
                if(!fExpandedNodes.contains(object))
                    fExpandedNodes.addElement(object);
                fList.setItemTwisted(nodeID, true);
                expand(nodeID);
                expanded = true;
            }
        }

        return(expanded);
    }

	/**
	 * Adds the child objects of the specified list node to the list
	 * below that node.
	 */
	private void expand(int id)
	{
        // Add each child of this node
        if(fRegistry != null)
        {
            // Determine this node's object
            Object parent = fObjects.get(new Integer(id));

            Vector children = fRegistry.getChildren(parent);
            for(int i = 0; i < children.size(); i++)
                addCell(children.elementAt(i), id);
        }
	}

	/**
	 * Removes the descendants of the specified list node from the
	 * list and drops their associated objects.
	 */
	private void collapse(int id)
	{
        // Remove each descendant of the selected element
        int[] ids = fList.getDescendants(id);
        // The descendants' objects leave fObjects as well, so findCell cannot return ids of
        // removed cells.
        if(ids != null && ids.length > 0)
        {
            for(int i = 0; i < ids.length; i++)
                fObjects.remove(new Integer(ids[i]));
        }
        fList.removeDescendants(id);
	}

    /**
     * Returns the id of the list cell holding the specified object.  If no such object
     * exists in the list, -1 is returned.
     */
    private int findCell(Object object)
    {
        // Looks up by identity (==), not equals, and scans every entry, so the cost grows with the
        // number of cells. The first match wins. When the object has no cell, the result is -1.
        // That includes null, because a Hashtable never holds null values.
        Enumeration cells = fObjects.keys();
        int id = -1;
        while(cells.hasMoreElements() && id == -1)
        {
            Integer currId = (Integer)cells.nextElement();
            if(fObjects.get(currId) == object)
                id = currId.intValue();
        }
        
        return(id);
    }

    /**
     * Removes a node from the object view.  If the node to remove has children
     * also in the view, their cells and (association with their objects) will
     * be removed as well.
     */
    private void removeCell(Object object)
    {
        int id = findCell(object);
        if(id != -1)
            removeCell(id);
    }

    /**
     * Removes a node and the associated object from the object view.  If the node 
     * to remove has children also in the view, their cells and (association with
     * their objects) will be removed as well.
     */
    private void removeCell(int id)
    {
        if(fRegistry != null)
        {
            // Remember the object of the node to remove and its parent's object.  
            // This is needed later on for de-kidding the parent.
            Object object = fObjects.get(new Integer(id));
    		
            // Parent and its cell are looked up before removal, so the parent can be checked for
            // de-kidding afterwards.
            Object parent = fRegistry.getParent(object);
            int parentID = parent != null ? findCell(parent) : -1;

            // Remove the node and its descendants from the list and fObjects table
            int[] descendants = fList.getDescendants(id);
            boolean autokiddable = PlatformInfo.getAppearance() == 0;
            if(descendants != null && descendants.length > 0)
            {
                for(int i = 0; i < descendants.length; i++)
                    fObjects.remove(new Integer(descendants[i]));
                fList.removeDescendants(id);
            }
            // The node's own entry goes after its descendants, so the whole subtree leaves both
            // the list and fObjects.
            fObjects.remove(new Integer(id));
            fList.remove(id);

            // De-kid the parent if the registry reports no remaining children for it.
            if(parent != null && parentID != -1 && !autokiddable && fList.isItemKiddable(parentID) && fRegistry.getChildren(parent).size() == 0)
                fList.setItemKiddable(parentID, false);

        }
    }

    /**
     * Inserts a new node into the object view list.  No new objects or object
     * children will be added other than what is defined in the object registry.
     */
    private void insertCell(Object object, int parentID, int position)
    {
        if(fRegistry != null)
        {
            boolean kiddable = fRegistry.isParental(object);
            boolean selected = fRegistry.isSelected(object);
            // All state comes from the registry and fExpandedNodes, not from an existing cell, so
            // a re-created cell shows the current registry selection and the remembered expansion.
            boolean twisted = fRegistry.getChildren(object).size() > 0;
            boolean expanded = object != null && fExpandedNodes.contains(object);
            boolean autokiddable = PlatformInfo.getAppearance() == 0;

            Object parent = fRegistry.getParent(object);
            int parentListID = parent != null ? findCell(parent) : -1;

            // If the list already contains the object, remove its cell and children
            // from the list.  In this case, only its new cell and its children in
            // the registry will be added.
            if(findCell(object) != -1)
                removeCell(object);

            // Insert the node into the list at the given position
            if(autokiddable)
                kiddable = kiddable;
            else
                kiddable &= twisted;
            // Any earlier cell of the object and its subtree were removed just above, so each
            // object keeps at most one cell and findCell never hits a stale one. When the
            // appearance is not 0, the expander shows only if the object is parental and the
            // registry already lists children. A parental object with no children gets none.
            fList.insert(parentID, position, fUniqueID, getLabel(object), getIcon(object), kiddable);
            // Every new cell takes the next id. Ids are never reused until populateHelper clears
            // the list and resets the counter, so after the increment fUniqueID - 1 names the cell
            // just inserted.
            fObjects.put(new Integer(fUniqueID), object);
            fUniqueID++;

            // Refresh the node's settings
            if(selected)
                fList.selectItem(fUniqueID - 1);
            else
                fList.unselectItem(fUniqueID - 1);
            // Objects remembered as expanded reopen at once. expand calls addCell for each child,
            // so this recurses through every remembered subtree.
            if(expanded)
            {
                fList.setItemTwisted(fUniqueID - 1, true);
                expand(fUniqueID - 1);
            }

            // Re-kid the parent now that it has a child
            if(!autokiddable && parentListID != -1)
            {
                // A new child gives a de-kidded parent its expander back. With appearance 0 the
                // expanders are left as the list sets them.
                if(!fList.isItemKiddable(parentListID))
                    fList.setItemKiddable(parentListID, true);
            }
        }
    }

    /**
     * Adds a new node into the object view list.  No new objects or object
     * children will be added other than what is defined in the object registry.
     */
    private void addCell(Object object, int parentID)
    {
        if(fRegistry != null)
        {
            // Same rules as insertCell, except the cell is appended as the last child of parentID,
            // with -1 meaning top level.
            boolean kiddable = fRegistry.isParental(object);
            boolean selected = fRegistry.isSelected(object);
            boolean twisted = fRegistry.getChildren(object).size() > 0;
            boolean expanded = object != null && fExpandedNodes.contains(object);
            boolean autokiddable = PlatformInfo.getAppearance() == 0;

            Object parent = fRegistry.getParent(object);
            int parentListID = parent != null ? findCell(parent) : -1;

            // If the list already contains the object, remove its cell and children
            // from the list.  In this case, only its new cell and its children in
            // the registry will be added.
            if(findCell(object) != -1)
                removeCell(object);

            // Add the node to the list
            if(autokiddable)
                kiddable = kiddable;
            else
                kiddable = kiddable && twisted;
            fList.add(parentID, fUniqueID, getLabel(object), getIcon(object), kiddable);
            // Same id rule as insertCell: after the increment, fUniqueID - 1 is this cell.
            fObjects.put(new Integer(fUniqueID), object);
            fUniqueID++;

            // Refresh the node's settings
            if(selected)
                fList.selectItem(fUniqueID - 1);
            else
                fList.unselectItem(fUniqueID - 1);
            if(expanded)
            {
                fList.setItemTwisted(fUniqueID - 1, true);
                expand(fUniqueID - 1);
            }

            // Re-kid the parent now that it has a child
            if(!autokiddable && parentListID != -1)
            {
                if(!fList.isItemKiddable(parentListID))
                    fList.setItemKiddable(parentListID, true);
            }
        }
    }

    /**
     * Static, so it is shared by every ObjectView, and only the first populated view positions its
     * window.
     */
    private static boolean fInitSize = true;

    /**
     * Populates the object view list with all objects in the registry.  This is based
     * on all top level objects in the registry.
     */
    private void populate()
    {
        (new MatlabWorker() {
                public Object runOnMatlabThread()
                    throws Exception {
                    populateHelper();
                    return(null);
                }

                // fInitSize is static, so the window is placed only the first time any ObjectView
                // is populated while it has a parent. Example: a screen width of 1280 and a
                // preferred width of 300 put the window at x = 980, y = 0.
                public void runOnAWTEventDispatchThread(Object result) {
                    // On first display, place the enclosing window at the top right of
                    // the screen and size it to the preferred size of this panel.
                    if(fInitSize && getParent() != null)
                    {
                        Rectangle screenBounds = MJUtilities.getScreenBounds();
                        Rectangle fd = new Rectangle(screenBounds.width - getPreferredSize().width, 0, getPreferredSize().width, getPreferredSize().height);
                        // The window is moved and sized only when this panel is in one.
                        java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(ObjectView.this);
                        if(window != null)
                        {
                            window.setLocation(fd.x, fd.y);
                            window.setSize(fd.width, fd.height);
                        }
                        fInitSize = false;
                    }

                } // runOnAWTEventDispatchThread()

            }).start();
    } // populate()

    private void populateHelper()
    {
        // Turn off the visibility while we manipulate the components
        boolean isVisible = isVisible();
        if(isVisible)
            setVisible(false);

        // Remove all cells in the list
        fList.removeAll();

        // Clear out the objects and all expanded nodes
        fObjects.clear();
        fExpandedNodes.removeAllElements();
        // All cells are gone, so ids can restart at 0.
        fUniqueID = 0;

        // Add each top level object to the list
        if(fRegistry != null)
        {
            Vector topLevelObjects = fRegistry.getTopLevelObjects();
            for(int i = 0; i < topLevelObjects.size(); i++)
            {
                // Top-level objects are marked expanded, so addCell loads their children straight
                // away.
                fExpandedNodes.addElement(topLevelObjects.elementAt(i));
                addCell(topLevelObjects.elementAt(i), -1);
            }
        }

        // Turn back on the visibility
        if(isVisible)
            setVisible(true);
    } // populateHelper()


    /**
     * Returns the cell label for a single component within the object view.
     */
    private String getLabel(Object object)
    {
        // Label precedence is browser label, then component name, then bean name. A null or empty
        // label falls through to the next.
        String cellLabel = "";

        // Sets the cell label which should either be the most
        // descriptive object identifier, or just the class's
        // display name.
        if(object instanceof BrowserInfo)
            cellLabel = ((BrowserInfo)(object)).getBrowserLabel();
        else if(object instanceof Component)
            cellLabel = ((Component)(object)).getName();

        // Fall back to the bean name when no label is available
        if(cellLabel == null || cellLabel.equals(""))
            cellLabel = getBeanName(object);

        return(cellLabel);
    }

    /**
     * Returns the name for a single component within the object view.
     */
    private String getBeanName(Object object)
    {
        BeanInfo beanInfo = null;
        String beanName = "";

        try
        {
            beanInfo = Introspector.getBeanInfo(object.getClass());
        }
        catch(Exception e) { }

        // Use the bean display name, or the simple class name if no bean
        // information is available.
        if(beanInfo != null)
            beanName = beanInfo.getBeanDescriptor().getDisplayName();
        else
        {
            String className = object.getClass().getName();
            // Used when introspection failed. For example, "java.awt.Button" gives "Button". A
            // class without a package keeps its full name, because lastIndexOf returns -1.
            beanName = className.substring(className.lastIndexOf('.') + 1);
        }

        // Adds a descriptive name in parenthesis after the object's display
        // name identifier, either its Name for Java or Tag for UDD objects.
        String beanIdentifier = null;
        if(object instanceof Component)
            beanIdentifier = ((Component)(object)).getName();
        else if(object instanceof UDDObject)
        {
            UDDObject uddObject = (UDDObject)(object);
            if(beanName.equals("uicontrol"))
            {
                // Example: a uicontrol with Tag "ok" and String {"OK"} reads uicontrol (ok "OK").
                // Only the first String or Title entry is shown, and a missing one gives empty
                // quotes.
                String[] strings = (String[])uddObject.getPropertyValue("String");
                String str = strings != null && strings.length > 0 ? strings[0] : "";
                beanIdentifier = (String)uddObject.getPropertyValue("Tag") + " \"" + str + "\"";
            }
            else if(beanName.equals("uipanel") || beanName.equals("uitools.uibuttongroup"))
            {
                String[] strings = (String[])uddObject.getPropertyValue("Title");
                String str = strings != null && strings.length > 0 ? strings[0] : "";
                beanIdentifier = (String)uddObject.getPropertyValue("Tag") + " \"" + str + "\"";
            }
            else if(beanName.equals("uicontainer"))
                beanIdentifier = (String)uddObject.getPropertyValue("Tag");
            else if(beanName.equals("uimenu"))
                beanIdentifier = (String)uddObject.getPropertyValue("Label");
            else if(beanName.equals("uicontextmenu"))
                beanIdentifier = (String)uddObject.getPropertyValue("Tag");
            else if(beanName.equals("axes"))
                beanIdentifier = (String)uddObject.getPropertyValue("Tag");
            else if(beanName.equals("figure"))
                beanIdentifier = (String)uddObject.getPropertyValue("Name");
            else if(beanName.equals("uitoolbar"))
                beanIdentifier = (String)uddObject.getPropertyValue("Tag");
            else if(beanName.equals("uipushtool") || beanName.equals("uitoggletool"))
                beanIdentifier = (String)uddObject.getPropertyValue("Tag") + " \"" + (String)uddObject.getPropertyValue("TooltipString") + "\"";

            
        }
        // A null or empty identifier leaves the plain bean name without parentheses.
        if(beanIdentifier != null && beanIdentifier.length() > 0)
            beanName = beanName + " (" + beanIdentifier + ")";

        return(beanName);
    }


    /**
     * Returns the list icon for the specified object, falling back to the
     * unknown icon when none is found.
     */
    private Image getIcon(Object object)
    {
        // Icons load on first use. sUnknownIcon is set first in initIcons and marks that loading
        // has run.
        if(sUnknownIcon == null)
            initIcons();

        BeanInfo beanInfo = null;
        Image image = null;

        // Retrieve the bean information for the object to view if
        // any exists.
        try
		{
            beanInfo = Introspector.getBeanInfo(object.getClass());
		}
		catch(Exception e) { }
        
        // Retrieve the object's icon if any exists.
        if(beanInfo != null)
        {
            if(object instanceof UDDObject)
            {
                UDDObject uddObject = (UDDObject)object;
                String beanName = beanInfo.getBeanDescriptor().getDisplayName();
                if(beanName.equals("uicontrol"))
                {
                    // The uicontrol Style value indexes the icon table directly, so entries 0 to 9
                    // must follow the Style numbering.
                    int typeProperty = ((Integer)(uddObject.getPropertyValue("Style"))).intValue();
                    image = ObjectView.sUIObjectIcons[typeProperty];
                }
                else if(beanName.equals("uipanel"))
                    image = ObjectView.sUIObjectIcons[UIC_PANEL];
                else if(beanName.equals("uitools.uibuttongroup"))
                    image = ObjectView.sUIObjectIcons[UIC_BUTTONGROUP];
                else if(beanName.equals("uicontainer"))
                    image = ObjectView.sUIObjectIcons[UIC_CONTAINER];
                else if(beanName.equals("uitoolbar"))
                    image = ObjectView.sUIObjectIcons[UIC_TOOLBAR];
                else if(beanName.equals("uipushtool"))
                    image = ObjectView.sUIObjectIcons[UIC_PUSHTOOL];
                else if(beanName.equals("uitoggletool"))
                    image = ObjectView.sUIObjectIcons[UIC_TOGGLETOOL];
            }

            // If no icon was found for the object, use the bean's
            // 16x16 color icon
            if(image == null)
                image = beanInfo.getIcon(java.beans.BeanInfo.ICON_COLOR_16x16);
        }


        // Use the unknown icon if no object icon was found
        if(image == null)
            image = sUnknownIcon;

        // Every path reaches here with an image, the unknown icon being the last fallback.
        return(new MWImageResource(image).getImage());
    }

    private void initIcons()
    {
        // Get the unknown icon
        ObjectView.sUnknownIcon = new MWImageResource("/com/mathworks/toolbox/matlab/guide/resources/unknownicon.gif").getImage();

        // Get the uicontrol icons
        ObjectView.sUIObjectIcons = new Image[NUM_ICONS];
        MWImageResource _pushb = new MWImageResource(LAYOUT_RES + "buttonicon.gif");
        ObjectView.sUIObjectIcons[UIC_PUSHB] = _pushb.getImage();
        MWImageResource _slider = new MWImageResource(LAYOUT_RES + "scrollbaricon.gif");
        ObjectView.sUIObjectIcons[UIC_SLIDER] = _slider.getImage();
        MWImageResource _radiob = new MWImageResource(LAYOUT_RES + "radiobuttonicon.gif");
        ObjectView.sUIObjectIcons[UIC_RADIOB] = _radiob.getImage();
        MWImageResource _checkb = new MWImageResource(LAYOUT_RES + "checkboxicon.gif");
        ObjectView.sUIObjectIcons[UIC_CHECKB] = _checkb.getImage();
        MWImageResource _edit = new MWImageResource(LAYOUT_RES + "edittexticon.gif");
        ObjectView.sUIObjectIcons[UIC_EDIT] = _edit.getImage();
        MWImageResource _static = new MWImageResource(LAYOUT_RES + "texticon.gif");
        ObjectView.sUIObjectIcons[UIC_STATIC] = _static.getImage();
        MWImageResource _frame = new MWImageResource(LAYOUT_RES + "frameicon.gif");
        ObjectView.sUIObjectIcons[UIC_FRAME] = _frame.getImage();
        MWImageResource _popup = new MWImageResource(LAYOUT_RES + "popupmenuicon.gif");
        ObjectView.sUIObjectIcons[UIC_POPUP] = _popup.getImage();
        MWImageResource _listb = new MWImageResource(LAYOUT_RES + "listboxicon.gif");
        ObjectView.sUIObjectIcons[UIC_LISTB] = _listb.getImage();
        MWImageResource _toggleb = new MWImageResource(LAYOUT_RES + "togglebuttonicon.gif");
        ObjectView.sUIObjectIcons[UIC_TOGGLEB] = _toggleb.getImage();

        // Get the UDD object icons
        MWImageResource _container = new MWImageResource(LAYOUT_RES + "containericon.gif");
        ObjectView.sUIObjectIcons[UIC_CONTAINER] = _container.getImage();
        MWImageResource _panel = new MWImageResource(LAYOUT_RES + "panelicon.gif");
        ObjectView.sUIObjectIcons[UIC_PANEL] = _panel.getImage();
        MWImageResource _buttongroup = new MWImageResource(LAYOUT_RES + "buttongroupicon.gif");
        ObjectView.sUIObjectIcons[UIC_BUTTONGROUP] = _buttongroup.getImage();
        MWImageResource _toolbar = new MWImageResource(LAYOUT_RES + "toolbaricon.png");
        ObjectView.sUIObjectIcons[UIC_TOOLBAR] = _toolbar.getImage();
        MWImageResource _pushtool = new MWImageResource(LAYOUT_RES + "pushtoolicon.png");
        ObjectView.sUIObjectIcons[UIC_PUSHTOOL] = _pushtool.getImage();
        MWImageResource _toggletool = new MWImageResource(LAYOUT_RES + "toggletoolicon.png");
        ObjectView.sUIObjectIcons[UIC_TOGGLETOOL] = _toggletool.getImage();
    }
}
