package com.mathworks.ide.layout.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.ObjectRegistry;

import java.util.Vector;

/** 
 * Represents a node in the menu hierarchy.
 */
public class MenuNode {
    /** Node type for root. */
    public final static int ROOT = 0;
    
    /** Node type for UIMenus. */
    public final static int UIMENU = 1;
    
    /** Node type for UIContextMenus. */
    public final static int UICONTEXTMENU = 2;
    
    /** Number of node types. */
    public final static int NUM_TYPES = 3;
    
    /**
     * Used by PropertySetObserver on every completed set, so it must be assigned through setTarget
     * before any setter runs.
     */
    private MWCommandTarget fTarget;
    
    private int fType;              // node type
    private double fHandle;         // menu's handle
    private UDDObject fMenu;        // menu uddobject

    private MenuNode fParent;       // parent node
	private Vector fChildren;       // child nodes

	private String fLabel;          // menu's label
    private String fTag;            // menu's tag
    private String fCallback;       // menu's callback
    private boolean fChecked;       // menu's check box setting
    private boolean fSeparator;     // menu's separator box setting
    private boolean fEnabled;       // menu Enable property
    private String fAccelerator;    // menu's accelerator
    
    /** 
     * Creates a node with the specified type, handle, and UDD node.
     *
     * @param   type    Node type: 
     *                      MenuNode.ROOT
     *                      MenuNode.UIMENU
     *                      MenuNode.UICONTEXTMENU
     * @param   handle  uimenu or uicontextmenu's handle
     * @param   menu    uimenu or uicontextmenu's UDDObject
     */
    public MenuNode(int type, double handle, UDDObject menu,
								Object[] props) {
        // Defaults are filled in before updateProperties so that properties missing from props
        // keep them: Enable defaults to true, the rest to null or false.
        fType = type;
        fHandle = handle;
        fMenu = menu;

        fParent = null;
        fChildren = new Vector();
        fLabel = null;
        fTag = null;
        fCallback = null;
        fAccelerator = null;
        fChecked = false;
        fSeparator = false;
        fEnabled = true;
        updateProperties(props);
    }
    
    /**
     * Creates a node with type MenuNode.ROOT, handle 0, and null UDD node.
     */
    public MenuNode() {
        // The root has no handle, no UDD object and no properties, so fireObjectChangedEvent does
        // nothing for it.
        this(ROOT, 0D, null, null);
    }
    
    /**
     * Adds child node to this node.
     *
     * @param   node    Node to add
     */
    public void addChild(MenuNode node) {
        // Null is ignored. Duplicates are not checked, so adding the same node twice lists it
        // twice.
        if (node != null) {
            fChildren.addElement(node);
        	node.setParent(this);
        }
    }
    
    /**
     * Removes child node from this node.
     *
     * @param   node    Node to remove
     */
    public void removeChild(MenuNode node) {
        if (node != null) {
            // Only the first equal element is removed. The parent link is cleared even when node
            // was not a child here.
            fChildren.removeElement(node);
            node.setParent(null);
        }
    }
    
    /**
     * Returns the menu's handle.
     */
    public double getHandle() {
        return fHandle;
    }
    
    /**
     * Returns the menu's UDD node.
     */
    public UDDObject getUDDNode() {
    	return fMenu;
    }
    
    /**
     * Returns this node's type.
     */
    public int getType() {
        return fType;
    }
	
	/**
	 * Gets the menu's label.
	 *
	 * @return the menu's label
	 */
	public String getLabel() {
		return fLabel;
	}
	
	/**
	 * Sets the menu's label.
	 *
	 * @param label	the label to set
	 */
	public void setLabel(String label) {
		// The label must not be null. An unchanged value sends nothing to MATLAB, so repeated
		// commits of the same text issue no set.
		if (!label.equals(fLabel)) {
			fLabel = label;
			CompletionObserver observer = new PropertySetObserver();
			MenuEditorLooper.doSetProperty(fHandle, "Label", label, observer);
		}
	}
    
    /** 
	* Gets the child's tag.
	*
	* @return the child's tag 
	*/
    public String getTag() {
        return fTag;
    }

    /**
     * Sets the child's tag.
     * 
     * @param tag	the tag to set
     */
    public void setTag(String tag) {                    
        // The tag must not be null. While fTag is still null, as on the first call from
        // updateProperties, the value is only stored. Later changes are also pushed to the native
        // object.
        if (!tag.equals(fTag)) {
	        String previousTag = fTag;
            fTag = tag;
	        if (previousTag != null) {
				updateTag(fTag);
	        }
        }
    }
    
