/*
 * Tracks which resources are free, which are taken and by which scheduling unit, and the set held
 * by each unit, all guarded by one lock. update rebuilds the three collections from a fresh
 * resource set, keeps each unavailable resource's previous unit, and swaps them in together.
 * assign instead moves free resources to a unit in place. Getters wrap whatever collections are
 * current, while view() returns an object that calls the getters again each time.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AllocationsImpl implements Allocations {

    private Set<Resource> fAvailableResources;
    // Unavailable resources, mapped to the scheduling unit they are assigned to (or null if none).
    private Map<Resource, SchedulingUnit> fUnavailableResources;

    /**
     * After update or assign, each unit's set is an ArraySet.
     */
    private Map<SchedulingUnit, Set<Resource>> fAllocations;

    // This lock protects all fields.
    private final Object fLock = new Object();

    public AllocationsImpl() {
        this(new HashSet<>(), new HashMap<>(), new HashMap<>());
    }

    /**
     * Copies the three outer collections only; the per-unit sets in the allocation map are the
     * prototype's own objects, because HashMap copies references.
     */
    public AllocationsImpl(Allocations prototype) {
        this(new HashSet<>(prototype.getAvailableResources()),
                new HashMap<>(prototype.getUnavailableResources()),
                new HashMap<>(prototype.getSchedulingUnitAllocations()));
    }

    private AllocationsImpl(Set<Resource> availableResources,
                            Map<Resource, SchedulingUnit> unavailableResources,
                            Map<SchedulingUnit, Set<Resource>> allocations) {
        fAvailableResources = availableResources;
        fUnavailableResources = unavailableResources;
        fAllocations = allocations;
    }

    public void update(Set<? extends Resource> resources) {

        Set<Resource> availableResources = new HashSet<>();
        Map<Resource, SchedulingUnit> unavailableResources = new HashMap<>();
        Map<SchedulingUnit, Set<Resource>> allocations = new HashMap<>();

        // Example: A is available, B is unavailable and was assigned to U, and C is unavailable
        // but was never tracked. The result is available {A}, unavailable {B->U, C->null},
        // allocations {U->[B]}. A unit whose resources have all become available drops out.
        for (Resource resource : resources) {
            if (resource.isAvailable()) {
                availableResources.add(resource);
            } else {
                // Reads the previous mapping, so an allocation survives update only while its
                // resource stays unavailable.
                SchedulingUnit allocating = getAllocation(resource);
                unavailableResources.put(resource, allocating);
                if (allocating != null) {
                    allocations.computeIfAbsent(allocating, sched -> new HashSet<>()).add(resource);
                }
            }
        }

        // Store every allocated set as an ArraySet.
        allocations.replaceAll((sched, resources1) -> new ArraySet<>(resources1));

        // All three fields are replaced together under the lock, so a reader never sees new
        // available resources alongside old allocations.
        synchronized (fLock) {
            fAvailableResources = availableResources;
            fUnavailableResources = unavailableResources;
            fAllocations = allocations;
        }
    }

    private SchedulingUnit getAllocation(Resource resource) {
        synchronized (fLock) {
            return fUnavailableResources.get(resource);
        }
    }

    /**
     * Assign the given resources to the given scheduling unit.
     *
     * This method mutates all internal collections. Therefore, alterations made by this method will also affect
     * any views of this allocations object.
     */
    public void assign(Set<? extends Resource> resources, SchedulingUnit forScheduler) {
        // Preconditions, checked only with assertions on: the unit is non-null, every resource is
        // free, and the unit has no allocation yet.
        assert forScheduler != null : "Cannot assign resources to a null scheduling unit!";
        synchronized (fLock) {
            assert fAvailableResources.containsAll(resources) : "Cannot assign unavailable resources to scheduling units!";
            assert !fAllocations.containsKey(forScheduler) : "Scheduling unit already has resources assigned to it!";
            // Changes the current collections in place, whereas update replaces them.
            fAvailableResources.removeAll(resources);
            for (Resource resource : resources) {
                fUnavailableResources.put(resource, forScheduler);
            }
            fAllocations.put(forScheduler, new ArraySet<>(resources));
        }
    }

    /**
     * Unlike a wrapper returned by a getter, a View follows later updates, because each of its
     * calls comes back to this object.
     */
    public Allocations view() {
        return new View();
    }

    @Override
    public Set<Resource> getAvailableResources() {
        synchronized (fLock) {
            // The wrapper covers the current set instance. A later update replaces that set and
            // leaves earlier wrappers on the old one, whereas assign changes the set in place.
            return Collections.unmodifiableSet(fAvailableResources);
        }
    }

    @Override
    public Map<Resource, SchedulingUnit> getUnavailableResources() {
        synchronized (fLock) {
            return Collections.unmodifiableMap(fUnavailableResources);
        }
    }

    @Override
    public Map<SchedulingUnit, Set<Resource>> getSchedulingUnitAllocations() {
        synchronized (fLock) {
            return Collections.unmodifiableMap(fAllocations);
        }
    }

    private class View implements Allocations {

        @Override
        public Set<Resource> getAvailableResources() {
            return AllocationsImpl.this.getAvailableResources();
        }

        @Override
        public Map<Resource, SchedulingUnit> getUnavailableResources() {
            return AllocationsImpl.this.getUnavailableResources();
        }

        @Override
        public Map<SchedulingUnit, Set<Resource>> getSchedulingUnitAllocations() {
            return AllocationsImpl.this.getSchedulingUnitAllocations();
        }

    }

}
