package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This abstract implementation of the BackingStore interface reduces the amount of boilerplate
 * code required for each implementation.
 * 
 * Implementing classes only need to implement the doXXX methods (although more advanced
 * implementations may choose to modify 'public' methods i.e. the methods that don't begin with
 * 'do')
 * 
 */
public abstract class AbstractBackingStore<T> implements BackingStore<T>
{
    /**
     * Represents the interaction model to be used with methods that might require user
     * interaction
     */
    public interface UserInteractionModel
    {
        /**
         * AbstractFileBackingStore shows a dialog, or asks for a dialog parent, only when this
         * returns true.
         */
        boolean areDialogsAllowed();
        
        void communicateError(String errorMsg, String title);
    }
    
    
    /**
     * Outcome of doNegotiateBackup. Only SAVED_TO_EXISTING_LOCATION fires "backingStoreSaved". A
     * backup written elsewhere, or canceled, leaves listeners unnotified.
     */
    protected enum BackupResult
    {
        SAVED_TO_EXISTING_LOCATION(true),
        SAVED_TO_NEW_LOCATION,
        CANCELED;
        
        private final boolean fFireEvent;
        
        BackupResult()
        {
            this(false);
        }
        
        BackupResult(boolean fireEvent)
        {
            fFireEvent = fireEvent;
        }
        
        /**
         * Returns whether a "backingStoreSaved" event should be fired in response to this result
         * 
         * @return
         */
        private boolean shouldSaveEventBeFired()
        {
            return fFireEvent;
        }
    
    }

    /** The name of the property change event fired when the backing data changes. */
    public static final String BACKING_DATA = "backingData"; //$NON-NLS-1$
    /**
     * Used in place of a missing file in BACKING_DATA events. PropertyChangeSupport skips events
     * whose old and new values are equal and non-null, so going from no file to no file fires
     * nothing.
     */
    public static final Object BACKING_DATA_EMPTY_VALUE = "";

    /** The registered backing store event listeners. */
    private List<BackingStoreEventListener<T>> fEventListeners = new Vector<BackingStoreEventListener<T>>();

    /** Support delegate for Property Change Support. */
    private PropertyChangeSupport fPropertyChangeSupport;

    /**
     * Loaded when the class initializes; a missing bundle makes class initialization fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(AbstractBackingStore.class.getPackage().getName() + ".resources.RES_backingstore");

    /**
     * Checks whether the persistence location has been set, and throws an exception if it hasn't
     * 
     * @throws IllegalStateException
     */
    protected void checkPersistenceLocationSet()
    {
        checkPersistenceLocationSet(RESOURCE_BUNDLE.getString("AbstractBackingStore.PersistenceLocationNotSet.Error"));
    }

