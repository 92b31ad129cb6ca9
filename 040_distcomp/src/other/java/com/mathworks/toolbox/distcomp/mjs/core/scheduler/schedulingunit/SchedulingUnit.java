package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.util.Cancellable;

import java.util.Collection;

/**
 * Represents a unit of work that needs to be scheduled.
 */
public interface SchedulingUnit extends Cancellable {
    
    /**
     * Returns the priority that this SchedulingUnit has relative to other
     * SchedulingUnits.
     *
     * @return the priority, which can change over time
     */
    SchedulingPriority getSchedulingPriority();
    
    /**
     * Returns the {@code Constraints} that must be satisfied by any resources
     * allocated to this SchedulingUnit.
     *
     * @return the constraints
     */
    Collection<Constraint> getConstraints();
    
    /**
     * Callback for when the SchedulingUnit is allocated resources.
     * 
     * @param resources  the allocated resources
     */
    void run(Collection<Resource> resources);
    
    /**
     * Callback for when it is not possible to allocate resources to this
     * SchedulingUnit.
     */
    void unableToSchedule();

}
