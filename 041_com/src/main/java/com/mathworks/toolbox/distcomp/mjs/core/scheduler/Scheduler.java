/*
 * Accepts added or removed scheduling constraints, and pauses or resumes scheduling.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;

public interface Scheduler {

    void addConstraint(Constraint constraint);

    void removeConstraint(Constraint constraint);

    void pause();

    void resume();

}