    /**
     * Checks whether the persistence location has been set, and throws an exception if it hasn't
     * 
     * @param errorMessage
     *            message that will be used if an exception is thrown
     * @throws IllegalStateException
     */
    protected void checkPersistenceLocationSet(String errorMessage)
    {
        if (!isPersistenceLocationSet())
        {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * The location check comes before doLoad. The loaded event fires only if doLoad returns
     * without throwing.
     */
    public final void load(T data) throws Exception
    {
        checkPersistenceLocationSet(RESOURCE_BUNDLE.getString("AbstractBackingStore.PersistenceLocationLoad.Error"));
        doLoad(data);
        fireBackingStoreLoaded();
    }
    
    /**
     * Listeners hear "backingStoreSaved" only when the subclass reports true, and the caller gets
     * that same result back.
     */
    public final boolean negotiateSave(T data, Component parentComponent) throws Exception
    {
        return notifyListenersIfSaved(doNegotiateSave(data, parentComponent));
    }
    
    public final void save(T data) throws Exception
    {
        // The boolean from doSave is dropped here; false only suppresses the saved event.
        notifyListenersIfSaved(doSave(data));
    }
    
    public final boolean negotiateSaveAs(T data, Component parentComponent) throws Exception
    {
        return notifyListenersIfSaved(doNegotiateSaveAs(data, parentComponent));
    }
    
    /**
     * Returns whether the given data should be saved when the editor is closed. The default is to
     * always return true, but this can be overridden by the implementation.
     * 
     * @param data
     * @return
     */
    public boolean shouldSaveOnClose(T data)
    {
        return true;
    }
    
    /**
     * If saveResult is true, the 'backingStoreSaved' event is fired.
     * 
     * @param saveResult
     * @return
     */
    protected boolean notifyListenersIfSaved(boolean saveResult)
    {
        if (saveResult)
        {
            fireBackingStoreSaved();
        }
        
        return saveResult;
    }
    
    /**
     * Unlike the other save entry points this is not final. Whether the event fires depends on the
     * BackupResult, not a boolean.
     */
    public void negotiateBackup(T data, Component parentComponent) throws Exception
    {
        if (doNegotiateBackup(data, parentComponent).shouldSaveEventBeFired())
        {
            fireBackingStoreSaved();
        }
    }

    // Methods to be implemented by sub-classes

    /**
     * Loads the specified data model with data from the backing store
     * 
     * @param data
     * @throws Exception
     */
    protected abstract void doLoad(T data) throws Exception;
    
    /**
     * Saves the specified data model to the backing store. During the save, the user may be
     * prompted for a new persistence location if the persistence location doesn't yet exist or is
     * in a read-only location
     * 
     * @param data
     *            data to save
     * @param parentComponent
     *            parent for any dialogs that might be displayed
     * @return whether the save was completed successfully
     * @throws Exception
     */
    protected abstract boolean doNegotiateSave(T data, Component parentComponent) throws Exception;
    
    /**
     * Saves the specified data model to the backing store.
     * 
     * @param data
     *            data to save
     * @return whether the save was completed successfully
     * @throws Exception
     */
    protected abstract boolean doSave(T data) throws Exception;
    
    /**
     * Saves the specified data model to the backing store, after prompting the user for a new
     * persistence location
     * 
     * @param data
     * @param parentComponent
     *            parent for any dialogs that might be displayed
     * @return whether the save was completed successfully
     * @throws Exception
     */
    protected abstract boolean doNegotiateSaveAs(T data, Component parentComponent) throws Exception;
    
    /**
     * Backup the specified data model to the backing store.
     * 
     * @param data
     *            Data to save
     * @param parentComponent
     *            parent component used for any dialogs that might be displayed
     * @return the result of the backup operation
     * @throws Exception
     */
    protected abstract BackupResult doNegotiateBackup(T data, Component parentComponent) throws Exception;


    /**
     * Internal delegate for Property Change Support.
     * 
     * @return The Property Change Support delegate object.
     */
    private PropertyChangeSupport getPropertyChangeSupport()
    {
        // Created on first use, with this store as the event source.
        if (fPropertyChangeSupport == null)
        {
            fPropertyChangeSupport = new PropertyChangeSupport(this);
        }

        return fPropertyChangeSupport;
    }

    /**
     * Notify listeners that the backing store has been saved.
     */
    private void fireBackingStoreSaved()
    {
        // Listeners are called in registration order. The Vector's iterator is fail-fast, so a
        // listener that adds or removes listeners during this loop causes
        // ConcurrentModificationException.
        for (final Iterator iterator = fEventListeners.iterator(); iterator.hasNext();)
        {
            final BackingStoreEventListener listener = (BackingStoreEventListener) iterator.next();
            listener.backingStoreSaved(this);
        }
    }

    /**
     * Notify listeners that the backing store has been loaded.
     */
    private void fireBackingStoreLoaded()
    {
        // Same ordering and fail-fast rule as fireBackingStoreSaved.
        for (final Iterator iterator = fEventListeners.iterator(); iterator.hasNext();)
        {
            final BackingStoreEventListener listener = (BackingStoreEventListener) iterator.next();
            listener.backingStoreLoaded(this);
        }
    }

    /**
     * Adds an event listener.
     * 
     * @param listener
     *            A new {@link BackingStoreEventListener} to add to the list.
     */
    public final void addBackingStoreEventListener(BackingStoreEventListener<T> listener)
    {
        // There is no duplicate check: a listener added twice is notified twice, and one remove
        // drops only one occurrence.
        fEventListeners.add(listener);
    }

    /**
     * Removed an event listener.
     * 
     * @param listener
     *            An existing {@link BackingStoreEventListener} to remove from the list.
     */
    public final void removeBackingStoreEventListener(BackingStoreEventListener<T> listener)
    {
        fEventListeners.remove(listener);
    }

    /**
     * Tell listeners when a property changes.
     * 
     * @param propertyName
     *            Name of the changing property.
     * @param oldValue
     *            Original value of the property before the change.
     * @param newValue
     *            Current value of the property after the change.
     */
    public final void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        // Nothing is fired when old and new values are equal and non-null.
        getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Adds a listener to the Property Change Support delegate.
     * 
     * @param listener
     *            The listener to add.
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener)
    {
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    /**
     * Adds a specific listener for a particular property type.
     * 
     * @param propertyName
     *            Name of the property of interest.
     * @param listener
     *            The specific listener for the property type.
     */
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a listener from the Property Change Support delegate. This should be done when you no
     * longer want to be given event notifications from this data model about changing property
     * values.
     * 
     * @param listener
     *            The listener to remove.
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener)
    {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * Removes a listener for a particular property type. This does not remove any general listeners
     * for all property types.
     * 
     * @param propertyName
     *            Name of the property that the specified listener should be removed.
     * @param listener
     *            The specific listener for the property type.
     */
    public final void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
    }
}
