package com.mathworks.toolbox.reqmgt.ui;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Subclasses of AbstractAction must set the name property.
 * Each AbstractAction has a name and, optionally, an icon
 * to represent it.
 */
public  abstract  class AbstractAction implements  ActionListener,ItemListener,Cloneable,Serializable {

    /**Property Key used to access the name of the action.*/
    public static final String NAME = "NAME";
    
    /**property Key used to access the icon used to represent the action.*/
    public static final String ICON = "ICON";
    
    /*used by isEnabled. Determines if the action (menu and toolbar) is
     *enabled. by default all actions are enabled.*/
    private boolean enabled = true;
    
    /*used by setState. used to determine if a checkbox in a menu
     *should be checked or not.*/
    private boolean state = false;    
    
    /*actual table maintaining properties*/
    private Hashtable keyTable = new Hashtable(5);
    
    /*used to hold all property change listeners*/
    private java.beans.PropertyChangeSupport changeSupport;

    /** Constructs an Action with no properties.*/
    public AbstractAction() {
    }

    /**
     * Constructs an Action with the specified name.
     * @param name String representing the name to be associated with the
     * action
     */
    public AbstractAction(String name) {
        // putValue fires a change event here, but no listener can be registered during
        // construction, so the event reaches no one.
        putValue(NAME, name);
    }

    /**
     * Constructs an Action with the specified name and icon.
     * @param name String representing the name to be associated with the
     * action.
     */
    public AbstractAction(String name, Image image) {
        this(name);
        putValue(ICON, image);
    }  
    
    /**
     * Gets one of this action objects property values.
     * @param key String containing the key for desired value
     * @return Object associated with the speciefied key
     * @see #putValue
     */
    public Object getValue(String key) {
        return keyTable.get(key);
    }  
    
    
    /**
     * Sets the arument value to be the value of the key-value pair, where the key
     * is a string key and value is an arbitrary object. A property change event
     * is fired for the key.
     * @param key String containing the key value   
     * @param value Object to associated with the specified key
     * @see #getValue
     */
    public synchronized void putValue(String key, Object value) {
        Object oldvalue = null;
        // For a key that is new, the old value stays null, so listeners see null changing to the
        // new value.
        if (keyTable.containsKey(key)) {
            oldvalue = keyTable.get(key);
        }
        
        // Hashtable rejects null keys and values with a NullPointerException, so a null name or
        // image passed to a constructor throws here.
        keyTable.put(key, value);
        
        // PropertyChangeSupport skips the event when old and new values are equal and non-null, so
        // putting the same value again notifies nobody.
        firePropertyChange(key, oldvalue, value);
    }    
    
     
    
    /**
     * Checks the enabled state for an action. If true, the action is ready to
     * be invoked.  
     * @see #setEnabled
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Sets the enabled state of an action. A property change event is fired
     * to the registered listeners.
     * @param b False to disable the action and true to enable it.
     * @see #isEnabled
     */
    public synchronized void setEnabled(boolean b) {
        boolean oldValue = this.enabled;

        this.enabled = b;

        // Setting the same enabled value again fires nothing, because both Booleans are equal.
        firePropertyChange("enabled", Boolean.valueOf(oldValue), Boolean.valueOf(b));
    }
    
    /**
     * Sets the state property of an action. When a check box is present, the
     * state determines if that check box is in the on or off region.
     * @param newState indicates the state of the change check box. True is set
     * for on region, otherwise false for the off region.
     * @see #getState
     */               
    public void setState(boolean newState){
        boolean oldValue = this.state;
        this.state = newState;
        // ToolManager copies this onto the sticky or radio button or checkbox menu item bound to
        // the action.
        firePropertyChange("state", Boolean.valueOf(oldValue), Boolean.valueOf(newState));
    }
    
    /**
     * Returns the state property which is used to determine if a check box is
     * selected or not.
     * @return boolean indicating if the check box should be checked or not.
     * @see #setState
     */
    public boolean getState() {
        return state;
    }
    
    /**
     * Adds a PropertyChangeListener to the listener list. The listener is
     * register for all properties.
     * @param listener PropertyChangeListener to be added.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // The support object is created only with the first listener; until then
        // firePropertyChange returns without doing anything.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes a PropertyChangeListener from the listener list. This removes
     * a PropertyChangeListener that was registered for all properties
     * @param listener PropertyChangeListener to be removed.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Empty default. Plain buttons and menu items call this method, while sticky and radio buttons
     * and checkbox items call itemStateChanged instead.
     */
    public void actionPerformed(ActionEvent e) {}
    
    public void itemStateChanged(ItemEvent e) {}
    
    /**
     * This does nothing while no listener has been added.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }  
}
