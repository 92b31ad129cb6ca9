/*
 * Keeps a per-item cache of DisplayEffects for a GroupingTable, filled by asking each configured
 * Affordance about the items in the table's rows. Reads go through getEffects, which checks the
 * current cache and then older invalidated caches, so earlier effects keep showing until a reload
 * replaces them. A change reported by an affordance, or a new affordance list, moves the current
 * cache into the obsolete list and requests a reload. Table model changes also request a reload,
 * and a location change discards every cache. Both cache fields are guarded by fLock; the reload
 * reads the rows on the event dispatch thread, computes off it, then merges under the lock.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Holder;
import com.mathworks.util.RequestFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class AffordanceManager<T>
{
    private final GroupingTable<T> fTable;
    /**
     * Guards fEffectsCache and fObsoleteEffectsCaches, which listeners on several threads read and
     * replace.
     */
    private final Object fLock;

    /**
     * Replaced rather than cleared on invalidation, so a reload that captured the previous map
     * writes into that map and not into its successor; weak keys keep the cache from holding items
     * alive.
     */
    private Map<T, DisplayEffects> fEffectsCache;
    /**
     * Invalidated caches, newest first because each is inserted at index 0; getEffects searches
     * them in that order.
     */
    private final List<Map<T, DisplayEffects>> fObsoleteEffectsCaches;
    private final ChangeListener fAffordanceListener;
    private final RequestFilter fLoadFilter;

    AffordanceManager(GroupingTable<T> table)
    {
        fTable = table;
        fLock = new Object();
        fObsoleteEffectsCaches = new ArrayList<>();
        fLoadFilter = new RequestFilter(new Runnable()
        {
            public void run()
            {
                updateCacheForVisibleItems();
            }
        });

        fEffectsCache = new WeakHashMap<>();
        fAffordanceListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                invalidateCacheAndReplaceVisibleEffects();
            }
        };
        // With an empty old list, every affordance in the current configuration gets
        // fAffordanceListener; the initial load is requested only after all listeners are
        // registered.
        adjustAffordanceListener(new ArrayList<Affordance<T>>(), table.getConfiguration().getAffordances());
        updateCacheAndListenersWhenAffordanceListChanges();
        startUpdatingCacheWhenRowsBecomeVisible();
        flushCacheWhenLocationChanges();
        fLoadFilter.request();
    }

    /**
     * Returns null when no cache holds the item; the current cache wins over obsolete ones, and
     * newer obsolete caches win over older ones.
     */
    public DisplayEffects getEffects(T item)
    {
        synchronized(fLock) {
            DisplayEffects result = fEffectsCache.get(item);
            if (result == null) {
                for (Map<T, DisplayEffects> obsolete : fObsoleteEffectsCaches) {
                    result = obsolete.get(item);
                    if (result != null) {
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Walks up the parent chain, so a row without an item or without effects takes those of its
     * nearest ancestor that has some; for example an uncached child under a cached group row gets
     * the group's effects. The walk stops at the first parent that is not a GroupingTableRow, and
     * the nested lock is reentrant.
     */
    public DisplayEffects getEffects(GroupingTableRow<T> row)
    {
        synchronized(fLock) {
            GroupingTableRow<T> temp = row;
            while (temp != null) {
                if (temp.getItem() != null) {
                    DisplayEffects effects = getEffects(temp.getItem());
                    if (effects != null) {
                        return effects;
                    }
                }

                if (temp.getParent() instanceof GroupingTableRow) {
                    temp = (GroupingTableRow<T>)temp.getParent();
                } else {
                    temp = null;
                }
            }

            return null;
        }
    }

    /**
     * Drops the obsolete caches too, so no effects from the previous location can show.
     */
    private void flushCacheWhenLocationChanges()
    {
        fTable.getGroupingModel().addLocationListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                synchronized(fLock) {
                    fEffectsCache = new WeakHashMap<>();
                    fObsoleteEffectsCaches.clear();
                }
            }
        });
    }

    private void updateCacheAndListenersWhenAffordanceListChanges()
    {
        fTable.getConfiguration().addPropertyChangeListener(
                "affordances",
                new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                synchronized(fLock) {
                    // The event carries the old and new affordance lists; listeners are moved
                    // first, then the cache is invalidated so the new set is applied.
                    adjustAffordanceListener((List<Affordance<T>>)e.getOldValue(), (List<Affordance<T>>)e.getNewValue());
                    invalidateCacheAndReplaceVisibleEffects();
                }
            }
        });
    }

    /**
     * Any model change may bring rows that are not cached yet, so each one asks for a reload.
     */
    private void startUpdatingCacheWhenRowsBecomeVisible()
    {
        fTable.getModel().addTableModelListener(
                new TableModelListener() {
            public void tableChanged(TableModelEvent e)
            {
                fLoadFilter.request();
            }
        });
    }

    private void invalidateCacheAndReplaceVisibleEffects()
    {
        synchronized(fLock) {
            // The old map stays readable through getEffects until the reload fills the new, empty
            // one.
            fObsoleteEffectsCaches.add(0, fEffectsCache);
            fEffectsCache = new WeakHashMap<>();
        }
        // Requested outside the lock.
        fLoadFilter.request();
    }

    private void flushInvalidCacheData()
    {
        synchronized(fLock) {
            // Only called once the current cache has been filled, when the older effects are no
            // longer needed as a fallback.
            fObsoleteEffectsCaches.clear();
        }
    }

    private void updateCacheForVisibleItems()
    {
        // Must run off the event dispatch thread, because it blocks on invokeAndWait and calls
        // into the affordances.
        assert !SwingUtilities.isEventDispatchThread();

        final Holder<List<T>> items = new Holder<List<T>>();
        final Holder<List<Affordance<T>>> affordances = new Holder<List<Affordance<T>>>();

        // Determine the current list of items and the list of items currently in the cache.
        // Also cache the cache such that we don't need to touch the cache later on.
        try {
            final Map<T, DisplayEffects> cacheToUpdate;
            final Set<T> tempKeys;

            synchronized(fLock) {
                cacheToUpdate = fEffectsCache;
                // Keys are copied under the lock so the later filtering does not touch the live
                // map.
                tempKeys = new HashSet<>(cacheToUpdate.keySet());
            }

            // Rows and configuration are read on the event dispatch thread; invokeAndWait blocks
            // until both holders are set.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run()
                {
                    items.set(getVisibleItems());
                    affordances.set(fTable.getConfiguration().getAffordances());
                }
            });

            if ((items == null) || (items.get() == null) || items.get().isEmpty()) {
                return;
            }

            // Removes items already cached, so affordances only see new ones: visible A, B, C with
            // B cached asks only about A and C.
            for (Iterator<T> iterator = items.get().iterator(); iterator.hasNext();) {
                if (tempKeys.contains(iterator.next())) {
                    iterator.remove();
                }
            }

            Map<T, DisplayEffects> allEffects = new HashMap<>();
            for (Affordance<T> affordance : affordances.get()) {
                combineEffects(
                        allEffects,
                        affordance.getDisplayEffects(items.get()));
            }

            synchronized (fLock) {
                cacheToUpdate.putAll(allEffects);
                // If an invalidation swapped caches meanwhile, the results land in the
                // now-obsolete map and the obsolete list is kept, since the new current cache is
                // still empty.
                if (cacheToUpdate == fEffectsCache) {
                    flushInvalidCacheData();
                }

                // Repaints only when some items were actually computed.
                if (!items.get().isEmpty()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            fTable.revalidate();
                            fTable.repaint();
                        }
                    });
                }
            }
        } catch (Exception x) {
            // Wraps the checked exceptions of invokeAndWait, and any failure from an affordance,
            // in an unchecked exception.
            throw new IllegalStateException(x);
        }
    }

    private List<T> getVisibleItems()
    {
        assert SwingUtilities.isEventDispatchThread();

        List<T> result = new ArrayList<>();
        // Rows whose get returns null are skipped.
        for (int i = 0; i < fTable.getRowCount(); ++i) {
            T item = fTable.get(i);
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Null effects are ignored; when several affordances give effects for one item, they are
     * merged with the earlier result as the first constructor argument.
     */
    private void combineEffects(Map<T, DisplayEffects> destination, Map<T, DisplayEffects> source)
    {
        for (Map.Entry<T, DisplayEffects> entry : source.entrySet()) {
            if (entry.getValue() != null) {
                DisplayEffects existing = destination.get(entry.getKey());
                if (existing != null) {
                    destination.put(
                            entry.getKey(),
                            new DisplayEffects(existing, entry.getValue()));
                } else {
                    destination.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Affordances present in both lists are left alone, so none is registered twice; membership
     * uses contains, that is equals.
     */
    private void adjustAffordanceListener(List<Affordance<T>> existingAffordances, List<Affordance<T>> newAffordances)
    {
        synchronized(fLock) {
            for (Affordance<T> affordance : existingAffordances) {
                if (!newAffordances.contains(affordance)) {
                    affordance.removeChangeListener(fAffordanceListener);
                }
            }
            for (Affordance<T> affordance : newAffordances) {
                if (!existingAffordances.contains(affordance)) {
                    affordance.addChangeListener(fAffordanceListener);
                }
            }
        }
    }
}
