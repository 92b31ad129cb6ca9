package com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

/**
 * A constraint which specifies the same {@link Requirements} irrespective of the {@link Allocations}
 * or {@link Capacity}.
 *
 * <p>
 * This class provides both the {@link #getLoosestRequirements(SchedulingUnit, Capacity)} and
 * {@link #getRequirements(SchedulingUnit, Allocations)} methods required by the {@link Constraint}
 * interface.
 *
 */
public final class RequirementsConstraint implements Constraint {

    private final Requirements fRequirements;

    public RequirementsConstraint(final Requirements requirements) {
        fRequirements = requirements;
    }

    @Override
    public Requirements getLoosestRequirements(final SchedulingUnit schedulingUnit, final Capacity capacity) {
        // Loosest and actual requirements are the same object, so a check against capacity always
        // agrees with the check against allocations.
        return fRequirements;
    }

    @Override
    public Requirements getRequirements(final SchedulingUnit schedulingUnit, final Allocations allocations) {
        return fRequirements;
    }

}
