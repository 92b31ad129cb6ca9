package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.Collection;
import java.util.List;

/**
 * Produces a Schedule for the given scheduling units. Implementations must treat priorAllocations
 * as read-only, so ScheduleBuilder assigns into its own AllocationsImpl instead.
 */
public interface SchedulingStrategy {

    /**
     * Creates a schedule for the given task execution pool.
     *
     * @param schedulingUnits the scheduling units that need a schedule
     * @param priorAllocations the prior allocations of the resources across
     * 	       the other scheduling units, this allocations should not be
     *         modified in any way
     * @param additionalCapacity capacity from other sub-clusters that
     *         could be allocated to resources
     * @param constraints user supplied constraints
     *
     * @return the schedule for the given task execution pool & priorAllocations
     */
    Schedule createSchedule(List<SchedulingUnit> schedulingUnits,
            Allocations priorAllocations,
            Capacity additionalCapacity,
            Collection<Constraint> constraints);
}
