package com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

/**
 * A constraint places a restriction on the allocation of resources for a given
 * {@link SchedulingUnit}.
 *
 */
public interface Constraint {

    /**
     * Return the loosest requirements which this constraint could possibly generate for the given
     * {@link SchedulingUnit} and {@link Capacity}.
     */
    Requirements getLoosestRequirements(SchedulingUnit schedulingUnit, Capacity capacity);

    /**
     * @return the requirements which the constrained scheduling unit must meet given the current
     *         {@link Allocations}.
     */
    Requirements getRequirements(SchedulingUnit schedulingUnit, Allocations allocations);

}
