/*
 * Read-only picture of the resource split: the free resources, the taken ones with their owning
 * unit, and each unit's resource set.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.Map;
import java.util.Set;

public interface Allocations {

    Set<Resource> getAvailableResources();

    Map<Resource, SchedulingUnit> getUnavailableResources();

    Map<SchedulingUnit, Set<Resource>> getSchedulingUnitAllocations();

}
