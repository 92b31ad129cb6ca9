/*
 * Keeps scheduling units in a linked list sorted ascending by the priority each had when it was
 * inserted or last re-read, with all list access under one lock. Submissions sort the new batch
 * and merge it into the list; removals come from callers or from the cancel listener registered at
 * submit. Because the stored priority is a snapshot, a caller that changes a unit's priority must
 * call priorityChanged, which re-reads every priority and re-sorts. Listeners are told of each
 * change after the lock is released.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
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

/**
 * A concrete default {@code SchedulingQueue} to be used to store {@link SchedulingUnit} objects in mjs.
 * Order is maintained based on the {@link SchedulingPriority} associated with each {@link SchedulingUnit}.
 */
public final class SchedulingQueueImpl implements SchedulingQueue {
    /**
     * An internal lock to protect the queue.
     */
    private final Object fLock = new Object();

    /**
     * Priority queue of scheduling units, guarded by {@link #fLock}.
     * Queue must remain ordered according to {@link SchedulingUnitWithPriority#compareTo(SchedulingUnitWithPriority)}.
     */
    private final List<SchedulingUnitWithPriority> fQueue = new LinkedList<>();

    /**
     * {@link QueueListener}s for this queue.
     */
    private final Collection<QueueListener> fQueueListeners = new CopyOnWriteArrayList<>();

