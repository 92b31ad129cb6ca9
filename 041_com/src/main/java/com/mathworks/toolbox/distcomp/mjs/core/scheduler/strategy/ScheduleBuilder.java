/*
 * Builds a schedule on top of an AllocationsImpl made from the caller's prior allocations. Callers
 * record three kinds of decision: direct resource assignments, pending capacity reservations, and
 * units to drop as unsupported. build() then wraps these into a Schedule. The maximum capacity is
 * fixed at construction, so later assignments never change what getMaxCapacity reports. Each
 * recording method asserts that the unit has no allocation yet in the combined allocations.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.AllocationsImpl;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class ScheduleBuilder {

    private final AllocationsImpl fAllAllocations;
    private final Capacity fAdditionalCapacity;
    private final Capacity fMaxCapacity;
    private final Map<SchedulingUnit, Set<Resource>> fNewAllocations = new HashMap<>();
    private final Collection<SchedulingUnit> fUnsupportedSchedulingUnitsToRemove = new ArrayList<>();
    private Capacity fPendingCapacity = Capacity.EMPTY;

    ScheduleBuilder(Allocations allocations, Capacity additionalCapacity) {
        fAllAllocations = new AllocationsImpl(allocations);
        fAdditionalCapacity = additionalCapacity;
        // Counts available resources, the keys of the unavailable-resource map and the additional
        // capacity. Busy and idle resources both count towards the ceiling.
        fMaxCapacity = new Capacity(fAllAllocations.getAvailableResources())
            .plus(new Capacity(fAllAllocations.getUnavailableResources().keySet()))
            .plus(additionalCapacity);
    }

    Allocations getAllAllocations() {
        return fAllAllocations.view();
    }

    Capacity getAdditionalCapacity() {
        return fAdditionalCapacity;
    }

    Capacity getMaxCapacity() {
        return fMaxCapacity;
    }

    void assign(SchedulingUnit schedulingUnit, Set<Resource> resources) {
        assert !fAllAllocations.getSchedulingUnitAllocations().containsKey(schedulingUnit) :
            schedulingUnit + " has already been assigned resources!";
        fAllAllocations.assign(resources, schedulingUnit);
        // Kept apart from fAllAllocations so that build() can hand only this builder's own
        // assignments to the Schedule, separate from the prior ones.
        fNewAllocations.put(schedulingUnit, resources);
        // Pending reservations must fit in what is still available plus the additional capacity.
        // The check runs again after each assignment because fAllAllocations.assign can change the
        // available resources.
        assert new Capacity(fAllAllocations.getAvailableResources()).plus(fAdditionalCapacity).containsAllOf(fPendingCapacity) :
            "Inconsistent pending capacity!";
    }

    void assignPending(SchedulingUnit schedulingUnit, Capacity capacity) {
        assert !fAllAllocations.getSchedulingUnitAllocations().containsKey(schedulingUnit) :
            schedulingUnit + " has already been assigned resources!";
        // Reserves capacity only; no resources are assigned, so the unit never appears in
        // fAllAllocations and fNewAllocations.
        fPendingCapacity = fPendingCapacity.plus(capacity);
        assert new Capacity(fAllAllocations.getAvailableResources()).plus(fAdditionalCapacity).containsAllOf(fPendingCapacity) :
            "Inconsistent pending capacity!";
    }

    void addUnsupportedSchedulingUnitToRemove(SchedulingUnit schedulingUnit) {
        assert !fAllAllocations.getSchedulingUnitAllocations().containsKey(schedulingUnit) :
            schedulingUnit + " has already been assigned resources!";
        // These units get no resources or capacity; they are only passed through to the Schedule.
        fUnsupportedSchedulingUnitsToRemove.add(schedulingUnit);
    }

    Schedule build() {
        Collection<Resource> allAllocatedResources = fAllAllocations.getSchedulingUnitAllocations().values().stream()
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
        // The schedule's pending capacity is every resource allocated in the combined view, prior
        // and new, plus the reserved capacity. It is not limited to this builder's assignments.
        Capacity pendingCapacity = new Capacity(allAllocatedResources).plus(fPendingCapacity);
        return new Schedule(fNewAllocations, fUnsupportedSchedulingUnitsToRemove, pendingCapacity);
    }
}
