package com.mathworks.ide.objectbrowser;

import com.mathworks.hg.util.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectView extends MWPanel implements ItemSelectable
{

    /* Define the type indices */
    private static final int UIC_PUSHB         = 0;
    private static final int UIC_SLIDER        = 1;
    private static final int UIC_RADIOB        = 2;
    private static final int UIC_CHECKB        = 3;
    private static final int UIC_EDIT          = 4;
    private static final int UIC_STATIC        = 5;
    private static final int UIC_FRAME         = 6;
    private static final int UIC_POPUP         = 7;
    private static final int UIC_LISTB         = 8;
    private static final int UIC_TOGGLEB       = 9;
    private static final int UIC_CONTAINER     = 10;    
    private static final int UIC_PANEL         = 11;    
    private static final int UIC_BUTTONGROUP   = 12;            
    /**
     * Length of sUIObjectIcons; must exceed the largest index above.
     */
    private static final int NUM_ICONS         = 13;      
      
    private static final String  LAYOUT_RES    = "/com/mathworks/ide/layout/lowidgets/resources/";

    private static Image[] sUIObjectIcons = null;
    private static Image sUnknownIcon = null;
      
    // hold the registry
    private ObjectRegistry fRegistry = null;
    // create a listener for the registry
    private RegistryHandler fRegistryHandler;
    // hold the MWTList
    private MWTList fList;
    // keep a unique id to assign to the items
    private int fUniqueID;
    // hold objects as the UI list doesn't
    private Hashtable fObjects;
    // need to keep a list of nodes that are expanded in the list
    private Vector fExpandedNodes;
    
    /**
     * When true, newly registered or moved objects force their ancestors open.
     */
    private boolean fAutoExpand = false;

    transient private ItemListener fItemListener;    
    private transient int fTransactionCount;
   
    /**
     * Constructor
     * Provides standard Java GUI to allow users to view and 
     * select the graphics objects
     *
     */
    public ObjectView()
    {
	this(ObjectRegistry.getRegistry());
    }

    /**
     * Constructor that takes a registry to use 
     *
     */
    public ObjectView(ObjectRegistry registry)
    {
	fRegistryHandler = new RegistryHandler();
	fList = new MWTList(true, true); 
	
        fList.setFont(new Font("SansSerif", Font.PLAIN, 10));
	fList.setMultiSelection(true);
	// add listeners
	ListHandler lh = new ListHandler();
	fList.addMWTListListener(lh);
	fList.addItemListener(lh);

	// set the default UI
	setOpaque(false);
	setLayout(new BorderLayout());
	add(fList, BorderLayout.CENTER);
	
	// initialize the variables
	fTransactionCount = 0;
	// Ids double as Integer keys in fObjects.
	fUniqueID = 0; // start at zero so we can use an int rep of the item id
	fObjects = new Hashtable();
	fExpandedNodes = new Vector();
	fAutoExpand = false;
	
	// set the registry
	setRegistry(registry);
    }
    
    public void setFont(Font f)
    {
	super.setFont(f);

	// pass this to the list
	fList.setFont(f);
	repaint();
    }

    /** 
     * set the registry to listen to 
     *
     */
    public void setRegistry(ObjectRegistry registry)
    {
	// remove the listeners and handler from the old one
	if(fRegistry != null)
	{
	    fRegistry.removeItemListener(fRegistryHandler);
	    fRegistry.removeObjectRegistryListener(fRegistryHandler);
	}
	
	// add the handler and listeners from the new one
	if(registry != null)
	{
	    registry.addItemListener(fRegistryHandler);
	    registry.addObjectRegistryListener(fRegistryHandler);
	}

	fRegistry = registry;

	// get ready to reload it
	populate();
    }
    
    public boolean getAutoExpand()
    {
	return fAutoExpand;
    }
    
    public void setAutoExpand(boolean autoExpand)
    {
	fAutoExpand = autoExpand;
    }

    public Dimension getPreferredSize()
    {
	Dimension ui = InspectorUIResources.getPreferredSize();
	// Tall enough for twelve rows of the list's cell height.
	return(new Dimension(ui.width, fList.getCellHeight()*12));
    }

    /**
     * Select an object
     * Used to set the selected object.
     *
     */
    public void select(Object o)
    {
	// clear the selection and select the one just sent in
	fList.unselectAll();
	fList.selectItem(findCell(o));
	if (fItemListener!=null) 
	{
	    // The event carries a null item, so listeners must read the selection through
	    // getSelectedObjects rather than getItem.
	    ItemEvent itemEvent=new ItemEvent(this,ItemEvent.ITEM_STATE_CHANGED,null,
					      ItemEvent.SELECTED);
	    fItemListener.itemStateChanged(itemEvent);
	}
    }
    
    public Object[] getSelectedObjects()
    {
	// The array is sized from the list's selection count and filled by walking the selected ids,
	// so the two must agree.
	int size = fList.getSelectedObjects().length;
	int i = 0;
	Object[] rc = new Object[size];
	for (int id = fList.getFirstSelectedItem(); id != -1; id = fList.getNextSelectedItem(id))     
	{	    
	    rc[i++] = fObjects.get(new Integer(id));
	}
	return(rc);
    }
    
    public synchronized void addItemListener(ItemListener l) 
    {
	fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    
    public synchronized void removeItemListener(ItemListener l) 
    {
	fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }
    
    public void addActionListener(ActionListener l)
    {
	fList.addActionListener(l);
    }
    
    public void removeActionListener(ActionListener l)
    {
	fList.removeActionListener(l);
    }
    
    public void requestFocus()
    {
	fList.requestFocus();
    }
    
    private class ListHandler implements MWTListListener, ItemListener
    {
	public void itemStateChanged(ItemEvent e)
	{
	    // set the items that are selected in the registry
	    ItemSelectable is = e.getItemSelectable();
	   
	    // determine the list of selected items using the mwtlist
	    int[] ids =	fList.getSelectedIds();
	    Object[] selectedObjs = new Object[ids.length];
	    for(int i=0; i<selectedObjs.length; i++)
		selectedObjs[i] = fObjects.get(new Integer(ids[i]));
	    
	    if(fRegistry != null)
	    {
		// change the registry resolving duplicates
		fRegistry.setSelected(selectedObjs, true, true);
	    }
	}
	
	/**
	 * The panel is hidden while children are added so the list is not redrawn for each one, and
	 * shown again only if it was visible before.
	 */
	public void expandItem(MWTListEvent e)
	{
	    int itemID = e.getItemId();
	    Object o = fObjects.get(new Integer(itemID));
	    boolean visible = isVisible();
	    if(visible)
		setVisible(false);
	    
	    // Recording the object lets later re-adds of this node come back expanded.
	    if(o != null && !fExpandedNodes.contains(o))
		// keep track of expanded nodes
		fExpandedNodes.addElement(o);
	    expand(itemID);

	    if(visible)
		setVisible(true);	    
	}
	
	public void collapseItem(MWTListEvent e)
	{
	    int itemID = e.getItemId();
	    Object o = fObjects.get(new Integer(itemID));
	    boolean visible = isVisible();
	    if(visible)
		setVisible(false);
	    // Forgetting the object makes later re-adds of this node come back collapsed.
	    if(o != null && fExpandedNodes.contains(o))
		// remove value from expanded nodes so it collapses
		fExpandedNodes.removeElement(o);
	    collapse(itemID);

	    if(visible)
		setVisible(true);	    	    
	}
	
	public void scrollList(MWTListEvent e)
	{
	}
    }
    
    /**
     * private class to handle worker threads
     */
    private abstract class RegistryHandlerWorker extends MatlabWorker    
    {
	Object fRegistryEvent;

	public RegistryHandlerWorker(Object evt)
	{
	    super();
	    fRegistryEvent = evt;
	}
    }
    
    /**
     * inner class to handle registry events
     *
     */
    private class RegistryHandler implements ItemListener, ObjectRegistryListener
    {
	/** get item changed messages from the registry */
	public void itemStateChanged(ItemEvent e) 
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{
		    ItemEvent evt = (ItemEvent)fRegistryEvent;
		    Object[] items = (Object[])evt.getItem();
		    
		    boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);

		    boolean visible = isVisible();
		    if(visible)
			setVisible(false);
		    
		    for(int i=0; i<items.length; i++)
		    {
			int itemID = findCell(items[i]);
			if(itemID != -1)
			{
			    // Only cells whose state differs are changed; objects without a cell are ignored.
			    if(fList.isSelected(itemID) != selected)
			    {
				if(selected)
				    fList.selectItem(itemID);
				else
				    fList.unselectItem(itemID);
			    }
			}
		    }
		    
		    if(visible)
			setVisible(true);	    	    
		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}

	/** get objectRegistered messages from the registry */
	public void objectRegistered(ObjectRegistryEvent e) 
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{
		    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
		    Object[] items = evt.getObjects();
		    Object parent = evt.getParent();
		    int parentID = findCell(parent);
		    int index = evt.getPosition();
		    boolean visible = isVisible();
		    if(visible)
			setVisible(false);

		    // expand the parent
		    if(parentID != -1)
		    {
			if(!fList.isItemKiddable(parentID))
			    fList.setItemKiddable(parentID, true);
			
			// Expanding fills in all of the parent's children from the registry, the new ones
			// included, so the first two branches need no explicit add.
			if(fAutoExpand && !fList.isItemTwisted(parentID))
			{
			    if(!fExpandedNodes.contains(parent))
				// keep track of expanded nodes
				fExpandedNodes.addElement(parent);
			    fList.setItemTwisted(parentID, true);
			    expand(parentID);
			}
			else if(!fAutoExpand && fExpandedNodes.contains(parent))
			{
			    fList.setItemTwisted(parentID, true);
			    expand(parentID);		    
			}
			else if(fList.isItemTwisted(parentID))
			{
			    // A position of -1 means append; otherwise the items go to consecutive slots, e.g.
			    // index 2 with three items uses 2, 3 and 4.
			    if(index != -1)
			    {
				for(int i=0; i<items.length; i++)
				    insertCell(items[i], parentID, index+i);
			    }
			    else
			    {
				for(int i=0; i<items.length; i++)
				    // add each item
				    addCell(items[i], parentID);
			    }
			}
		    }
		    else
		    {
			// A null parent means top-level objects, which are recorded as expanded so their
			// children are shown too.
			if(parent == null)
			{
			    for(int i=0; i<items.length; i++)
			    {
				// parent is null so top level object
				fExpandedNodes.addElement(items[i]);
				addCell(items[i], -1);
			    }
			}
			else
			{
			    // expand the closest parent
			    if(fAutoExpand)
				expandToHere(parent);
			}
		    }
		    
		    if(visible)
			setVisible(true);	    
		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}

	/** get objectUnregistered messages from the registry */
	public void objectUnregistered(ObjectRegistryEvent e) 
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{
		    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
		    Object[] items = evt.getObjects();
		    Object[] parents = evt.getOldParents();

		    boolean visible = isVisible();
		    int look = PlatformInfo.getAppearance();
		    boolean jnum = (look == 0);
		    if(visible)
			setVisible(false);
		    
		    for(int i=0; i<items.length; i++)
		    {
			// remove each item
			removeCell(items[i]);
		    }

		    // On appearance 0 parents stay expandable even when empty, matching how addCell sets
		    // the kiddable flag.
		    if(!jnum)
		    {
			// check if there are any children left under its parents
			for(int i=0; i<parents.length; i++)
			{
			    if(evt.getObjectRegistry().getChildren(parents[i]).size() == 0)
			    {
				int id = findCell(parents[i]);
				// not any items so reset kiddable
				if(id != -1)
				{
				    if(fList.isItemKiddable(id))
					fList.setItemKiddable(id, false);
				}
			    }
			}
		    }
		    
		    if(visible)
			setVisible(true);	    	    
		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}

	/** get objectChanged messages from the registry */
	public void objectChanged(ObjectRegistryEvent e) 
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{
		    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
		    Object[] items = evt.getObjects();
		    boolean change = false;
		    for(int i=0; i<items.length; i++)
		    {
			// find the associated item
			int itemID = findCell(items[i]);
			if(itemID != -1)
			{
			    // update the view with new values
			    fList.setItemString(itemID, getLabel(items[i]));
			    fList.setItemIcon(itemID, getIcon(items[i]));
			    change = true;
			}
		    }
		    if(change)
			fList.repaint(5);

		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}

	/** get objectMoved messages from the registry */
	public void objectMoved(ObjectRegistryEvent e) 
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{

		    ObjectRegistryEvent evt = (ObjectRegistryEvent)fRegistryEvent;
		    Object[] items = evt.getObjects();
		    Object[] parents = evt.getOldParents();
		    int newParentID = findCell(evt.getParent());
		    int index = evt.getPosition();
		    boolean visible = isVisible();
		    boolean addList = true;
		    int look = PlatformInfo.getAppearance();
		    boolean jnum = (look == 0);
		    boolean[] selected = new boolean[items.length];

		    if(visible)
			setVisible(false);

		    // Selection is read before removeCell so it can be restored on the new cells through
		    // the registry afterwards.
		    for(int i=0; i<items.length; i++)
		    {
			// remember the selection state
			selected[i] = evt.getObjectRegistry().isSelected(items[i]);
			// remove the item and add it to its new parent
			removeCell(items[i]);
		    }
		    
		    // expandToHere returns true when it expanded something, and expanding adds children
		    // straight from the registry, including the moved items; adding them again here would
		    // be redundant.
		    if(fAutoExpand)
			// expand to the level of the new parent
			addList = !expandToHere(evt.getParent());

		    // Moved items are only added when the new parent is top level (-1) or already open;
		    // under a closed parent they appear when it is expanded.
		    if(addList && (newParentID == -1 || fList.isItemTwisted(newParentID)))
		    {
			for(int i=0; i<items.length; i++)
			{
			    if(index != -1)
				insertCell(items[i], newParentID, index+i);
			    else
				addCell(items[i], newParentID);
			}
		    }
		    
		    // select the object again	
		    for(int i=0; i<items.length; i++)
		    {
			Object[] cItems = new Object[]{items[i]};
			evt.getObjectRegistry().setSelected(cItems, selected[i], false);
		    }
		    
		    if(!jnum)
		    {
			// what about the parents
			for(int i=0; i<parents.length; i++)
			{
			    // check if there are any children left under its parents
			    if(evt.getObjectRegistry().getChildren(parents[i]).size() == 0)
			    {
				int id = findCell(parents[i]);
				// not any items so reset kiddable
				if(id != -1)
				{
				    if(fList.isItemKiddable(id))
					fList.setItemKiddable(id, false);
				}
			    }
			}
			
		    }
		    
		    if(visible)
			setVisible(true);	    	    
		    
		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}

	/** get transactionStarted messages from the registry */
	public void transactionStarted(ObjectRegistryEvent e)
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{
		    // Transactions can nest: the view stays hidden until the count returns to zero. While
		    // hidden, the other handlers see isVisible() false and therefore never re-show it.
		    fTransactionCount++;
		    if(isVisible())
			setVisible(false);
		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}

	/** get transactionEnded messages from the registry */
	public void transactionEnded(ObjectRegistryEvent e)
	{
	    RegistryHandlerWorker worker = new RegistryHandlerWorker(e)
	    {
		public Object construct()
		{
		    // make sure transactions are subtractive
		    fTransactionCount--;
		    // Clamped at zero so an unmatched end cannot leave the count negative and keep the
		    // view hidden through the next transaction.
		    if(fTransactionCount < 0)
			fTransactionCount = 0;
		    
		    // need to check if there are no transactions
		    if(fTransactionCount == 0)
			ObjectView.this.setVisible(true);	    	    
		    return(null);
		}
		
		public void finished(Object o)
		{
		}
	    };
	    worker.start();
	}
    }

    /** expand all the parents of this object in the list */
    private boolean expandToHere(Object o)
    {
	
	boolean done = false;
	if(o == null || fRegistry == null)
	    return(false);

	// need to continue expanding until the item is reached
	Object parent = fRegistry.getParent(o);
	done = expandToHere(parent);

	int oID = findCell(o);
	// if the object is not expanded so expand it
	if(oID != -1 && !fList.isItemTwisted(oID))
	{
	    if(!fExpandedNodes.contains(o))
		// keep track of expanded nodes
		fExpandedNodes.addElement(o);
	    fList.setItemTwisted(oID, true);
	    expand(oID);
	    done = true;
	}
	return(done);
    }
    
    private void expand(int parentID)
    {
	if(fRegistry != null)
	{	    
	    // hold the expanded object
	    Object o = fObjects.get(new Integer(parentID));
	    // expand the parent by adding the children based on the registry
	    Vector children = fRegistry.getChildren(o);
	    for(int i=0; i<children.size(); i++)
		addCell(children.elementAt(i), parentID);
	}	
    }
    
    /** collapse the node */
    private void collapse(int itemID)
    {
	// collapse by removing the descendants
	int[] descendants = fList.getDescendants(itemID);
	
	if(descendants != null && descendants.length>0)
	{
	    for(int i=0; i<descendants.length; i++)
		fObjects.remove(new Integer(descendants[i]));
	}
	fList.removeDescendants(itemID);
    }
    
    /**
     * find the cell value given an object
     */
    private int findCell(Object o)
    {
	// linear search over the stored objects
	Enumeration it = fObjects.keys();
	int ret = -1;
	while(it.hasMoreElements() && ret == -1)
	{
	    Integer key = (Integer)it.nextElement();
	    if(fObjects.get(key) == o)
		ret = key.intValue();
	}
	return(ret);
	
    }
    
    private void removeCell(Object o)
    {
	// remove the cell from the list
	int itemID = findCell(o);
	if(itemID != -1)
	    removeCell(itemID);
    }
    
    /**
     * remove a cell
     * removes a cell from the view
     */
    private void removeCell(int itemID)
    {
	// The parent is looked up before the item is removed, so its expand control can be cleared on
	// non-zero appearances once its last child is gone.
	if(fRegistry != null)
	{	
	    Object o = fObjects.get(new Integer(itemID));
	    Object parent = fRegistry.getParent(o);
	    int parentID = parent != null ? findCell(parent) : -1;
	    int[] descendants = fList.getDescendants(itemID);
	    int look = PlatformInfo.getAppearance();
	    boolean jnum = (look == 0);	    
	    // remove all its descendants
	    if(descendants != null && descendants.length>0)
	    {
		for(int i=0; i<descendants.length; i++)
		    fObjects.remove(new Integer(descendants[i]));
		fList.removeDescendants(itemID);
	    }
	    // remove the item itself
	    fObjects.remove(new Integer(itemID));
	    fList.remove(itemID);
	    if(parent != null && parentID != -1 && !jnum)
	    {
		// check if the parent is kiddable but has any children
		if(fList.isItemKiddable(parentID) 
		   && fRegistry.getChildren(parent).size() == 0)
		    fList.setItemKiddable(parentID, false);
	    }
	}
    }
    
    /**
     *  insertCell
     *  insert a cell at a certain position
     */
    private void insertCell(Object o, int parentID, int position)
    {
	if(fRegistry != null)
	{	
	    boolean isParental = fRegistry.isParental(o);
	    boolean isSelected = fRegistry.isSelected(o);
	    boolean hasChildren = fRegistry.getChildren(o).size() > 0; 
	    boolean isTwisted = (o != null && fExpandedNodes.contains(o));
	    Object parent = fRegistry.getParent(o);
	    int pID = parent != null ? findCell(parent) : -1;
	    int look = PlatformInfo.getAppearance();
	    boolean jnum = (look == 0);
	    if(findCell(o) != -1)
		removeCell(o);
	    boolean kiddable = false;
	    if(jnum)
		kiddable = isParental;
	    else
		kiddable = isParental & hasChildren;
	    
	    fList.insert(parentID, position, fUniqueID, getLabel(o), getIcon(o), kiddable);
	    fObjects.put(new Integer(fUniqueID), o);
	    fUniqueID++;
	    if(isSelected)
		fList.selectItem(fUniqueID-1);
	    else
		fList.unselectItem(fUniqueID-1);
	    if(isTwisted)
	    {
		fList.setItemTwisted(fUniqueID-1, true);
		expand(fUniqueID-1);		    
	    }
	    if(!jnum)
	    {
		if(pID != -1 && !fList.isItemKiddable(pID))
		    fList.setItemKiddable(pID, true);
	    }
	}
    }

    /**
     *  adds a cell
     */
    private void addCell(Object o, int parentID)
    {	
	if(fRegistry != null)
	{	
	    boolean isParental = fRegistry.isParental(o);
	    boolean isSelected = fRegistry.isSelected(o);
	    boolean hasChildren = fRegistry.getChildren(o).size() > 0; 
	    boolean isTwisted = (o != null && fExpandedNodes.contains(o));
	    Object parent = fRegistry.getParent(o);
	    int pID = parent != null ? findCell(parent) : -1;
	    int look = PlatformInfo.getAppearance();
	    boolean jnum = (look == 0);
	    // An object may appear in the list at most once, so any existing cell for it, with its
	    // descendants, is dropped before the new one is added.
	    if(findCell(o) != -1)
		removeCell(o);
	    // On appearance 0 every parental object shows an expand control even with no children; on
	    // other appearances it needs at least one child, and the parent is then made expandable
	    // once this child exists.
	    boolean kiddable = false;
	    if(jnum)
		kiddable = isParental;
	    else
		kiddable = isParental & hasChildren;
	    
	    // The new cell's id is the current fUniqueID, which is incremented right after, so
	    // fUniqueID-1 below always names the cell just added; ids are never reused until populate
	    // resets the counter.
	    fList.add(parentID, fUniqueID, getLabel(o), getIcon(o), kiddable);
	    fObjects.put(new Integer(fUniqueID), o);
	    fUniqueID++;
	    if(isSelected)
		fList.selectItem(fUniqueID-1);
	    else
		fList.unselectItem(fUniqueID-1);
	    // Objects recorded in fExpandedNodes are re-expanded whenever they are re-added, which
	    // recursively adds their children through expand().
	    if(isTwisted)
	    {
		fList.setItemTwisted(fUniqueID-1, true);
		expand(fUniqueID-1);		    
	    }
	    if(!jnum)
	    {
		if(pID != -1 && !fList.isItemKiddable(pID))
		    fList.setItemKiddable(pID, true);
	    }
	}
    }
    
    /**
     *  populate - takes the top level items and builds the list
     *  this is where the children are added recursively
     * 
     */
    private void populate()
    {
	boolean visible = isVisible();
	if(visible)
	    setVisible(false);
	
	// clear any old stuff
	fList.removeAll();
	fObjects.clear();
	fExpandedNodes.removeAllElements();
	
	fUniqueID = 0;
	if(fRegistry != null)
	{
	    // want to show all top-level frames
	    Vector items = fRegistry.getTopLevelObjects();
	    // Top-level objects are recorded as expanded so addCell opens them and shows their
	    // children.
	    for(int i=0; i<items.size(); i++)
	    {
		fExpandedNodes.addElement(items.elementAt(i));
		addCell(items.elementAt(i), -1);
	    }	 
	}
	
	if(visible)
	    setVisible(true);
    }
    
    /** get the label to display for the object */
    private String getLabel(Object o)
    {
	String label = "";
	if(o instanceof BrowserInfo)
	{
	    label = ((BrowserInfo)o).getBrowserLabel();
	}
	else if(o instanceof Component)
	{
	    label = ((Component)o).getName();
	}
		
	// Falls back to the bean name when the object gives no label or an empty one.
	if(label == null || label.equals(""))
	{
	    label = getBeanName(o);
	}
	return(label);
    }
    
    /** 
     * get a display name for the bean, with extra details for known types
     */
    private String getBeanName(Object obj)
    {
	BeanInfo beanInfo = null;
	String name = "";
	try 
	{
	    beanInfo = Introspector.getBeanInfo(obj.getClass());
	} 
	catch (Exception e) 
	{
	}    
	
	if(beanInfo != null) 
	{
	    name = beanInfo.getBeanDescriptor().getDisplayName();
	}
	else 
	{
	    // Without bean info the short class name is used, e.g. "a.b.Foo" gives "Foo"; with no
	    // package lastIndexOf is -1 and the whole name is kept.
	    name = obj.getClass().getName();
	    // remove everything up to and including the last '.'
	    int startIndex = name.lastIndexOf('.');
	    name = name.substring(startIndex+1);
	}
	
	// handle multiple instances of the same bean type
	String extras = null;
	if(obj instanceof Component)
	    // use the name
	    extras = ((Component)obj).getName();
	else if(obj instanceof UDDObject)
	{
	    String type = name;
	    // add the tag and whatever strings?
	    UDDObject uddObj = (UDDObject)obj;
	    if(type.equals("uicontrol"))
	    {
		String[] strings = (String[])uddObj.getPropertyValue("String");
		// get the first one if there is one
		String displayString = (strings != null && strings.length>0) ? strings[0] : "";
		extras = (String)uddObj.getPropertyValue("Tag") + " \"" + displayString + "\"";
	    }
	    else if(type.equals("uipanel") || type.equals("uitools.uibuttongroup"))
	    {
		String[] titles = (String[])uddObj.getPropertyValue("Title");
		// get the first one if there is one
		String displayTitle = (titles != null && titles.length>0) ? titles[0] : "";
		extras = (String)uddObj.getPropertyValue("Tag") + " \"" + displayTitle + "\"";
	    }
	    
	    else if(type.equals("uicontainer"))
		extras = (String)uddObj.getPropertyValue("Tag");
	    else if(type.equals("uimenu"))
		extras = (String)uddObj.getPropertyValue("Label");
	    else if(type.equals("uicontextmenu"))
		extras = (String)uddObj.getPropertyValue("Tag");
	    else if(type.equals("axes"))
		extras = (String)uddObj.getPropertyValue("Tag");
	    else if(type.equals("figure"))
		extras = (String)uddObj.getPropertyValue("Name");
	}
	// Extras are appended in parentheses, e.g. a uicontrol with Tag "ok" and String {"OK"} becomes
	// uicontrol (ok "OK").
	if(extras != null && extras.length()>0)
	    name += (" (" + extras + ")");
	return(name);
    }

    private Image getIcon(Object o)
    {
	// Icons are loaded lazily on first use and shared by all instances through the static fields.
	if(sUnknownIcon == null)
	    initIcons();

	BeanInfo beanInfo = null;
	Image image = null;
	try 
	{
	    beanInfo = Introspector.getBeanInfo(o.getClass());
	} 
	catch (Exception e) 
	{
	}

	if(beanInfo != null)
	{
	    // what kind of object is this?
	    if(o instanceof UDDObject)
	    {
		UDDObject obj = (UDDObject)o;
		String type =  beanInfo.getBeanDescriptor().getDisplayName();
		if(type.equals("uicontrol"))
		{
		    // get the style to determine what icon this is
		    int style = ((Integer)obj.getPropertyValue("Style")).intValue();
		    image = sUIObjectIcons[style];
		}
		else if(type.equals("uipanel"))
		{
		    image = sUIObjectIcons[UIC_PANEL];
		}
		else if(type.equals("uitools.uibuttongroup"))
		{
		    image = sUIObjectIcons[UIC_BUTTONGROUP];
		}
		else if(type.equals("uicontainer"))
		{
		    image = sUIObjectIcons[UIC_CONTAINER];
		}
	    }
	    // Types with no specific icon fall back to the bean's 16x16 color icon, then to the
	    // unknown icon.
	    if(image == null)
		image = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
	}

	if(image == null)
	    // if there is no icon use a default unknown icon
	    image = sUnknownIcon;

	MWImageResource imRes = new MWImageResource(image);
	return(imRes.getImage());
    }
    
    private void initIcons()
    {
	
	sUnknownIcon = (new MWImageResource("/com/mathworks/ide/resources/unknownicon.gif")).getImage();

	sUIObjectIcons = new Image[NUM_ICONS];
	MWImageResource imRes = new MWImageResource(LAYOUT_RES + "buttonicon.gif");
	sUIObjectIcons[UIC_PUSHB] = imRes.getImage();

	imRes = new MWImageResource(LAYOUT_RES + "scrollbaricon.gif");
	sUIObjectIcons[UIC_SLIDER] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "radiobuttonicon.gif");
	sUIObjectIcons[UIC_RADIOB] = imRes.getImage();

	imRes = new MWImageResource(LAYOUT_RES + "checkboxicon.gif");
	sUIObjectIcons[UIC_CHECKB] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "edittexticon.gif");
	sUIObjectIcons[UIC_EDIT] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "texticon.gif");
	sUIObjectIcons[UIC_STATIC] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "frameicon.gif");
	sUIObjectIcons[UIC_FRAME] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "popupmenuicon.gif");
	sUIObjectIcons[UIC_POPUP] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "listboxicon.gif");
	sUIObjectIcons[UIC_LISTB] = imRes.getImage();

	imRes = new MWImageResource(LAYOUT_RES + "togglebuttonicon.gif");
	sUIObjectIcons[UIC_TOGGLEB] = imRes.getImage();	  

	imRes = new MWImageResource(LAYOUT_RES + "containericon.gif");
	sUIObjectIcons[UIC_CONTAINER] = imRes.getImage();	    

	imRes = new MWImageResource(LAYOUT_RES + "panelicon.gif");
	sUIObjectIcons[UIC_PANEL] = imRes.getImage();	    

	imRes = new MWImageResource(LAYOUT_RES + "buttongroupicon.gif");
	sUIObjectIcons[UIC_BUTTONGROUP] = imRes.getImage();
    }
}
