package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.util.Cancellable;

import java.util.Collection;

/**
 * Interface for an item that can be scheduled and run by mjs's scheduler. Provides priority information,
 * constraints and running behaviour for mjs to schedule and run the item.
 */
public interface SchedulingUnit extends Cancellable {
    /**
     * The username of the user who submitted this.
     *
     * @return The username of the user who submitted this.
     */
    String getUser();

    /**
     * @return Priority of this SchedulingUnit.
     */
    SchedulingPriority getSchedulingPriority();

    /**
     * @return Constraints on this SchedulingUnit.
     */
    Collection<Constraint> getConstraints();

    /**
     * Run this SchedulingUnit.
     *
     * @param resources
     *            Resources allocated to this SchedulingUnit.
     */
    void run(Collection<Resource> resources);

    /**
     * Indicate to this SchedulingUnit that it could not be scheduled. The SchedulingUnit should take some
     * appropriate action.
     */
    void unableToSchedule();
}
