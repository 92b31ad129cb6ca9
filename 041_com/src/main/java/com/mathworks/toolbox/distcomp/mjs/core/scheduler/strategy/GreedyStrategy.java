package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.ArraySet;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.RequirementsConstraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Scheduling strategy which attempts to use the greedy approach of trying to satisfy each
 * scheduling unit one-by-one using the provided selection strategy without considering
 * what constraints may be shared across scheduling units.
 * <ul>
 * <li>Each scheduling unit can have its own custom set of constraints in addition to those
 * provided via the {@code otherConstraints} parameter in
 * {@link #createSchedule(List, Allocations, Capacity, Collection)}.</li>
 * </ul>
 */
public final class GreedyStrategy implements SchedulingStrategy {
    
    private final ResourceSelector fResourceSelector;

    public GreedyStrategy(ResourceSelector resourceSelector) {
        fResourceSelector = resourceSelector;
    }
    
    /**
     * Units are tried in list order. The pass stops at the first unit that returns a non-null
     * capacity, and that unit is recorded as pending. Units before it may already have been given
     * resources or marked for removal. With no units, or an empty maximum capacity, nothing is
     * tried and metrics record no blocked unit.
     */
    @Override
    public Schedule createSchedule(List<SchedulingUnit> schedulingUnits, Allocations allocations, Capacity totalCapacity, Collection<Constraint> otherConstraints) {
        ScheduleBuilder builder = new ScheduleBuilder(allocations, totalCapacity);
        SchedulingUnit assignedWork = null;
        if (!schedulingUnits.isEmpty() && !builder.getMaxCapacity().isEmpty()) {
            // One set is shared by all units, so resources taken by an earlier unit are not
            // offered to later ones.
            AvailableResourcesSet available = new AvailableResourcesSet(allocations);
            for (SchedulingUnit schedulingUnit : schedulingUnits) {
                Capacity desiredCapacity = trySchedule(schedulingUnit, builder, available, otherConstraints);
                // Non-null, including Capacity.EMPTY, means this unit must wait. Later units are
                // not considered in this pass.
                if (desiredCapacity != null) {
                    builder.assignPending(schedulingUnit, desiredCapacity);
                    assignedWork = schedulingUnit;
                    break;
                }
            }
            updateMetrics(assignedWork);
            return builder.build();
        } else {
            updateMetrics(assignedWork);
            return builder.build();
        }
    }
    
    /**
     * With no waiting unit, a null user and zero counts are recorded. Otherwise the unit's first
     * RequirementsConstraint is read, from its own constraints only. get() throws
     * NoSuchElementException if the unit has none.
     */
    private void updateMetrics(SchedulingUnit assignedWork) {
        if (assignedWork == null) {
            JobManagerMetrics.recordBlockedQueueItem(null, 0, 0, false);
        } else {
            Requirements reqs = assignedWork.getConstraints().stream()
                    .filter(c -> c instanceof RequirementsConstraint)
                    .findFirst().get()
                    .getRequirements(null, null);
            JobManagerMetrics.recordBlockedQueueItem(assignedWork.getUser(), reqs.getMin(), reqs.getMax(), reqs.sameType());
        }
    }

    /**
     * Attempts to schedule the given scheduling unit.  If pending capacity combined with the
     * available resources can be used to run the scheduling unit, that desired capacity is
     * returned.  If there are available resources that satisfy the requirements, they are
     * greedily assigned to the scheduling unit and {@code null} is returned.
     * <p>
     * If the scheduling unit can only be satisfied by additional resources beyond the maximum
     * capacity, the scheduling unit is marked to be removed as it can never be run and
     * {@code null} is returned.
     * <p>
     * If any of the requirements in the set are unsatisfiable and each of them alone can be
     * supported by the available capacity, {@code null} is returned so that other scheduling
     * units can be scheduled.  Otherwise an empty capacity is returned.
     */
    private Capacity trySchedule(SchedulingUnit schedulingUnit, ScheduleBuilder builder, AvailableResourcesSet availableResources, Collection<Constraint> otherConstraints) {
        // Combine the requirements of every constraint into one
        Collection<Requirements> requirements = getAllRequirements(schedulingUnit, otherConstraints, builder.getAllAllocations());
        // The reduced requirements are Requirements.UNSATISFIABLE when the constraints conflict.
        Requirements loosestReqs = Requirements.reduce(requirements);
        Capacity availableCapacity = availableResources.getCapacity();
        Capacity pendingCapacity = builder.getAdditionalCapacity();
        // Pending capacity is checked before available resources are taken. A unit whose maximum
        // is reachable only with pending resources therefore waits for them rather than taking a
        // smaller set now.
        Capacity additionalCapacity = checkIfAdditionalCapacityCanBeUsed(loosestReqs, availableCapacity, pendingCapacity);
        if (!additionalCapacity.isEmpty()) {
            return additionalCapacity;
        }
        
        // On success the selected resources are removed from the shared set.
        Set<Resource> selectedResources = availableResources.greedyRemove(loosestReqs, fResourceSelector);
        if (!selectedResources.isEmpty()) {
            builder.assign(schedulingUnit, selectedResources);
            return null;
        }
        
        // A unit is removed only if neither the combined requirements nor the per-constraint
        // loosest requirements fit the maximum capacity.
        if (!isPossibleToSatisfy(schedulingUnit, loosestReqs, otherConstraints, builder.getMaxCapacity())) {
            builder.addUnsupportedSchedulingUnitToRemove(schedulingUnit);
            return null;
        } else if (loosestReqs == Requirements.UNSATISFIABLE) {
            // The constraints cannot be satisfied together. If each of them alone can be supported
            // by the available capacity, skip this unit; otherwise check whether pending capacity
            // could satisfy them.
            if (requirements.stream().allMatch(availableCapacity::canSupport)) {
                // Null lets the caller move on to the next unit.
                return null;
            } else {
                Requirements loosestReducedReqs = Requirements.satisfying(requirements);
                return checkIfAdditionalCapacityCanBeUsed(loosestReducedReqs, availableCapacity, pendingCapacity);
            }
        } else {
            // Satisfiable, but not by the resources available now. Returning EMPTY, which is
            // non-null, makes the caller stop at this unit.
            return Capacity.EMPTY;
        }
    }
    
    /**
     * Calculates if there is any additional capacity that can be obtained by combining existing
     * pending resources with currently available resources that can be used to schedule the
     * scheduling unit in question.
     * <p>
     * If the pending resources are empty, the available resources already support the maximum
     * of the requirements, the combined resources cannot support the requirements, or the
     * combination does not increase the number of resources supported, an empty Capacity
     * is returned.
     */
    private static Capacity checkIfAdditionalCapacityCanBeUsed(Requirements loosestReqs, Capacity availableCapacity, Capacity pendingCapacity) {
        // Example for mixed types: available holds 2, pending is {A:1, B:2}, the maximum is 4, and
        // the combined maximum is 5. desiredMaxCount is min(4, 5) = 4. The loop adds A:1 and then
        // B:1, giving available plus 2.
        if (pendingCapacity.isEmpty()) {
            return Capacity.EMPTY;
        }
        
        boolean same = loosestReqs.sameType();
        int currentMax = availableCapacity.getMaxNumResourcesSupported(same);
        // Available resources alone already reach the maximum, so waiting on pending resources
        // gains nothing.
        if (currentMax >= loosestReqs.getMax()) {
            return Capacity.EMPTY;
        }
        
        Capacity possible = availableCapacity.plus(pendingCapacity);
        if (!possible.canSupport(loosestReqs)) {
            return Capacity.EMPTY;
        }
        
        int possibleMax = possible.getMaxNumResourcesSupported(same);
        int diff = possibleMax - currentMax;
        // Pending resources do not raise the number supported for this same-type setting.
        if (diff <= 0) {
            return Capacity.EMPTY;
        }
        
        int desiredMaxCount = Math.min(loosestReqs.getMax(), possibleMax);
        Capacity desiredCapacity;
        // The result is a single type holding desiredMaxCount resources, counted from available
        // plus pending of that type. Only types present in pending are considered, and the type
        // with the most available resources is tried first.
        if (same) {
            // For same type requirements, order the resource types by the largest number of available resources present.
            List<Enum<?>> orderedSingleResourceTypes = pendingCapacity.view().keySet().stream()
                    .sorted(Comparator.comparingInt(availableCapacity::getNumResources).reversed())
                    .collect(Collectors.toList());
            // Pick the first type that would satisfy the desired number of single type resources.
            desiredCapacity = null;
            for (Enum<?> type : orderedSingleResourceTypes) {
                if (possible.getNumResources(type) >= desiredMaxCount) {
                    desiredCapacity = new Capacity(desiredMaxCount, type);
                    break;
                }
            }
            assert  desiredCapacity != null : "A resource type that supports desiredNumResources should exist!";
            // Reached only when assertions are disabled. The unit then gets EMPTY, which still
            // marks it as waiting.
            if (desiredCapacity == null) {
                desiredCapacity = Capacity.EMPTY;
            }
        } else {
            // For mixed types, add pending resource types in increasing order of count until we reach the number we require.
            desiredCapacity = availableCapacity;
            List<Map.Entry<Enum<?>, Integer>> availableMultipleResourceCount =
                    pendingCapacity.view().entrySet().stream()
                            .sorted(Map.Entry.comparingByValue())
                            .collect(Collectors.toList());
            Iterator<Map.Entry<Enum<?>, Integer>> availableMultipleResourceCountItr = availableMultipleResourceCount.iterator();
            while (availableMultipleResourceCountItr.hasNext() && desiredCapacity.size() < desiredMaxCount) {
                Map.Entry<Enum<?>, Integer> resourceType = availableMultipleResourceCountItr.next();
                int diffFromRequired = desiredMaxCount - desiredCapacity.size();
                int availableCount = resourceType.getValue();
                int numNeeded = Math.min(availableCount, diffFromRequired);
                desiredCapacity = desiredCapacity.plus(new Capacity(numNeeded, resourceType.getKey()));
            }
            assert desiredCapacity.size() == desiredMaxCount : "Sufficient resources to reach desiredNumWorkers should exist!";
        }
        return desiredCapacity;
    }
    
    private static Collection<Requirements> getAllRequirements(SchedulingUnit schedulingUnit, Collection<Constraint> otherConstraints, Allocations allocations) {
        return getConstraints(schedulingUnit, otherConstraints).stream()
                .map(constraint -> constraint.getRequirements(schedulingUnit, allocations))
                .collect(Collectors.toList());
    }

    private static Collection<Constraint> getConstraints(SchedulingUnit schedulingUnit, Collection<Constraint> otherConstraints) {
        // A new list, so appending otherConstraints leaves the unit's own collection unchanged.
        // The unit's constraints come first.
        Collection<Constraint> constraints = new ArrayList<>(schedulingUnit.getConstraints());
        constraints.addAll(otherConstraints);
        return constraints;
    }

    private static boolean isPossibleToSatisfy(SchedulingUnit schedulingUnit, Requirements requirements, Collection<Constraint> otherConstraints, Capacity maxCapacity) {
        if (maxCapacity.canSupport(requirements)) {
            return true;
        }

        return maxCapacity.canSupport(getLoosestReducedRequirements(schedulingUnit, otherConstraints, maxCapacity));
    }

    private static Requirements getLoosestReducedRequirements(SchedulingUnit schedulingUnit, Collection<Constraint> otherConstraints, Capacity maxCapacity) {
        return Requirements.reduce(getConstraints(schedulingUnit, otherConstraints).stream()
                .map(constraint -> constraint.getLoosestRequirements(schedulingUnit, maxCapacity))
                .collect(Collectors.toList()));
    }

    /**
     * Wrapper class for all the available resources which assists in which resources
     * are ultimately chosen for scheduling.
     */
    private static class AvailableResourcesSet {
        
        private final ArraySet<ResourceGroup> fResourceGroups;
        private int fNumResources;
        
        /**
         * Unavailable resources only feed node capacities inside ResourceGroup. A type with no
         * available resources gets no group.
         */
        AvailableResourcesSet(Allocations allocations) {
            // Use an ArraySet for unique resources within each type.
            // Use this to also group the resources into resource groups by type.
            Map<Enum<?>, ArraySet<Resource>> availableResourcesWithTypes = allocations.getAvailableResources().stream()
                    .collect(Collectors.groupingBy(Resource::getType, ArraySet.ofUnique()));
            Map<Enum<?>, ArraySet<Resource>> unavailableResourcesWithTypes = allocations.getUnavailableResources().keySet().stream()
                    .collect(Collectors.groupingBy(Resource::getType, ArraySet.ofUnique()));
            List<ResourceGroup> resourceGroups = new ArrayList<>(availableResourcesWithTypes.size());
            availableResourcesWithTypes.forEach((type, typedResources) -> {
                ArraySet<Resource> unavailable = unavailableResourcesWithTypes.getOrDefault(type, ArraySet.empty());
                ResourceGroup group = new ResourceGroup(type, typedResources, unavailable);
                resourceGroups.add(group);
            });
            fResourceGroups = ArraySet.ofUnique(resourceGroups);
            fNumResources = fResourceGroups.stream()
                    .mapToInt(ResourceGroup::size)
                    .sum();
        }
        
        /**
         * For the same type, a group holding max is preferred. Otherwise every group tied at the
         * largest size that still meets min is offered, and all of that group's resources are
         * taken. Example: min 2, max 8, group sizes 3, 5 and 5 give selectSameType(5) over the two
         * groups of 5.
         */
        Set<Resource> greedyRemove(Requirements requirements, ResourceSelector selector) {
            // The total count check covers mixed types. For the same type, the per-group filters
            // below also apply.
            if (requirements == Requirements.UNSATISFIABLE || fNumResources < requirements.getMin()) {
                return Collections.emptySet();
            }
            
            int min = requirements.getMin();
            int max = requirements.getMax();
            Set<Resource> selectedResources;
            if (requirements.sameType()) {
                ArraySet<ResourceGroup> groups = fResourceGroups.stream()
                        .filter(group -> group.size() >= max)
                        .collect(ArraySet.ofUnique());
                if (!groups.isEmpty()) {
                    selectedResources = selector.selectSameType(max, groups);
                } else {
                    ArraySet<ResourceGroup> minimalGroups = fResourceGroups.stream()
                            .filter(group -> group.size() >= min)
                            .collect(ArraySet.ofUnique());
                    if (minimalGroups.isEmpty()) {
                        return Collections.emptySet();
                    }
                    
                    int maxAvailable = minimalGroups.stream()
                            .mapToInt(ResourceGroup::size)
                            .max()
                            .getAsInt();
                    selectedResources = selector.selectSameType(
                            maxAvailable,
                            minimalGroups.stream()
                                    .filter(group -> group.size() == maxAvailable)
                                    .collect(ArraySet.ofUnique()));
                }
            } else {
                // Capped at the total, which keeps the selector's precondition that it never asks
                // for more than exists.
                selectedResources = selector.select(Math.min(max, fNumResources), fResourceGroups);
            }
            
            assert requirements.areSatisfiedBy(selectedResources) : "Selected resources " + requirements + " do not meet the requirements " + requirements + "!";
            // Selectors withdraw from the groups themselves. Emptied groups are dropped and the
            // count is updated here so later units see only what remains.
            fResourceGroups.removeIf(ResourceGroup::isEmpty);
            fNumResources -= selectedResources.size();
            return selectedResources;
        }
        
        /**
         * Counts only the remaining available resources per type, not node capacities.
         */
        Capacity getCapacity() {
            Map<Enum<?>, Integer> resourceCounts = fResourceGroups.stream()
                    .collect(Collectors.toMap(ResourceGroup::getType, ResourceGroup::size));
            return new Capacity(resourceCounts);
        }

    }

}
