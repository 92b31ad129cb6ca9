/*
 * Wraps a UDD object as a Swing tree node and caches its description, icon, label, status and
 * editable flag as Java fields. The first constructor reads these values from the object's
 * properties. The second takes them as arguments and leaves description and status null. The label
 * also serves as the node's user object, so tree renderers display it. setLabel and setDescription
 * update the cached value and then announce the change to any registered PropertyChangeListener.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExplorerTreeNode extends DefaultMutableTreeNode {

	// Constants.
	public static final String DESCRIPTION_CHANGED_PROPERTY = "DescriptionChanged";
	public static final String EDITABLE_CHANGED_PROPERTY = "EditableChanged";
	public static final String ICON_CHANGED_PROPERTY = "IconChanged";
	public static final String LABEL_CHANGED_PROPERTY = "LabelChanged";
	public static final String STATUS_CHANGED_PROPERTY = "StatusChanged";
	
	// Instance variables.
	private PropertyChangeSupport changeSupport;
	/**
	 * The wrapped object; callers reach it through getObject.
	 */
	private final UDDObject node;
	
	private String description;
	private String icon;
	private String label;
	private String status;
	private boolean editable;
	
	///////////////////////////////////////////////////////////////////////////
	// Construction 
	///////////////////////////////////////////////////////////////////////////
	public ExplorerTreeNode(UDDObject node) {
		this.node = node;
		this.description = (String) node.getPropertyValue("Description");
		this.icon = (String) node.getPropertyValue("Icon");
		this.label = (String) node.getPropertyValue("Label");
		this.status = (String) node.getPropertyValue("Status");
		// The Editable and AllowsChildren properties must hold Boolean values; a null value would
		// throw NullPointerException during unboxing.
		this.editable = ((Boolean)node.getPropertyValue("Editable")).booleanValue();
		boolean allowsChildren = ((Boolean)node.getPropertyValue("AllowsChildren")).booleanValue();
		this.setAllowsChildren(allowsChildren);
		// Using the label as user object makes toString, and so the default tree renderer, show
		// it.
		this.setUserObject(label);
	}

    public ExplorerTreeNode(String name, String icon, boolean editable, 
			                boolean allowsChildren, UDDObject node) {
		super(name, allowsChildren);
		this.label = name;
		this.icon = icon;
		this.editable = editable;
		this.node = node;
	}
 
	public UDDObject getObject() {
		return this.node;
	}

	///////////////////////////////////////////////////////////////////////////
	// Accessor methods
	///////////////////////////////////////////////////////////////////////////
	public String getDescription() {
		return this.description;
	}
	public void setDescription(String value) {
		String old = description;
		description = value;
		this.firePropertyChange(DESCRIPTION_CHANGED_PROPERTY, old, description);
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * Rebuilds the icon path under the current MATLAB root and normalizes separators. For example,
	 * with '/' as separator, root R and icon "D:\x\toolbox\a\b.gif" give R + "/toolbox\a\b.gif",
	 * and every backslash then becomes '/', giving R/toolbox/a/b.gif. A path that already starts
	 * with R only has its separators fixed. A path without "toolbox" makes indexOf return -1, and
	 * substring then throws StringIndexOutOfBoundsException.
	 */
	public String getIconPath() {
		
		String icon = this.icon;
		
		String matHome = Matlab.matlabRoot();
		char sep = File.separatorChar;
		char bad = (sep == '/') ? '\\' : '/';

		if (!icon.startsWith(matHome)) {	
			String toolboxString = "toolbox";
			int index = icon.indexOf(toolboxString);
			icon = matHome + sep + icon.substring(index);
		}
		
		icon = icon.replace(bad, sep);
		return icon;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public boolean getEditable() {
		return this.editable;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public void setLabel(String value) {
		String old = this.label;
		this.label = value;
		// The user object is updated before the event fires, so listeners reacting to it already
		// see the new label in the tree.
		this.setUserObject(value);
		this.firePropertyChange(LABEL_CHANGED_PROPERTY, old, value);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Java Bean related methods
	///////////////////////////////////////////////////////////////////////////
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		
		// Support is created lazily, so until the first listener arrives every firePropertyChange
		// call does nothing.
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport != null) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}


	protected void firePropertyChange(String property, Object oldValue, Object newValue) { 
		if (changeSupport != null) {
			changeSupport.firePropertyChange(property, oldValue, newValue);
		}
	}


}
