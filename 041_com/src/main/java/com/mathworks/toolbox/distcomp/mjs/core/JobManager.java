/*
 * Accepts scheduling units, singly or in bulk, and answers whether it is busy.
 */
package com.mathworks.toolbox.distcomp.mjs.core;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.Collection;

public interface JobManager {

    boolean isBusy();

    void submit(SchedulingUnit unit);

    void submitAll(Collection<? extends SchedulingUnit> units);

}
