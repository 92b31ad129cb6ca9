/*
 * Holds a desktop group's settings as a key-to-value map and tells registered listeners about each
 * change. The protected setters each wrap one value under a DTGroupProperty key and hand it to
 * putGroupProperty. That method updates the map and then fires one property change event named by
 * the key's string form. Readers get values back through getGroupProperty; the parent desktop
 * reference is kept outside the map and is not announced to listeners.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJStatusBar;

import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public abstract class DTGroupBase implements DTGroupPropertyProvider
{
    // Notifies listeners of changes to the group properties
    private PropertyChangeSupport    fChangeSupport; 
    
    // Used to store the property set
    private Hashtable                fProperties;
    
    /**
     * Desktop that owns this group; it stays null until setParentDesktop is called and is not part
     * of the property map.
     */
    private Desktop                  fDesktop;
    
    //-------------------------------------------------------------------------
    // Constructs a group with an empty property set
    //-------------------------------------------------------------------------
    public DTGroupBase()
    {
        // Passing this makes the group itself the source of every event sent to listeners.
        fChangeSupport = new PropertyChangeSupport(this);
        fProperties    = new Hashtable(5);
    }

    //-------------------------------------------------------------------------
    // Sets/Gets the desktop 
    //-------------------------------------------------------------------------
    protected Desktop getParentDesktop()
    {
        return fDesktop;
    }

    protected void     setParentDesktop(Desktop desktop)
    {
        fDesktop = desktop;
    }

    //-------------------------------------------------------------------------
    // Listens for change events on the group properties
    //-------------------------------------------------------------------------
    public void   addPropertyChangeListener(PropertyChangeListener listener)
    {
        fChangeSupport.addPropertyChangeListener(listener);
    }

    public void   removePropertyChangeListener(PropertyChangeListener listener)
    {
        fChangeSupport.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners()
    {
        return fChangeSupport.getPropertyChangeListeners();
    }

    /**
     * With true, the group is not reopened when its last document has closed.
     */
    protected void setNeverReopenEmpty(boolean never)
    {
        // With false nothing is stored, so an earlier REOPEN_EVEN_IF_EMPTY value, or its absence,
        // is left as it was.
        if (never)
        {
            putGroupProperty(DTGroupProperty.REOPEN_EVEN_IF_EMPTY, Boolean.FALSE);
        }
    }

    //-------------------------------------------------------------------------
    // Group properties
    //-------------------------------------------------------------------------
    protected void   setTitle(String title)
    {
        putGroupProperty(DTGroupProperty.TITLE, title);
    }

    protected void   setIcon(Icon icon)
    {
        putGroupProperty(DTGroupProperty.ICON, icon);
    }

    protected void   setSmallIcon(Icon icon)
    {
        putGroupProperty(DTGroupProperty.SMALL_ICON, icon);
    }
    
    protected void   setMenuBar(JMenuBar menuBar)
    {
        putGroupProperty(DTGroupProperty.MENU_BAR, menuBar);
    }

    protected void   setToolBar(JToolBar toolBar)
    {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolBar);
    }

    /**
     * Shares the TOOL_BAR key with setToolBar, so whichever is called last wins and readers may
     * get either a single JToolBar or an array.
     */
    protected void   setToolBars(JToolBar[] toolBars)
    {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolBars);
    }

    protected void   setStatusBar(MJStatusBar statusBar)
    {
        putGroupProperty(DTGroupProperty.STATUS_BAR, statusBar);
    }
    
    protected void   setDropListener(DropTargetListener listener)
    {
        putGroupProperty(DTGroupProperty.DROP_LISTENER, listener);
    }

    protected void   setReopenEvenIfEmpty(boolean reopen)
    {
        // Booleans are stored as the shared Boolean constants, so a later identical setting is the
        // same object and reaches the same-object case in putGroupProperty.
        putGroupProperty(DTGroupProperty.REOPEN_EVEN_IF_EMPTY, 
                         reopen ? Boolean.TRUE : Boolean.FALSE);
    }
    
    protected void  setPermitUserClose(boolean value)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_CLOSE, 
                         value ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void   setPermitUserUndock(boolean value)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_UNDOCK, 
                         value ? Boolean.TRUE : Boolean.FALSE);
    }

    //-------------------------------------------------------------------------
    // Group property map
    //-------------------------------------------------------------------------
    //-------------------------------------------------------
    // Sets/Gets a group property
    //-------------------------------------------------------
    public void         putGroupProperty(Object key, Object value)
    {
        // Hashtable rejects a null key with a NullPointerException, so key must be non-null; its
        // toString() also becomes the event name.
        Object oldValue = fProperties.get(key);
        
        // A null value means removal: the key is dropped if present, and if it was already absent
        // the method returns without firing any event.
        if (value != null)
        {
            fProperties.put(key, value);
        }
        else if (oldValue != null)
        {
            fProperties.remove(key);    
        }
        else
        {
            return;
        }

        // A null old value makes the event fire even when the same object is set again
        fChangeSupport.firePropertyChange(key.toString(), 
                                          oldValue == value ? null : oldValue, 
                                          value);
    }
    
    public Object       getGroupProperty(Object key)
    {
        // Returns null both for a key never set and for one cleared by passing null, since null
        // values are never stored.
        return fProperties.get(key);
    }
}
