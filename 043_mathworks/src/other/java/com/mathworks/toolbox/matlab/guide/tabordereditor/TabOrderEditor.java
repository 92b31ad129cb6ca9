package com.mathworks.toolbox.matlab.guide.tabordereditor;

import com.jgoodies.forms.factories.Borders;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.action.AbstractLayoutAction;
import com.mathworks.toolbox.matlab.guide.icons.MoveIcon;
import com.mathworks.toolbox.matlab.guide.palette.GObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.utils.BottomBorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TabOrderEditor extends MJPanel {
	
	private static String COMMAND_UP  =  "COMMAND_UP";
    private static String COMMAND_DOWN = "COMMAND_DOWN";
    
    private LayoutArea      fLayoutArea;          // The LayoutArea (GUIDE Workspace window)
    private ObjectRegistry  fRegistry;            // The ObjectRegistry of objects in the layout
    private RegistryHandler fRegHandler;          // Registry listener for & handling changes 
    private Object          fFigureHandle;        // The root level figure handle (UDD object)
    private Object          fCurrentParent;       // The parent whose children are listed (UDD object)
    private MJList          fListBox;             // mw.swing list holding the tab ordered items
    private ListHandler     fListHandler;         // Handler for selection changes

    // Set while this editor pushes a selection to the registry, so the
    // resulting registry notification doesn't clear the list selection.
	private boolean amSendingEvent; 

	private Vector        	fChildVector;      // Vector of children of the current parent.
	private Vector			fUiobjectVector;   // Vector of UDD uiobjects among those children. 
	private Icon[]		  	fUiobjectIcons;    // Icons indexed by control style 

	private Vector			fTabableItems = new Vector(); // References to the UDD objects 
														  // which are tab able.  
														  // Access is guarded by synchronizing on it.

    private TabOrderAction upAction;              // Action for the up button
    private TabOrderAction downAction;            // Action for the down button
	  
    /**
     * Constructs a TabOrderEditor with the given LayoutArea as its parent.
     * Gets the root object from the LayoutArea and calls
     * doActualCreation() if it is not null.  Sets the name of the Tab Order Editor to
     * ResourceManager.getString("string.tabordereditortitle")
     * 
     * @param guideArea a <code>LayoutArea</code> value
     */
    public TabOrderEditor(LayoutArea guideArea) {
    	fLayoutArea = guideArea;
    	this.setName(ResourceManager.getString("string.tabordereditortitle"));

        fFigureHandle = fLayoutArea.getRootObject();

        // With no root object nothing is built and no registry listeners are added.
        // doActualCreation is public so it can be run later.
        if (fFigureHandle != null)
            doActualCreation();
    }
    
	/**
	 * Creates the contents of the Tab Order Editor.
	 * Sets the layout of the tab order editor to
	 * <code>BorderLayout</code>. Calls: <code>
	 *     -- buildList()     
	 *     -- createImageArray()
	 *     -- buildToolbar()  
	 *     -- addListeners()  
	 *     -- updateChildList()
	 * </code>
	 */
    public void doActualCreation() {
        // Order matters. updateChildList runs last because its worker needs fRegistry from
        // addListeners, the icon array from createImageArray and the actions from buildToolbar.
        // Until fRegistry is set, the worker returns null and nothing is shown.
        setLayout(new BorderLayout());
        buildList();
        createImageArray();
        buildToolbar();
        addListeners();
        updateChildList();
    }
    /**
	 * Called when the window of the main enveloping container is closed.
	 * Removes the registry listeners via <code>removeListeners()</code>.
	 */
	public void closeWindow() {
		removeListeners();
	}

	
    private void buildToolbar ( )
    {
        MJToolBar tb = new MJToolBar ( );
        tb.setFloatable ( false );
        tb.setBorder ( new BottomBorder ( ) );
        
        // Create the up action, sending the correct arrow
        upAction = new TabOrderAction ( ResourceManager.getString(
                                        "string.Up" ), MoveIcon.MOVE_UP
                                                            .getIcon ( ),
                                                        COMMAND_UP);
        downAction = new TabOrderAction ( ResourceManager.getString( 
                                            "string.Down" ),
                                          MoveIcon.MOVE_DOWN.getIcon ( ),         
                                          COMMAND_DOWN);

        tb.add ( upAction );
        tb.add ( downAction );
        
        add ( tb, BorderLayout.NORTH );
    }

    // Add listeners to the layout ObjectRegistry
    private void addListeners ( )
    {    	
        fRegistry = ObjectRegistry.getLayoutRegistry ( );
        fRegHandler = new RegistryHandler ( this);

        fRegistry.addObjectRegistryListener ( fRegHandler );
        fRegistry.addItemListener ( fRegHandler );
    }

    // Remove the object registry listeners from the list.
    void removeListeners ( )
    {
        if ( fRegistry == null )
            return;
        fRegistry.removeObjectRegistryListener ( fRegHandler );
        fRegistry.removeItemListener ( fRegHandler );
    }

    // Create the list box, set its selection model, renderer and listener
    private void buildList ( )
    {
        fListBox = new MJList ( );
        fListBox.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );

        TabOrderListCellRenderer  lcr = new TabOrderListCellRenderer( );
        fListBox.setCellRenderer ( lcr );
        
        fListHandler = new ListHandler ( this);
        fListBox.addListSelectionListener ( fListHandler );
        
        MJScrollPane scp = new MJScrollPane ( fListBox );
        scp.setBorder ( BorderFactory.createEmptyBorder ( ) );
        
        add ( scp, BorderLayout.CENTER );
    }
    
	void processMoveEvent(ActionEvent event)
	{
		String      cmd;
		Vector 		viewVector;
		Vector      childV;
		Vector      uiobV;

		// The command is the action's name, read through the source, so the event must come from
		// an MJButton bound to a TabOrderAction.
		cmd = ((TabOrderAction)((MJButton)event.getSource()).getAction()).getName();

		int selectedIndex = fListBox.getSelectedIndex();
		// These are copied under the lock because the update worker clears fTabableItems and
		// replaces fChildVector while holding it.
		synchronized (fTabableItems) {
			viewVector = (Vector) fTabableItems.clone();
			childV	= (Vector) fChildVector.clone();
			uiobV	= (Vector) fUiobjectVector.clone();
		}
		
		
		if (selectedIndex >= 0)
		{
			// This maps the list index to a position in the full child vector, which also holds
			// children that are not uiobjects and uiobjects that are not tabable.
			int uiposition = childV.indexOf(viewVector.elementAt(selectedIndex));
			
			// The first item cannot move up and the last cannot move down; either request is a
			// no-op.
			if (COMMAND_UP.equals(cmd) && selectedIndex > 0) {
				int newUIPosition = childV.indexOf(viewVector.
						elementAt(selectedIndex - 1));
				// One moveBackward per uiobject in [newUIPosition, uiposition); other children are
				// not counted. With children [a, b(not ui), c(ui, not tabable), d] and list [a,
				// d], moving d up calls moveBackward twice, for a and c.
				for (int c = newUIPosition; c < uiposition; c++) {
					if (uiobV.indexOf(childV.elementAt(c)) >= 0) {
						fLayoutArea.moveBackward();
					}
				}
			} else if (COMMAND_DOWN.equals(cmd) && (selectedIndex + 1) < viewVector.size()) {
				int newUIPosition = childV.indexOf(viewVector
						.elementAt(selectedIndex + 1));
				// The range starts at the selected item itself. With the same children, moving a
				// down gives [0, 3), which calls moveForward twice, for a and c.
				for (int c = uiposition; c < newUIPosition; c++) {
					if (uiobV.indexOf(childV.elementAt(c)) >= 0) {
						fLayoutArea.moveForward();
					}
				}
			}
		}
	}
    
    // Kick off a thread to update the list
    void updateChildList ( )
    {
        // Each call starts a new worker. The list is gathered in runOnMatlabThread and applied to
        // the Swing list in runOnAWTEventDispatchThread.
        MatlabWorker worker = new UpdateListWorker ( );
        
        worker.start ( );
    }

    // Subclass of the worker so we can do multi-threaded updating
    // of the MJList with the children of the current parent
    private class UpdateListWorker extends MatlabWorker
    {
    	// Store the Tab order accessible items.
    	Vector icons = new Vector();
    	/**
    	 * These are per worker and index-aligned with fTabableItems: entry i describes tabable
    	 * item i.
    	 */
    	Vector labels = new Vector();
    			
        public Object runOnMatlabThread ( ) throws Exception
        {
        	Object    childVector = null;
        	
            synchronized (fTabableItems) {
	            // Without a registry the result is null and the dispatch-thread step does nothing.
	            if ( fRegistry != null )
	            {
	                fTabableItems.removeAllElements();
	                icons.clear();
	                labels.clear();
	                fCurrentParent = getTargetParent();

	                // A null parent leaves fChildVector from the previous run and returns null, so
	                // the list keeps its old contents.
	                if ( fCurrentParent != null )
	                {
	                    // Get the kids from the registry.
	                    // Parent is either selected or root of PD window.
	                	// Get a vector of the UDD child objects on this parent.
	                    fChildVector = fRegistry.getChildren ( fCurrentParent );
	                    
	                    // A vector of the subset that are uiobjects. 
	                    if (fUiobjectVector == null) {
	                        fUiobjectVector = new Vector();
	                    } else {
	                        fUiobjectVector.removeAllElements();
	                    }

	                    // Cycle through and come up with two vectors:
	                    // one with just uiobjects and one with only the tabable ones
	                    // Build the corresponding icon & label vectors as well. 
	                    // Only tabable uiobjects turn into icon-labels in the ListBox  
	                    int	lV = fChildVector.size();
	                    
	                    for (int c = 0; c < lV; c++)
	                    {
	                    	Object cv = fChildVector.elementAt(c);
	                    	boolean isui = isUiobject(cv);
	                    	if (isui) {
			                    fUiobjectVector.addElement(cv);
	                    		boolean isTab = isTabAble(cv);
	                    		
	                    		if (isTab) {	                        	    
			                        // Vectors of tab-able items, icons and labels
	                    			// have to stay in sync. 
			   						fTabableItems.addElement(cv);

			   	                    icons.addElement(getIcon(cv));
			                        labels.addElement(getLabel(cv));
	                    		}
	                        }
	                    }
	
	                    // A clone is returned so a later worker clearing fTabableItems cannot
	                    // change the vector that this worker's dispatch-thread step reads.
	                    childVector = (Object)(fTabableItems.clone());
	                }
	            }
            }
            return ( childVector );
        }

        public void runOnAWTEventDispatchThread ( Object items )
        {
            if ( items != null && fRegistry != null )
            {
				Vector children = (Vector)items;
                Object [] selObj = fRegistry.getSelectedObjects ( );
                
                int selected   = -1;
                
                TabOrderObject[] titems = new TabOrderObject[children.size()];
                for (int i = 0; i < children.size(); i++) {
                	titems[i] = new TabOrderObject((String)labels.get(i), (Icon)icons.get(i));
                	// A registry selection is mirrored only when exactly one object is selected
                	// and it is listed. A multiple selection leaves the list unselected.
                	if ( selObj != null && selObj.length == 1 &&
                         selObj[0] != null && selObj[0].equals(
                                                 children.elementAt(i) ) )
                		selected = i;            	
                }
                fListBox.setListData(titems);
 
                // Check to see if something is selected in the registry
                // which should be selected in the list.
                if ( selected >= 0 && selected < fListBox.getModel().getSize() ) {
                    // Remove the listener while selecting, so the selection
                    // isn't sent back to the registry, then add it back.
                	fListBox.removeListSelectionListener( fListHandler );
                	fListBox.setSelectedIndex( selected );
                	fListBox.ensureIndexIsVisible( selected );
                	fListBox.addListSelectionListener(fListHandler);
                }

                // Update the state of the up/down buttons
                updateToolbar();
            }
        }
    }

    // Create the array of icons for each UI control style.
    // It directly corresponds to the control style icons of GObjectProxy.
    private void createImageArray()
    {
        // The array is built once; later calls keep it.
        if (fUiobjectIcons == null)
        {
        	IconContainer[] uiobjectIcons = GObjectProxy.getControlStyleIcons ( );
            
            fUiobjectIcons = new Icon[uiobjectIcons.length];
            
            // Position c holds the icon for control style c, because getIcon uses the style value
            // directly as the index.
            for (int c = 0; c < fUiobjectIcons.length; c++)
                fUiobjectIcons[c] = uiobjectIcons[c].getIcon ( );
        }
    }

    public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        // The preferred size is always 400 by 300, whatever the contents.
        prefSize.setSize(400, 300);
        return prefSize;
    }
    
    private Object getTargetParent ( )
    {
        // With an empty selection, or one outside this figure, the current parent is kept and the
        // list stays the same.
        Object parent = fCurrentParent;
        Object tmp;
        
        Object [] selObjs = fRegistry.getSelectedObjects ( );
        
        if ( selObjs != null && selObjs.length > 0 )
        {
            if ( selObjs[0] == fFigureHandle )
            	parent = fFigureHandle;
            else
            {
                tmp = fRegistry.getParent( selObjs[0] );
                
                // This walks to the top-most ancestor. The selection is used only if that ancestor
                // is this figure's handle.
                while ( fRegistry.getParent(tmp) != null )
                    tmp = fRegistry.getParent( tmp );
                
                if ( tmp == fFigureHandle )
                {
                    // A lone selected container lists its own children. Otherwise the parent of
                    // the first selected object is listed, even when several objects are selected.
                    if ( selObjs.length == 1 && fRegistry.isParental( 
                                                            selObjs[0] ) )
                        parent = selObjs[0];
                    else
                        parent = fRegistry.getParent( selObjs[0] );
                }
            }
        }

        return ( parent );
    }

    private Icon getIcon(Object item)
	{
		Integer style = GObjectProxy.getStyleFromMATLAB(item);
		// The style must be within the range of GObjectProxy.getControlStyleIcons().
		return(fUiobjectIcons[style.intValue()]);
	}
	
    private String getLabel(Object item)
    {
    	// If introspection fails, cname stays empty and no text property is read.
    	String cname = "";
    	String[] text = null;
    	UDDObject udd = (UDDObject)item;
    	
    	try {
    		cname = Introspector.getBeanInfo(udd.getClass()).getBeanDescriptor().getDisplayName();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		String tag = (String)udd.getPropertyValue("Tag");
    	if (cname.compareTo("uicontrol") == 0) {
    		// Only the first string is shown. For example, a uicontrol tagged pushbutton1 with
    		// String "OK" gives: uicontrol (pushbutton1 "OK").
    		text = (String[])udd.getPropertyValue("String");
    	} else if (cname.compareTo("uipanel") == 0) {
    		text = (String[])udd.getPropertyValue("Title");
    	} else if (cname.compareTo("uitools.uibuttongroup") == 0) {
    		text = (String[])udd.getPropertyValue("Title");    		
    	}
    	if (text == null || text.length == 0) text = new String[] {""};
    	
    	// Empty text is left unquoted, giving e.g. uipanel (uipanel1 ).
    	if (text[0].length() != 0) {
    		text[0] = "\""+text[0]+"\"";
    	}
    	
 	   	return(cname+" ("+tag+" "+text[0]+")");
    }
    
	
	private boolean isUiobject(Object item) {
		boolean isUi = false;
		UDDObject udd = (UDDObject)item;
		
		try {
    		String cname = Introspector.getBeanInfo(udd.getClass()).getBeanDescriptor().getDisplayName();
    		// These display names count as uiobjects. That set decides which children
    		// processMoveEvent counts, uitable included, though getLabel reads no text for it.
    		if (cname.equals("uicontrol") ||
    			cname.equals("uitable") ||
    			cname.equals("uipanel") ||
    			cname.equals("uicontainer") ||
    			cname.equals("uitools.uibuttongroup")) {
    			isUi = true;
    		}
		} catch (IntrospectionException ie) {
			// Not introspectable, so not treated as a UI item
		}		
		return(isUi);
	}
	
	
	private boolean isTabAble(Object item) {
		boolean isTab = false;
		LOControlWrapper wrapper = fLayoutArea.findWrapper(item);
		// Children without a GObjectWrapper in the layout area are never tabable.
		if (wrapper != null && wrapper instanceof GObjectWrapper) {
			GObjectProxy proxy = (GObjectProxy)wrapper.getControl();
			isTab = proxy.isTabable();
		}
		return(isTab);
	}
	
    private void updateToolbar ( )
    {
        int selected = fListBox.getSelectedIndex ( );
        
        // With no selection, including an empty list, both buttons are disabled.
        if (selected < 0) {
        	downAction.setEnabled(false);
        	upAction.setEnabled(false);
        } else {
        	synchronized (fTabableItems) {
		        // The last item disables down and the first disables up, so a single item disables
		        // both.
		        if ( selected == fTabableItems.size() - 1 )
		            downAction.setEnabled ( false );
		        else
		            downAction.setEnabled ( true );
		            
		        if ( selected == 0 )
		            upAction.setEnabled ( false );
		        else
		            upAction.setEnabled ( true );
        	}
        }
    }

    private class ListHandler implements ListSelectionListener 
    {
        TabOrderEditor fLocalTabEditor;
        Object[] objects;
        
        ListHandler( TabOrderEditor tabBox )
        {
            fLocalTabEditor = tabBox;
        }
        
        void getObjects ( int[] indices )
        {
            objects = new Object[indices.length];

        	synchronized (fTabableItems) {
		        for(int c = 0;c < indices.length;c++) {
		            // List positions equal fTabableItems positions because the list data and the
		            // vector come from the same worker run.
		            objects[c] = fTabableItems.elementAt(indices[c]);
		        }
        	}
        
        	// Only a notification delivered synchronously during setSelected sees this flag. One
        	// deferred through invokeLater runs after it is reset.
        	amSendingEvent = true;
            fLocalTabEditor.fRegistry.setSelected ( objects, true, true );
            amSendingEvent = false;
        }
        
        public void valueChanged( ListSelectionEvent evt ) {
            // Intermediate events during a drag are ignored; only the final selection is sent.
            if (evt.getValueIsAdjusting ( ))
		        return;
            
            int[] indices = fListBox.getSelectedIndices ( );
            
            // A cleared selection pushes nothing to the registry but still updates the buttons.
            if ( indices.length > 0 && indices[0] >= 0)
            	getObjects( indices );
			
            updateToolbar ( );
        }
    }
    
    private class RegistryHandler implements ObjectRegistryListener, ItemListener
    {
        TabOrderEditor fLocalTabEditor;
        
        RegistryHandler ( TabOrderEditor tabBox )
        {
            fLocalTabEditor = tabBox;
        }

        public void itemStateChanged(ItemEvent e) {
   	        // The list and buttons are only touched on the event dispatch thread.
   	        if ( EventQueue.isDispatchThread() )
    	        processStateChange();
	        else {
	            EventQueue.invokeLater ( new Runnable ( ) {
	                public void run ( )
	                {
	                    processStateChange ( );
	                }
	            } );
	        }
     
        }
        
        private void processStateChange ( )
        {
            if (!amSendingEvent)
                fListBox.clearSelection ( );

            // Parents are compared by reference. The list is rebuilt when the target parent
            // changes or the selection was made in the layout, so the list mirrors it; the list's
            // own selection only needs the buttons refreshed.
            if ( getTargetParent() != fCurrentParent || !amSendingEvent ) {
                fLocalTabEditor.updateChildList (); 
            } else {
            	updateToolbar();
            }
        }

        public void transactionStarted(ObjectRegistryEvent evt) {
        }
        public void transactionEnded(ObjectRegistryEvent evt) {
        }
        public void objectChanged(ObjectRegistryEvent evt) {
            // Any change, move, registration or removal rebuilds the whole list.
            fLocalTabEditor.updateChildList (); 
        }
        public void objectMoved(ObjectRegistryEvent evt) {
            fLocalTabEditor.updateChildList (); 
        }
        public void objectRegistered(ObjectRegistryEvent evt) {
            fLocalTabEditor.updateChildList (); 
        }
        public void objectUnregistered(ObjectRegistryEvent evt) {
            fLocalTabEditor.updateChildList (); 
        }
    }

    class TabOrderListCellRenderer extends MJLabel implements ListCellRenderer
	{
		public TabOrderListCellRenderer() 
		{
			setBorder(Borders.createEmptyBorder("1dlu, 2dlu, 1dlu, 2dlu"));
			setOpaque(true);
		}
	
		public Component getListCellRendererComponent(JList list, Object value, int index, 
													  boolean isSelected, boolean cellHasFocus) {

			TabOrderObject tabObject = (TabOrderObject) value;
			setIcon(tabObject.getIcon());
			setText(tabObject.getLabel());

			// The label is opaque, so the look-and-feel list colors must be set for both states.
			if (isSelected) {
				setBackground(UIManager.getColor ( "List.selectionBackground" ));
				setForeground(UIManager.getColor ( "List.selectionForeground" ));
			} else {
				setBackground(UIManager.getColor ( "List.background" ));
				setForeground(UIManager.getColor ( "List.foreground" ));
			}
			return(this);
		}
	}
    
    
    // Action for a button in the toolbar
    class TabOrderAction extends AbstractLayoutAction
    {
        public TabOrderAction( String title, Icon icon, String command )
        {
            super( title );
            
            setButtonOnlyIcon( icon );
            // The name doubles as the command that processMoveEvent reads.
            setName ( command );
            
            // The buttons start disabled until updateToolbar sees a selection.
            setEnabled ( false );
        }

        protected void performAction ( ActionEvent e )
        {
            processMoveEvent ( e );
        }
    }
    
    class TabOrderObject {
    	private String label;
    	private Icon icon;
    	
    	public TabOrderObject(String label, Icon icon) {
        	this.label = label;
         	this.icon = icon;   	    		
    	}
    	
    	public String getLabel() {
        	return(label);
    	}
    	
    	public Icon getIcon() {
    		return(icon);
    	}
    }
    
}
