/*
 * Keeps pending scheduling units in a list ordered by a priority value captured when each unit is
 * wrapped, so the queue's order changes only when priorityChanged re-reads every unit's priority
 * and re-sorts. All access to the list goes through fLock, while listeners are called after the
 * lock is released, whenever a submit, removal or re-sort changes the queue. Submitting a unit
 * also registers a cancel callback that later removes it. The wrapper type's equality uses only
 * the unit, so an old wrapper and a re-prioritised one for the same unit act as the same map key.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.util.collections.CollectionUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class SchedulingQueueImpl implements SchedulingQueue {
    
    /**
     * Guards every read and write of fQueue, including the copies handed to callers.
     */
    private final Object fLock = new Object();
    
    /**
     * Queue of SchedulingUnits kept sorted by their SchedulingPriority.
     */
    private final List<SchedulingUnitWithPriority> fQueue = new LinkedList<>();
    
    /**
     * A copy-on-write list lets notifyQueueListeners iterate without fLock while other threads add
     * or remove listeners.
     */
    private final Collection<QueueListener> fQueueListeners = new CopyOnWriteArrayList<>();
    
    @Override
    public List<SchedulingUnit> viewSchedulingUnits() {
        final List<SchedulingUnit> schedulingUnits;
        // The list is built inside the lock, so callers get a snapshot that later queue changes do
        // not affect.
        synchronized (fLock) {
            schedulingUnits = fQueue.stream()
                    .map(SchedulingUnitWithPriority::getSchedulingUnit)
                    .collect(Collectors.toList());
        }
        return schedulingUnits;
    }
    @Override    
    public int size() {
        synchronized (fLock) {
            return fQueue.size();
        }
    }
    
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }
    
    @Override
    public void submit(final SchedulingUnit schedulingUnit) {
        submitAll(Collections.singleton(schedulingUnit));
    }
    
    @Override
    public void submitAll(final Collection<? extends SchedulingUnit> schedulingUnits) {
        if (schedulingUnits.isEmpty()) {
            return;
        }
        // Create a sorted list of the additional SchedulingUnits
        final List<SchedulingUnitWithPriority> additionalWithPriorities =
                SchedulingUnitWithPriority.create(schedulingUnits);
        // The new units are sorted first so the merge receives two lists that are both in priority
        // order.
        Collections.sort(additionalWithPriorities);
        // Merge into the existing queue
        synchronized (fLock) {
            final List<SchedulingUnitWithPriority> mergedQueue =
                    CollectionUtils.mergeSorted(fQueue, additionalWithPriorities, ArrayList::new);
            fQueue.clear();
            fQueue.addAll(mergedQueue);
        }
        // Subscribe to each SchedulingUnit so it's removed when cancelled
        for (final SchedulingUnit additional : schedulingUnits) {
            // Cancelling a unit that was already removed finds nothing in removeAll, so listeners
            // are not notified a second time.
            additional.addCancelListener(() -> remove(additional));
        }
        // size() takes the lock again, so the logged size can already include changes made after
        // this merge.
        Logger.log(DistcompLevel.FOUR, this, "Received "
                + CollectionUtils.toStringLimited(schedulingUnits, 10) + ". Queue size is now " + size() + ".");
        notifyQueueListeners();
    }
    
    @Override
    public void remove(final SchedulingUnit schedulingUnit) {
        removeAll(Collections.singleton(schedulingUnit));
    }
        
    @Override
    public void removeAll(final Collection<? extends SchedulingUnit> schedulingUnits) {
        if (schedulingUnits.isEmpty()) {
            return;
        }
        // The scan stops once it has matched as many queue entries as units were requested. For
        // example, removing {A, B} from [A, C, B, D] stops at B without visiting D, and a unit
        // submitted twice loses only its first entry.
        int remaining = schedulingUnits.size();
        boolean removed = false;
        synchronized (fLock) {
            final Iterator<SchedulingUnitWithPriority> iterator = fQueue.iterator();
            while (iterator.hasNext()) {
                final SchedulingUnitWithPriority current = iterator.next();
                if (schedulingUnits.contains(current.getSchedulingUnit())) {
                    iterator.remove();
                    removed = true;
                    remaining--;
                    if (remaining == 0) {
                        // Stop iterating if we've found all the SchedulingUnits
                        break;
                    }
                }
            }
        }
        // Listeners are notified only if something was actually removed, and only after fLock is
        // released.
        if (removed) {
            notifyQueueListeners();
        }        
    }
    
    @Override
    public void priorityChanged() {
        // Create a map from old SchedulingUnitWithPriority to the updated one.
        final Map<SchedulingUnitWithPriority, SchedulingUnitWithPriority> oldToUpdated =
                viewSchedulingUnitsWithPriorities().stream()
                        .collect(Collectors.toMap(u -> u, SchedulingUnitWithPriority::createUpdated));
        synchronized (fLock) {
            boolean isUpdated = false;
            final ListIterator<SchedulingUnitWithPriority> iterator = fQueue.listIterator();
            while (iterator.hasNext()) {
                // This gets the original object, not the updated one
                final SchedulingUnitWithPriority old = iterator.next();
                // This lookup finds the updated wrapper even though the two priorities differ,
                // because equals and hashCode compare only the unit.
                final SchedulingUnitWithPriority updated = oldToUpdated.get(old);
                if (updated != null) {
                    iterator.set(updated);
                    isUpdated = true;
                }
            }
            // If nothing matched, for example when the queue is empty, the method skips the sort
            // and does not notify.
            if (!isUpdated) {
                return;
            }
            // Collections.sort is stable, so units whose new priorities compare equal keep their
            // previous relative order.
            Collections.sort(fQueue);
        }
        notifyQueueListeners();        
    }
    
    private Collection<SchedulingUnitWithPriority> viewSchedulingUnitsWithPriorities() {
        synchronized (fLock) {
            // The copy lets priorityChanged call getSchedulingPriority on each unit without
            // holding fLock.
            return new ArrayList<>(fQueue);
        }
    }
    
    private void notifyQueueListeners() {
        for (final QueueListener queueListener : fQueueListeners) {
            queueListener.queueChanged();
        }
    }

    @Override
    public void addQueueListener(final QueueListener queueListener) {
        fQueueListeners.add(queueListener);
    }
    
    @Override
    public void removeQueueListener(final QueueListener queueListener) {
        fQueueListeners.remove(queueListener);
    }

    @Override
    public String toString() {
        return "Scheduling Queue";
    }
    
    /**
     * Simple immutable class to associate a {@code SchedulingUnit} with its
     * {@code SchedulingPriority}.
     */
    private static final class SchedulingUnitWithPriority
            implements Comparable<SchedulingUnitWithPriority> {
        
        private final SchedulingUnit fSchedulingUnit;
        /**
         * This is the priority at wrapping time. The unit's live priority can drift from it until
         * createUpdated replaces the wrapper.
         */
        private final SchedulingPriority fSchedulingPriority;
        
        private SchedulingUnitWithPriority(final SchedulingUnit schedulingUnit,
                final SchedulingPriority schedulingPriority) {
            fSchedulingUnit = schedulingUnit;
            fSchedulingPriority = schedulingPriority;
        }
        
        private SchedulingUnit getSchedulingUnit() {
            return fSchedulingUnit;
        }
        
        /**
         * Creates an updated version of this object that has the current
         * priority for the underlying SchedulingUnit.
         */
        private SchedulingUnitWithPriority createUpdated() {
            return new SchedulingUnitWithPriority(
                    fSchedulingUnit, fSchedulingUnit.getSchedulingPriority());
        }
        
        private static List<SchedulingUnitWithPriority> create(
                final Collection<? extends SchedulingUnit> schedulingUnits) {
            return schedulingUnits.stream()
                    .map(schedulingUnit -> new SchedulingUnitWithPriority(
                            schedulingUnit, schedulingUnit.getSchedulingPriority()))
                    .collect(Collectors.toList());
        }
        
        @Override
        public int compareTo(final SchedulingUnitWithPriority other) {
            // Ordering uses only the captured priority, and the queue is sorted ascending, so
            // whichever priority compares smallest comes first.
            return fSchedulingPriority.compareTo(other.fSchedulingPriority);
        }
        
        @Override
        public boolean equals(final Object otherObject) {
            if (this == otherObject) {
                return true;
            }
            if (!(otherObject instanceof SchedulingUnitWithPriority)) {
                return false;
            }
            final SchedulingUnitWithPriority other = (SchedulingUnitWithPriority) otherObject;
            // Purely based on underlying SchedulingUnit, for ease of creating
            // maps
            return fSchedulingUnit.equals(other.fSchedulingUnit);
        }
        
        @Override
        public int hashCode() {
            // Purely based on underlying SchedulingUnit, for ease of creating
            // maps
            return fSchedulingUnit.hashCode();
        }
    }
}
