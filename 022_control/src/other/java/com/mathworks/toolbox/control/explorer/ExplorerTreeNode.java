package com.mathworks.toolbox.control.explorer;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *  Represent tree nodes.
 */
public class ExplorerTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 24362462L;

    public static final String LABEL_CHANGED_PROPERTY = "LabelChanged";
    
    // Change listener list.
    private PropertyChangeSupport changeSupport;

    // The UDDObject corresponding to this node, or null if none 
    private UDDObject _node = null;

    private String  _label;
    private String  _icon;
    private boolean _editable;


    /**
     * Constructs a node.
     * @param label the label for display in the tree
     * @param leaf indicates if the node can have children
     * @param editable indicates if the node's label can be edited
     * @param icon the path to the node's icon
     * @param node the UDDObject from the tree model or null if none
     */
    public ExplorerTreeNode(String label, boolean leaf, boolean editable,
            String icon, UDDObject node) {
    	
        // The second argument is allowsChildren in DefaultMutableTreeNode, so passing true lets
        // this node take children. The label also becomes the user object, which setLabel keeps
        // in step.
        super(label, leaf);

        _label     = label;
        _icon      = icon;
        _editable  = editable;
        _node      = node;
    }
 
    
    /**
     * Returns the label text for this node.
     * @return the text
     */
    public String getLabel() 
    {
        return _label;
     }

    
    /**
     * Sets the node label.
     * @param newLabel the new label
     */
    public void setLabel(String newLabel) {
    	String oldLabel = _label;
        _label = newLabel;
        setUserObject(newLabel);
    	// The event is fired after the field changes, so listeners reading getLabel() see the new
    	// value. PropertyChangeSupport sends nothing when old and new values are equal and
    	// non-null.
    	this.firePropertyChange(LABEL_CHANGED_PROPERTY, oldLabel, newLabel);
    }


    /**
     * Returns true if this node is editable
     * @return the property value
     */
    public boolean getEditable() 
    {
        return _editable;
    }

    
    /**
     * Returns the UDDObject for this node, or null if none
     * @return the UDDObject or null if none
     */
    public UDDObject getObject() 
    {
        return _node;
    }


    /**
     * Returns the path to the node's icon.
     * @return the path to the icon
     */
    public String getIcon() 
    {
        return _icon;
    }


    /**
     * Returns the icon path resolved under the MATLAB root, using the
     * platform's file separator.
     * @return the resolved icon path
     */
    public String getIconPath() 
    {
        String icon = _icon;
        String matlabRoot = Matlab.matlabRoot();
        char separator = File.separatorChar;
        char other = (separator == '/') ? '\\' : '/';

        // A path not under the root must contain "toolbox", or substring(-1) throws. For example,
        // with root "/opt/m", the path "x\toolbox\a.gif" becomes "/opt/m/toolbox\a.gif" and then
        // "/opt/m/toolbox/a.gif".
        if (!icon.startsWith(matlabRoot) ){
            int ind = icon.indexOf("toolbox");
            icon = matlabRoot + separator + icon.substring(ind);
        }
        return icon.replace(other, separator);
    }

    /**
     * Adds a property change listener to the list.
     * @param listener change listener
     */
    public synchronized void addPropertyChangeListener (PropertyChangeListener listener)
    {
        // Lazy instantiation.
        if (changeSupport == null) {
            // Until the first listener is added, firePropertyChange does nothing.
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes a property change listener from the list.
     * @param listener change listener
     */
    public synchronized void removePropertyChangeListener (PropertyChangeListener listener)
    {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Fires a property change event to the list of listeners.
     * @param propertyName the name of the property
     * @param oldValue the old property value
     * @param newValue the new property value
     */
    protected void firePropertyChange(String propertyName, 
            Object oldValue, Object newValue)
    {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }
}