    /**
     * Changes the Tag property on the corresponding native object.
     * @param tagValue The value to set
     */
	void updateTag(String tagValue) {

        // The handle is passed to MenuEditorLooper boxed in a one-element argument array.
        Object[] args = new Object[1];
        args[0] = new Double(fHandle);
		MenuEditorLooper.updateTag(args, fTag, new PropertySetObserver());
	}

    /**
     * Gets the menu's callback.
     * 
     * @return the callback
     */
    public String getCallback() {
        return fCallback;
    }

    /**
     * Sets the menu's callback, both locally and on the Matlab side.
     * 
     * @param callback  the callback to set
     */
    public void setCallback(String callback) {        
        // The callback must not be null. An unchanged value sends nothing.
        if (!callback.equals(fCallback)) {
            fCallback = callback;
            CompletionObserver observer = new PropertySetObserver();
			MenuEditorLooper.doSetProperty(fHandle, "Callback", callback, observer);
        }
    }
	
	/**
	 * Opens the callback for viewing and editing.
	 *
	 * @param editor	the MenuEditor whose figure handle is used
	 */
	public void editCallback(MenuEditor editor) {
		// The change event fires only once MATLAB reports that the view command ran without error.
		Object[] args = new Object[1];
		args[0] = new Double(fHandle);
		MenuEditorLooper.viewCallback(new Double(editor.getFigHandle()), args, 
									  "Callback", new EditCallbackObserver(this));
	}
	
	public void inspectMenuProperty() {
		MLInspectorServices.activateInspector();
		MLInspectorServices.inspectObject(getUDDNode());
	}

    /** 
	* Gets whether to draw a separator line above this menu item.
	*
	* @return draw separator line if true.
	*/
    public boolean getSeparator() {
        return fSeparator;
    }

    /**
     * Sets whether to draw a separator line above this menu item.
     * 
     * @param separator draw separator line if true.
     */
    public void setSeparator(boolean separator) {        
		// MATLAB receives the strings "on" and "off" rather than booleans, here and for Checked
		// and Enable.
		if (fSeparator != separator) {
			fSeparator = separator;
			CompletionObserver observer = new PropertySetObserver();
			String separatorString = separator ? "on" : "off";
			MenuEditorLooper.doSetProperty(fHandle, "Separator", separatorString, observer);
		}
    }
    
    /** 
     * Gets whether this menu item has a check mark next to it.
     * 
     * @return  check to be shown if true.
     */
    public boolean getChecked() {
        return fChecked;
    }

	/**
	 * Sets whether this menu item has a check mark next to it.
	 *
	 * @param checked show check mark if true
	 */
	public void setChecked(boolean checked) {
		if (fChecked != checked) {
			fChecked = checked;

			CompletionObserver observer = new PropertySetObserver();
			String checkedString = checked ? "on" : "off";
			MenuEditorLooper.doSetProperty(fHandle, "Checked", checkedString, observer);
		}
	}
    
	/** 
	* Gets whether this menu item is enabled.
	*
	* @return  enabled if true.
	*/
	public boolean getEnabled() {
		return fEnabled;
	}
    
    /**
     * Sets whether this menu item is enabled.
     * 
     * @param enabled enable the menu item if true.
     */
	public void setEnabled(boolean enabled) {
		// Returning early keeps an unchanged checkbox state from issuing a set.
		if ((fEnabled == enabled)) {
			return;
		}

		fEnabled = enabled;

		Integer val = enabled ? new Integer(1): new Integer(0);

		CompletionObserver observer = new PropertySetObserver();
		String enableString = enabled ? "on" : "off";
		MenuEditorLooper.doSetProperty(fHandle, "Enable", enableString, observer);
	}
    
	/**
	 * Gets this menu's keyboard shortcut.
	 *
	 * @return keyboard shortcut
	 */
	public String getAccelerator() {
		return fAccelerator;
	}
    
	/**
	 * Sets this menu's keyboard shortcut.
	 *
	 * @param accelerator keyboard shortcut
	 */
	public void setAccelerator(String accelerator) {
		if (!accelerator.equals(fAccelerator)) {
			fAccelerator = accelerator;

			CompletionObserver observer = new PropertySetObserver();
			MenuEditorLooper.doSetProperty(fHandle, "Accelerator", accelerator, observer);
		}
	}
    
