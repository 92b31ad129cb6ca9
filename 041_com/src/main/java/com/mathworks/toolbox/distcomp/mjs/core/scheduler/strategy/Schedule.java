package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.ArraySet;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class that represents the result of creating a schedule to run a set of scheduling units.
 * A schedule includes the new allocations that need to be made, scheduling units that can
 * never be run and therefore need to be removed, and also the desired capacity which can be
 * used to determine if another schedule should be created immediately after adjustments are
 * made.
 */
public final class Schedule {
    
    private final Map<SchedulingUnit, Set<Resource>> fNewAllocations;
    private final Collection<SchedulingUnit> fUnsupportedSchedulingUnits;
    private final Capacity fDesiredCapacity;
    
    /**
     * The map and list are copied, and each resource set is rewrapped as an ArraySet. Changes the
     * caller makes to the passed map or list afterwards do not reach this schedule.
     */
    Schedule(Map<SchedulingUnit, Set<Resource>> newAllocations, Collection<SchedulingUnit> unsupportedSchedulingUnits, Capacity desiredCapacity) {
        fNewAllocations = new HashMap<>(newAllocations);
        fNewAllocations.replaceAll((su, resources) -> new ArraySet<>(resources));
        fUnsupportedSchedulingUnits = new ArrayList<>(unsupportedSchedulingUnits);
        fDesiredCapacity = desiredCapacity;
    }
    
    /**
     * @return The set of resources that need to be assigned to each scheduling unit.
     */
    public Map<SchedulingUnit, Set<Resource>> getNewAllocations() {
        // A read-only view. Callers cannot add or remove scheduling units through it.
        return Collections.unmodifiableMap(fNewAllocations);
    }
    
    /**
     * @return The collection of scheduling units that can never be run and need to be removed.
     */
    public Collection<SchedulingUnit> getUnsupportedSchedulingUnitsToRemove() {
        // A read-only view of the units that can never run and must be removed.
        return Collections.unmodifiableCollection(fUnsupportedSchedulingUnits);
    }
    
    /**
     * @return The desired capacity that can be used to repeat the creation of a new schedule
     * to handle any scale up work before {@link SchedulingStrategy#createSchedule(List, Allocations, Capacity, Collection)}
     * is invoked again.
     */
    public Capacity getDesiredCapacity() {
        return fDesiredCapacity;
    }

}