    @Override
    public List<SchedulingUnit> viewSchedulingUnits() {
        synchronized (fLock) {
            return fQueue.stream()
                    .map(SchedulingUnitWithPriority::getSchedulingUnit)
                    .collect(Collectors.toList());
        }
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
    public void submit(SchedulingUnit schedulingUnit) {
        submitAll(Collections.singleton(schedulingUnit));
    }

    @Override
    public void submitAll(Collection<? extends SchedulingUnit> schedulingUnits) {
        if (schedulingUnits.isEmpty()) {
            return;
        }

        // Priorities are read once here, outside the lock. The batch is sorted so that both inputs
        // to the merge are already in order, which the merge relies on to keep the queue sorted.
        final List<SchedulingUnitWithPriority> toInsert = SchedulingUnitWithPriority.create(schedulingUnits);
        Collections.sort(toInsert);
        synchronized (fLock) {
            // The merged list is built first and copied back in one step while the lock is held,
            // so readers never see a half-merged queue.
            final List<SchedulingUnitWithPriority> temp = CollectionUtils.mergeSorted(fQueue, toInsert, ArrayList::new);
            fQueue.clear();
            fQueue.addAll(temp);
        }

        for (final SchedulingUnit schedulingUnit : schedulingUnits) {
            JobManagerMetrics.recordItemQueued(schedulingUnit.getUser(), schedulingUnit.getClass());
        }
        for (final SchedulingUnit schedulingUnit : schedulingUnits) {
            // Each submitted unit gets a listener that removes it when cancelled. remove takes the
            // lock itself, and a unit no longer in the queue by then is simply skipped.
            schedulingUnit.addCancelListener(() -> {
                remove(schedulingUnit);
            });
        }
        Logger.log(
                DistcompLevel.FOUR,
                this,
                "Received " + CollectionUtils.toStringLimited(schedulingUnits, 10) + ". Queue size is now " + size()
                        + ".");

        notifyQueueListeners();
    }

    @Override
    public void remove(SchedulingUnit unit) {
        removeAll(Collections.singleton(unit));
    }

    @Override
    public void removeAll(Collection<? extends SchedulingUnit> schedulingUnits) {
        if (schedulingUnits.isEmpty()) {
            return;
        }

        // Remove all SchedulingUnits from the queue.
        final Collection<SchedulingUnit> removed = new ArrayList<>();

        // The scan stops once as many entries have been removed as units were requested. For
        // example, removing two units from a queue of 100 stops at the second match, so a unit
        // queued twice loses only its front-most entry per request.
        int totalPropogatedRemovals = schedulingUnits.size();
        synchronized (fLock) {
            final Iterator<SchedulingUnitWithPriority> itr = fQueue.iterator();
            while (itr.hasNext()) {
                final SchedulingUnit schedulingUnit = itr.next().getSchedulingUnit();
                if (!schedulingUnits.contains(schedulingUnit)) {
                    continue;
                }
                itr.remove();
                removed.add(schedulingUnit);
                if (removed.size() == totalPropogatedRemovals) {
                    break;
                }
            }
        }

        // Metrics and notification cover only units actually found, so asking to remove absent
        // units changes nothing and notifies no one.
        for (final SchedulingUnit schedulingUnit : removed) {
            JobManagerMetrics.recordItemDequeued(schedulingUnit.getUser(), schedulingUnit.getClass());
        }
        if (!removed.isEmpty()) {
            // We changed the contents of the queue, notify queue listeners
            notifyQueueListeners();
        }
    }

    @Override
    public void priorityChanged() {
        // Wrappers are keyed by unit alone (see equals), so the map links each queued entry to a
        // fresh one carrying the unit's current priority.
        final Map<SchedulingUnitWithPriority, SchedulingUnitWithPriority> updated = viewSchedulingUnitsWithPriorities()
                .stream()
                .collect(Collectors.toMap(
                        i -> i,
                        SchedulingUnitWithPriority::createUpdated));
        boolean foundSU = false;

        synchronized (fLock) {
            final ListIterator<SchedulingUnitWithPriority> itr = fQueue.listIterator();
            while (itr.hasNext()) {
                // An entry submitted after the snapshot gets null here and keeps its old priority
                // until the next call.
                final SchedulingUnitWithPriority su = updated.get(itr.next());
                if (su != null) {
                    itr.set(su);
                    foundSU = true;
                }
            }

            // Don't bother re-sorting if no elements were modified.
            if (!foundSU) {
                // Reached when nothing matched, for example when the queue was emptied between
                // snapshot and lock; listeners are then not notified.
                return;
            }

            // Replacing entries in place can break the order, so the whole list is re-sorted
            // before the lock is released.
            Collections.sort(fQueue);
        }

        // We changed the order of queue, notify queue listeners
        notifyQueueListeners();
    }

    /**
     * @return The contents of the queue.
     */
    private Collection<SchedulingUnitWithPriority> viewSchedulingUnitsWithPriorities() {
        synchronized (fLock) {
            return new ArrayList<>(fQueue);
        }
    }

    /**
     * Signal that the queue contents have changed.
     */
    private void notifyQueueListeners() {
        // The copy-on-write list is iterated over a snapshot, so a listener may add or remove
        // listeners during notification.
        for (final QueueListener queueListener : fQueueListeners) {
            queueListener.queueChanged();
        }
    }

    @Override
    public void addQueueListener(QueueListener listener) {
        fQueueListeners.add(listener);
    }

    @Override
    public void removeQueueListener(QueueListener listener) {
        fQueueListeners.remove(listener);
    }

    @Override
    public String toString() {
        return "Scheduling Queue";
    }

    /**
     * Pairs a unit with the priority read when the wrapper was created, so the queue's ordering
     * cannot shift when the unit's own priority changes.
     */
    private static final class SchedulingUnitWithPriority implements Comparable<SchedulingUnitWithPriority> {
        private final SchedulingUnit fSchedulingUnit;
        private final SchedulingPriority fSchedulingPriority;

        private SchedulingUnitWithPriority(SchedulingUnit schedulingUnit, SchedulingPriority schedulingPriority) {
            fSchedulingUnit = schedulingUnit;
            fSchedulingPriority = schedulingPriority;
        }

        private SchedulingUnit getSchedulingUnit() {
            return fSchedulingUnit;
        }

        private SchedulingUnitWithPriority createUpdated() {
            return new SchedulingUnitWithPriority(fSchedulingUnit, fSchedulingUnit.getSchedulingPriority());
        }

        private static List<SchedulingUnitWithPriority> create(Collection<? extends SchedulingUnit> schedulingUnits) {
            return schedulingUnits.stream()
                    .map(su -> new SchedulingUnitWithPriority(su, su.getSchedulingPriority()))
                    .collect(Collectors.toList());
        }

        @Override
        public int compareTo(SchedulingUnitWithPriority other) {
            // Sorts in ascending priority order, so the lowest SchedulingPriority sits at the head
            // of the queue.
            return fSchedulingPriority.compareTo(other.fSchedulingPriority);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof SchedulingUnitWithPriority)) {
                return false;
            }

            final SchedulingUnitWithPriority other = (SchedulingUnitWithPriority) obj;
            // Equality ignores the stored priority, so an old and an updated wrapper for the same
            // unit match as map keys in priorityChanged.
            return fSchedulingUnit.equals(other.fSchedulingUnit);
        }

        @Override
        public int hashCode() {
            return fSchedulingUnit.hashCode();
        }
    }
}