	/**
	 * Sets the menu edition command target.
	 *
	 * @param target	the command target
	 */
	void setTarget(MWCommandTarget target) {
		fTarget = target;
	}
    
	/** 
	 * Returns this node's children.
	 */
	protected Vector getChildren() {
		// Returns the live Vector, not a copy, so callers that edit it change this node's children
		// directly.
		return fChildren;
	}
	
	/**
	 * Return whether this node is the root node.
	 */
	boolean isRoot() {
		return (fParent != null && fParent.getType() == MenuNode.ROOT);
	}

    /**
     * Sets the parent node.
     */
    private void setParent(MenuNode parent) {
        fParent = parent;
    }
	
	/**
	 * Fires ObjectChangedEvent.
	 */
	void fireObjectChangedEvent() {
		// Root nodes have no UDD object and raise no event.
		if (fMenu != null) {
			ObjectRegistry.getLayoutRegistry().change(new Object[] { fMenu });
		}
	}
    
    /**
     * Requests this menu's properties and updates the node when
     * they arrive.
     */
    void updateMenuNode(MenuEditor editor) {
        // This is asynchronous: the fields change only when PropertyGetObserver completes, and
        // then the editor controls are refreshed.
        CompletionObserver observer = new PropertyGetObserver(editor, this);
        MenuEditorLooper.doGetProperty(fHandle, observer);
    }
	    
    /**
     * Sets node's properties from the property names and values
     * returned by Matlab.
     *
     * @param props  array holding the property names and the property values
     */
    private void updateProperties(Object[] props) {
		if (props == null) {
			return;
		}
		
		// props[0] holds the names and props[1] the values at matching indexes. The values array
		// must be at least as long as the names array. Unknown names are skipped.
		Object[] propNames = (Object[])props[0];
		Object[] propValues = (Object[])props[1];
	
		for (int i = 0; i < propNames.length; i++) {
			if (propNames[i].equals("Accelerator")) {
				fAccelerator = getValueString(propValues[i]);
			} else if (propNames[i].equals("Callback")) {
				fCallback = getValueString(propValues[i]);
			} else if (propNames[i].equals("Checked")) {
				// Any value other than exactly "on" reads as false.
				fChecked = propValues[i].equals("on");
			} else if (propNames[i].equals("Enable")) {
				fEnabled = propValues[i].equals("on");
			} else if (propNames[i].equals("Label")) {
				fLabel = getValueString(propValues[i]);
			} else if (propNames[i].equals("Separator")) {
				fSeparator = propValues[i].equals("on");
			} else if (propNames[i].equals("Tag")) {
				// This goes through setTag rather than the field. While fTag is null the value is
				// only stored; after that, a differing tag also triggers updateTag.
				this.setTag(getValueString(propValues[i]));
			}
		}
    }
	
	/**
	 * A Character such as 'Q' becomes "Q", and a String is returned as is. Null or any other type
	 * yields "".
	 */
	private static String getValueString(Object object) {
        if (object instanceof Character) {
			return new String(new char[] {((Character) object).charValue()});
		} else if (object instanceof String) {
			return (String)object;
		} else {
			return "";
		}
	}
	
	private class PropertySetObserver implements CompletionObserver {
		/**
		 * Runs on every completed set, whatever the execution status, notifying the command target
		 * and firing the change event.
		 */
		public void completed(int id, Object value) {
			// notify the command target that a property changed
			fTarget.doCommand(1002);
			fireObjectChangedEvent();
		}
	}

	private class PropertyGetObserver implements CompletionObserver {
		private MenuEditor fEditor;
		private MenuNode fNode;
		public PropertyGetObserver(MenuEditor editor, MenuNode node) {
			fEditor = editor;
			fNode = node;
		}

		/**
		 * A failed request or a non-array result leaves the node and the controls untouched.
		 */
		public void completed(int id, Object value) {
			// status 0 means the command ran without error
			if ((Matlab.getExecutionStatus(id) == 0) &&
				(value != null) && (value instanceof Object[])) {
				
				fNode.updateProperties((Object[])value);
				fEditor.updateControls(2 | 1);
			}
		}
	}
	
	private class EditCallbackObserver implements CompletionObserver {
		private MenuNode fNode;
		public EditCallbackObserver(MenuNode node) {
			fNode = node;
		}

		public void completed(int id, Object value) {
			if (Matlab.getExecutionStatus(id) == 0) {
				fNode.fireObjectChangedEvent();
			}
		}
	}
}
