package com.mathworks.services;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The registry of browsable objects: a forest of objects, each registered under a parent (or at the
 * top level) with the owner that registered it. Changes may be grouped in a transaction, opened with
 * {@link #beginTransaction} and closed with the key it returned.
 */
public class ObjectRegistry
{
    private static final ObjectRegistry sRegistry = new ObjectRegistry();

    private final Map<Object, Entry> fEntries = new IdentityHashMap<>();
    private final List<Object> fTopLevel = new ArrayList<>();
    private int fLastTransKey;
    private final List<Integer> fOpenTransactions = new ArrayList<>();

    private static class Entry
    {
        Object fParent;
        Object fOwner;
        boolean fParental;
        final List<Object> fChildren = new ArrayList<>();
    }

    public static ObjectRegistry getRegistry()
    {
        return sRegistry;
    }

    public synchronized int beginTransaction()
    {
        fOpenTransactions.add(++fLastTransKey);
        return fLastTransKey;
    }

    public synchronized void endTransaction(int transKey)
    {
        fOpenTransactions.remove(Integer.valueOf(transKey));
    }

    public void register(Object object, Object parent, int index, Object owner, boolean parental)
    {
        register(new Object[] { object }, parent, index, owner, parental, 0);
    }

    /**
     * Registers the objects as children of parent (top level when parent is null), inserted at index,
     * or appended when index is -1.
     */
    public synchronized void register(Object[] objects, Object parent, int index, Object owner,
                                      boolean parental, int transKey)
    {
        List<Object> siblings = parent == null ? fTopLevel : entry(parent).fChildren;
        int at = index < 0 || index > siblings.size() ? siblings.size() : index;
        for (Object o : objects)
        {
            if (o == null || fEntries.containsKey(o))
                continue;
            Entry e = new Entry();
            e.fParent = parent;
            e.fOwner = owner;
            e.fParental = parental;
            fEntries.put(o, e);
            siblings.add(at++, o);
        }
    }

    public void unregister(Object object)
    {
        unregister(object, 0);
    }

    /** Removes the object and, with it, all that is registered under it. */
    public synchronized void unregister(Object object, int transKey)
    {
        Entry e = fEntries.get(object);
        if (e == null)
            return;
        unregisterChildren(object, transKey);
        fEntries.remove(object);
        if (e.fParent == null)
            fTopLevel.remove(object);
        else if (fEntries.containsKey(e.fParent))
            fEntries.get(e.fParent).fChildren.remove(object);
    }

    public void unregisterChildren(Object parent)
    {
        unregisterChildren(parent, 0);
    }

    public synchronized void unregisterChildren(Object parent, int transKey)
    {
        Entry e = fEntries.get(parent);
        if (e == null)
            return;
        for (Object child : new ArrayList<>(e.fChildren))
            unregister(child, transKey);
    }

    public synchronized Vector getTopLevelObjects()
    {
        return new Vector<>(fTopLevel);
    }

    public synchronized Vector getChildren(Object parent)
    {
        Entry e = fEntries.get(parent);
        return e == null ? new Vector<>() : new Vector<>(e.fChildren);
    }

    private Entry entry(Object parent)
    {
        Entry e = fEntries.get(parent);
        if (e == null)
            throw new IllegalArgumentException("parent is not registered: " + parent);
        return e;
    }
}
