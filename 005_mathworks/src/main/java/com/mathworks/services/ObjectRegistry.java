package com.mathworks.services;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
public class ObjectRegistry implements ItemSelectable
{
    private static final ObjectRegistry sRegistry = new ObjectRegistry();
    private static final ObjectRegistry sLayoutRegistry = new ObjectRegistry();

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
        fire(ObjectRegistryEvent.TRANSACTION_STARTED, new ObjectRegistryEvent(this, fLastTransKey));
        return fLastTransKey;
    }

    public synchronized void endTransaction(int transKey)
    {
        fOpenTransactions.remove(Integer.valueOf(transKey));
        fire(ObjectRegistryEvent.TRANSACTION_ENDED, new ObjectRegistryEvent(this, transKey));
    }

    /** Appends the object under parent (top level when parent is null), with no owner. */
    public void register(Object object, Object parent)
    {
        register(object, parent, -1, null, true);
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
        int first = at;
        List<Object> added = new ArrayList<>();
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
            added.add(o);
        }
        if (!added.isEmpty())
            fire(ObjectRegistryEvent.REGISTERED,
                 new ObjectRegistryEvent(this, added.toArray(), parent, first, null, transKey));
    }

    public void unregister(Object object)
    {
        unregister(object, 0);
    }

    public void register(Object[] objects, Object parent, int index, Object owner, boolean parental)
    {
        register(objects, parent, index, owner, parental, 0);
    }

    public void unregister(Object[] objects)
    {
        for (Object o : objects)
            unregister(o, 0);
    }

    /** Removes the object and, with it, all that is registered under it. */
    public synchronized void unregister(Object object, int transKey)
    {
        Entry e = fEntries.get(object);
        if (e == null)
            return;
        unregisterChildren(object, transKey);
        fEntries.remove(object);
        fSelection.remove(object);
        if (e.fParent == null)
            fTopLevel.remove(object);
        else if (fEntries.containsKey(e.fParent))
            fEntries.get(e.fParent).fChildren.remove(object);
        fire(ObjectRegistryEvent.UNREGISTERED, new ObjectRegistryEvent(this, new Object[] { object }, null, -1,
                new Object[] { e.fParent }, transKey));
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

    /** The registry of the layout editor's objects, whose selection the property inspector shows. */
    public static ObjectRegistry getLayoutRegistry()
    {
        return sLayoutRegistry;
    }

    private final List<Object> fSelection = new ArrayList<>();
    private final List<ItemListener> fItemListeners = new ArrayList<>();
    private final List<ObjectRegistryListener> fRegistryListeners = new ArrayList<>();

    /**
     * Selecting makes the objects the selection; deselecting takes them out of it. The item
     * listeners are told in either case, and of a selection's dropped objects first.
     */
    public void setSelected(Object[] objects, boolean selected)
    {
        List<Object> dropped = new ArrayList<>();
        synchronized (this)
        {
            if (selected)
            {
                dropped.addAll(fSelection);
                fSelection.clear();
            }
            for (Object o : objects)
            {
                fSelection.remove(o);
                if (selected && o != null)
                    fSelection.add(o);
            }
            dropped.removeAll(fSelection);
        }
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, objects,
                selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (ItemListener l : listeners(fItemListeners))
        {
            if (!dropped.isEmpty())
                l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, dropped.toArray(),
                        ItemEvent.DESELECTED));
            l.itemStateChanged(event);
        }
    }

    public synchronized boolean isSelected(Object object)
    {
        return fSelection.contains(object);
    }

    public synchronized Object[] getSelectedObjects()
    {
        return fSelection.toArray();
    }

    public synchronized void addItemListener(ItemListener l)
    {
        fItemListeners.add(l);
    }

    public synchronized void removeItemListener(ItemListener l)
    {
        fItemListeners.remove(l);
    }

    public synchronized void addObjectRegistryListener(ObjectRegistryListener l)
    {
        fRegistryListeners.add(l);
    }

    public synchronized void removeObjectRegistryListener(ObjectRegistryListener l)
    {
        fRegistryListeners.remove(l);
    }

    private synchronized <T> List<T> listeners(List<T> list)
    {
        return new ArrayList<>(list);
    }

    /** As {@link #setSelected(Object[], boolean)}; the item listeners are told only when notify is set. */
    public void setSelected(Object[] objects, boolean selected, boolean notify)
    {
        if (notify)
        {
            setSelected(objects, selected);
            return;
        }
        synchronized (this)
        {
            if (selected)
                fSelection.clear();
            for (Object o : objects)
            {
                fSelection.remove(o);
                if (selected && o != null)
                    fSelection.add(o);
            }
        }
    }

    /** The parent the object is registered under; null at the top level or when it is not registered. */
    public synchronized Object getParent(Object object)
    {
        Entry e = fEntries.get(object);
        return e == null ? null : e.fParent;
    }

    public synchronized boolean isParental(Object object)
    {
        Entry e = fEntries.get(object);
        return e != null && e.fParental;
    }

    /** The owner that registered the object. */
    public synchronized Object getOwner(Object object)
    {
        Entry e = fEntries.get(object);
        return e == null ? null : e.fOwner;
    }

    public synchronized boolean isRegistered(Object object)
    {
        return fEntries.containsKey(object);
    }

    /** Every registered object, parents before their children. */
    public synchronized Vector getObjects()
    {
        Vector<Object> all = new Vector<>();
        for (Object o : fTopLevel)
            collect(o, all);
        return all;
    }

    private void collect(Object object, Vector<Object> into)
    {
        into.add(object);
        for (Object child : fEntries.get(object).fChildren)
            collect(child, into);
    }

    /** Moves the objects under the new parent (top level when null), inserted at index or appended at -1. */
    public void move(Object[] objects, Object parent, int index)
    {
        Object[] oldParents = new Object[objects.length];
        int first;
        synchronized (this)
        {
            List<Object> siblings = parent == null ? fTopLevel : entry(parent).fChildren;
            for (Object o : objects)
                entry(o);
            for (int i = 0; i < objects.length; i++)
            {
                Entry e = entry(objects[i]);
                oldParents[i] = e.fParent;
                (e.fParent == null ? fTopLevel : entry(e.fParent).fChildren).remove(objects[i]);
            }
            int at = index < 0 || index > siblings.size() ? siblings.size() : index;
            first = at;
            for (Object o : objects)
            {
                fEntries.get(o).fParent = parent;
                siblings.add(at++, o);
            }
        }
        fire(ObjectRegistryEvent.MOVED, new ObjectRegistryEvent(this, objects, parent, first, oldParents, 0));
    }

    /** Tells the listeners that the objects' properties changed. */
    public void change(Object[] objects)
    {
        fire(ObjectRegistryEvent.CHANGED, new ObjectRegistryEvent(this, objects, null, -1, null, 0));
    }

    private void fire(int type, ObjectRegistryEvent event)
    {
        for (ObjectRegistryListener l : listeners(fRegistryListeners))
        {
            switch (type)
            {
                case ObjectRegistryEvent.REGISTERED: l.objectRegistered(event); break;
                case ObjectRegistryEvent.UNREGISTERED: l.objectUnregistered(event); break;
                case ObjectRegistryEvent.CHANGED: l.objectChanged(event); break;
                case ObjectRegistryEvent.MOVED: l.objectMoved(event); break;
                case ObjectRegistryEvent.TRANSACTION_STARTED: l.transactionStarted(event); break;
                default: l.transactionEnded(event); break;
            }
        }
    }
}
