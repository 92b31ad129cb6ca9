package com.mathworks.services;

import java.util.EventObject;

/**
 * A change of an {@link ObjectRegistry}: its source is the registry. It names the objects concerned,
 * the parent they now stand under and their position there, the parents they stood under before (for
 * an unregistration or a move) and the transaction it belongs to (0 when none).
 */
public class ObjectRegistryEvent extends EventObject
{
    static final int REGISTERED = 0;
    static final int UNREGISTERED = 1;
    static final int CHANGED = 2;
    static final int MOVED = 3;
    static final int TRANSACTION_STARTED = 4;
    static final int TRANSACTION_ENDED = 5;

    private final Object[] fObjects;
    private final Object fParent;
    private final int fPosition;
    private final Object[] fOldParents;
    private final int fTransKey;

    public ObjectRegistryEvent(ObjectRegistry source)
    {
        this(source, new Object[0], null, -1, null, 0);
    }

    ObjectRegistryEvent(ObjectRegistry source, int transKey)
    {
        this(source, new Object[0], null, -1, null, transKey);
    }

    ObjectRegistryEvent(ObjectRegistry source, Object[] objects, Object parent, int position, Object[] oldParents,
                        int transKey)
    {
        super(source);
        fObjects = objects;
        fParent = parent;
        fPosition = position;
        fOldParents = oldParents == null ? new Object[0] : oldParents;
        fTransKey = transKey;
    }

    public ObjectRegistry getObjectRegistry()
    {
        return (ObjectRegistry)getSource();
    }

    public Object[] getObjects()
    {
        return fObjects.clone();
    }

    public Object getParent()
    {
        return fParent;
    }

    /** The parent that the object stands under in the registry now. */
    public Object getParent(Object object)
    {
        return getObjectRegistry().getParent(object);
    }

    public int getPosition()
    {
        return fPosition;
    }

    public Object[] getOldParents()
    {
        return fOldParents.clone();
    }

    public int getTransactionKey()
    {
        return fTransKey;
    }
}
