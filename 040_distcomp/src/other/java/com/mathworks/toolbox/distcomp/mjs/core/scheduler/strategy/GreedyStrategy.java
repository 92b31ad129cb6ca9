package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.ArraySet;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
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
 * Simple scheduling strategy that greedily assigns the available
 * {@code Resource}s to {@code SchedulingUnit}s in priority order.
 */
public final class GreedyStrategy implements SchedulingStrategy {

    private final ResourceSelector fResourceSelector;

    public GreedyStrategy(final ResourceSelector resourceSelector) {
        fResourceSelector = resourceSelector;
    }

    /**
     * Builds a cluster computing {@code Schedule}. Initially considers all
     * available {@code Resource}s. Stops at the first {@code SchedulingUnit}
     * that has to wait for additional {@code Capacity}.
     */
    @Override
    public Schedule createSchedule(final List<SchedulingUnit> prioritizedSchedulingUnits,
            final Allocations allocations,
            final Capacity maxCapacity,
            final Collection<Constraint> defaultConstraints) {

        // Walks the units in the order given. Each unit is either assigned, marked for removal,
        // skipped, or made pending. The first pending unit ends the walk, so lower-priority units
        // never take resources ahead of it.
        final ScheduleBuilder scheduleBuilder = new ScheduleBuilder(allocations, maxCapacity);

        /*
         * Bailing out early if there's no point trying to schedule anything.
         */
        if (prioritizedSchedulingUnits.isEmpty() || scheduleBuilder.getMaxCapacity().isEmpty()) {
            return scheduleBuilder.build();
        }

        /*
         * First consider only the Resources that are currently available.
         */
        final AvailableResourcesSet availableResources = new AvailableResourcesSet(allocations);
        // availableResources shrinks with every assignment, so each later unit sees only what
        // earlier units left.
        for (SchedulingUnit schedulingUnit : prioritizedSchedulingUnits) {
            // Try to schedule here
            Capacity unobtainable = trySchedule(
                    schedulingUnit, scheduleBuilder, availableResources, defaultConstraints);
            // Any non-null result means the unit waits, even Capacity.EMPTY, which means waiting
            // without extra capacity.
            if (unobtainable != null) {
                scheduleBuilder.assignPending(schedulingUnit, unobtainable);
                break;
            }
        }

        return scheduleBuilder.build();
    }

    /**
     * Returns null when the unit was assigned, marked unsupported, or skipped. Otherwise returns
     * the capacity it should wait for, possibly EMPTY.
     */
    private Capacity trySchedule(
            SchedulingUnit schedulingUnit,
            ScheduleBuilder scheduleBuilder,
            AvailableResourcesSet availableResources,
            Collection<Constraint> defaultConstraints) {

        Collection<Requirements> allRequirements =
                getAllRequirements(schedulingUnit, defaultConstraints, scheduleBuilder.getAllAllocations());
        final Requirements reduced = Requirements.reduce(allRequirements);

        Capacity currentlyAvailable = availableResources.getCapacity();
        Capacity additionalCapacity = scheduleBuilder.getAdditionalCapacity();

        // Can the additional Capacity support this SchedulingUnit?
        Capacity obtainable =
                checkIfAdditionalCapacityCanBeUsed(reduced, currentlyAvailable, additionalCapacity);
        // This is checked before taking what is available now. A unit that could get more
        // resources by waiting for additional capacity waits, rather than starting on fewer.
        if (!obtainable.isEmpty()) {
            return obtainable;
        }

        Set<Resource> chosen = availableResources.greedyRemove(reduced, fResourceSelector);
        if (!chosen.isEmpty()) {
            // There were sufficient resources to immediately schedule this SchedulingUnit
            scheduleBuilder.assign(schedulingUnit, chosen);
            return null;

        } else /* Not possible to allocate immediately, try pending */ {

            // Tested against the maximum capacity, first with the strict requirements and then
            // with the loosest ones.
            if (!isPossibleToSatisfy(schedulingUnit, reduced, defaultConstraints, scheduleBuilder.getMaxCapacity())) {
                /*
                 * Not even possible to satisfy with the maximum capacity, add
                 * it to the list of SchedulingUnits to remove instead
                 */
                scheduleBuilder.addUnsupportedSchedulingUnitToRemove(schedulingUnit);
                return null;
            }

            // The reduction of conflicting constraints is this sentinel, so the identity
            // comparison is intended.
            if (reduced == Requirements.UNSATISFIABLE) {
                // There are constraints that conflict with one another.
                if (allRequirements.stream().allMatch(currentlyAvailable::canSupport)) {
                    // There are sufficient resources to satisfy all
                    // Constraints individually, just not all at once.
                    return null;
                }
    
                // Check whether additional Capacity could be used to satisfy
                // the Requirements that can be met
                Requirements sanitized = Requirements.satisfying(allRequirements);
                // An empty result still makes the unit pending, with no extra capacity.
                return checkIfAdditionalCapacityCanBeUsed(sanitized, currentlyAvailable, additionalCapacity);
                
            } else /* Possible on the maximum Capacity - wait without extra Capacity */ {
                // The requirements fit the maximum capacity but not what is free now. The unit
                // waits and blocks everything after it.
                return Capacity.EMPTY;
            }
        }
    }
    
    /**
     * Could any of the additional {@code Capacity} be usefully exploited? The
     * current {@code Capacity} doesn't meet the maximum number of Resources
     * specified by {@code requirements}, but perhaps including more
     * Resources would mean that the number of available resources exceeds that
     * for the {@code currentCapacity} alone, and all requirements are met.
     *
     * @return a {@code Capacity} representing the Resources to allocate, which
     * may be empty
     */
    private static Capacity checkIfAdditionalCapacityCanBeUsed(
            final Requirements requirements,
            final Capacity currentCapacity,
            final Capacity additionalCapacity) {
        
        if (additionalCapacity.isEmpty()) {
            // There is no additional Capacity to use
            return Capacity.EMPTY;
        }
        
        // For a same-type request the count is per type. For example, current {A:2, B:3} cannot
        // give 5 of one type, even though it holds 5 resources.
        final boolean sameType = requirements.sameType();
        final int currentResources =
                currentCapacity.getMaxNumResourcesSupported(sameType);
        // The unit's maximum is already reachable now, so waiting would gain nothing.
        if (currentResources >= requirements.getMax()) {
            // The current Capacity already supports the maximum requested
            return Capacity.EMPTY;
        }
        
        final Capacity newCapacity = currentCapacity.plus(additionalCapacity);
        if (!newCapacity.canSupport(requirements)) {
            // The maximum Capacity simply does not suffice
            return Capacity.EMPTY;
        }      
        
        final int newResources = newCapacity.getMaxNumResourcesSupported(sameType);
        // Only worth waiting if the added capacity raises the count this unit could get.
        if (newResources <= currentResources) {
            // The maximum Capacity cannot support more Resources than the current
            // Capacity for this SchedulingUnit
            return Capacity.EMPTY;
        }
        
        // The desiredNumResources for this SchedulingUnit can be facilitated by
        // the maximum Capacity
        final int desiredNumResources = Math.min(requirements.getMax(), newResources);
        
        if (sameType) {
            
            // Prefer resource types that are more plentiful currently
            final List<Enum<?>> sortedTypes =
                    additionalCapacity.view().keySet().stream()
                            .sorted(Comparator.<Enum<?>>comparingInt(currentCapacity::getNumResources).reversed())
                            .collect(Collectors.toList());

            // Types come from additionalCapacity, tried most plentiful-now first, and each is
            // checked against the combined count.
            for (final Enum<?> type : sortedTypes) {
                // Find a resource type that supports the desiredNumResources
                final int currentNumResources = newCapacity.getNumResources(type);
                if (currentNumResources >= desiredNumResources) {
                    // The returned count is the whole amount of that type, current plus added, not
                    // just the extra part.
                    return new Capacity(desiredNumResources, type);
                }
            }
            assert false : "A resource type that supports desiredNumResources should exist!";
            return Capacity.EMPTY;
            
        } else /* Must have a noSameType() request */ {
            
            // Take resources from the maximum Capacity until we reach the number
            // of desired Resources              
            final List<Map.Entry<Enum<?>, Integer>> typesAndNumbers = 
                    additionalCapacity.view().entrySet().stream()
                            .sorted(Map.Entry.comparingByValue())
                            .collect(Collectors.toList());
            
            // Starts from the current capacity, so the result includes it. Example: current size
            // 3, additional {B:1, A:3}, desired 6. Take B 1 (size 4), then A min(3, 2)=2 (size 6).
            Capacity chosen = currentCapacity;
            Iterator<Map.Entry<Enum<?>, Integer>> iter = typesAndNumbers.iterator();
            // Entries are taken in ascending order of count, so the scarcest added types are used
            // first.
            while (iter.hasNext() && chosen.size() < desiredNumResources) {
                final Map.Entry<Enum<?>, Integer> current = iter.next();
                final int numToTake =
                        Math.min(current.getValue(), desiredNumResources - chosen.size());
                chosen = chosen.plus(new Capacity(numToTake, current.getKey()));
            }
            assert chosen.size() == desiredNumResources : "Sufficient resources to reach desiredNumWorkers should exist!";
            return chosen;
        }
    }  
    
    private static Collection<Requirements> getAllRequirements(
            SchedulingUnit schedulingUnit,
            Collection<Constraint> defaultConstraints,
            Allocations state) {
        // The unit's own constraints come first, followed by the defaults.
        return getConstraints(schedulingUnit, defaultConstraints).stream()
                .map(constraint -> constraint.getRequirements(schedulingUnit, state))
                .collect(Collectors.toList());
    }
    
    private static Collection<Constraint> getConstraints(
            SchedulingUnit schedulingUnit,
            Collection<Constraint> defaultConstraints) {
        final Collection<Constraint> allConstraints = new ArrayList<>(schedulingUnit.getConstraints());
        allConstraints.addAll(defaultConstraints);
        return allConstraints;
    }
    
    private static boolean isPossibleToSatisfy(
            SchedulingUnit schedulingUnit,
            Requirements reduced,
            Collection<Constraint> defaultConstraints,
            Capacity currentMaxCapacity) {
        // Strict requirements fit, so the looser ones need not be computed.
        if (currentMaxCapacity.canSupport(reduced)) {
            return true;
        }
        
        // Otherwise check whether the loosest Requirements of the Constraints
        // could be met by the maximum Capacity
        Requirements loosest = getLoosestReducedRequirements(schedulingUnit,
                defaultConstraints, currentMaxCapacity);
        
        return currentMaxCapacity.canSupport(loosest);
    }
    
    private static Requirements getLoosestReducedRequirements(
            SchedulingUnit schedulingUnit,
            Collection<Constraint> defaultConstraints,
            Capacity currentMaxCapacity) {
        return Requirements.reduce(
                getConstraints(schedulingUnit, defaultConstraints).stream()
                        .map(constraint -> constraint.getLoosestRequirements(schedulingUnit, currentMaxCapacity))
                        .collect(Collectors.toList()));
    }
    
    /**
     * A very simple container class for keeping track of the remaining
     * resources, grouped by resource type.
     */
    private static class AvailableResourcesSet {
        
        private final ArraySet<ResourceGroup> fResourceGroups;
        private int fNumResources;
        
        /**
         * Current state is used for working out what is available
         */
        AvailableResourcesSet(final Allocations state) {
            // Only types with at least one available resource get a group. Unavailable resources
            // are attached to the group of their own type, and types with only unavailable
            // resources are left out.
            final Map<Enum<?>, ArraySet<Resource>> availablePerType = state.getAvailableResources().stream()
                    .collect(Collectors.groupingBy(Resource::getType, ArraySet.ofUnique()));
            
            final Map<Enum<?>, ArraySet<Resource>> unavailablePerType = state.getUnavailableResources().keySet().stream()
                    .collect(Collectors.groupingBy(Resource::getType, ArraySet.ofUnique()));
            
            final List<ResourceGroup> resourceGroups = new ArrayList<>(availablePerType.size());
            availablePerType.forEach((type, available) -> {
                final ArraySet<Resource> unavailable =
                        unavailablePerType.getOrDefault(type, ArraySet.empty());
                resourceGroups.add(new ResourceGroup(type, available, unavailable));
            });

            this.fResourceGroups = ArraySet.ofUnique(resourceGroups);
            this.fNumResources = fResourceGroups.stream()
                    .mapToInt(ResourceGroup::size).sum();
        }

        /**
         * Selects and removes resources from the unallocated set according to
         * the given requirements.
         *
         * @return An empty set if there were not enough resources to meet the requirements
         */
        Set<Resource> greedyRemove(final Requirements requirements, final ResourceSelector resourceSelector) {

            // Bail out early if possible
            if (requirements == Requirements.UNSATISFIABLE || fNumResources < requirements.getMin()) {
                // there are not enough available resources to meet the requirements
                return Collections.emptySet();
            }
            
            final int min = requirements.getMin();
            final int max = requirements.getMax();
            
            final Set<Resource> selected;
            // Same-type requests are served from a single group. Example: min 2, max 8, groups of
            // sizes 5 and 3. No group reaches 8, both reach 2, so 5 are taken from the size-5
            // group.
            if (requirements.sameType()) {
                final ArraySet<ResourceGroup> maxFits =
                        fResourceGroups.stream().filter(rt -> rt.size() >= max)
                                .collect(ArraySet.ofUnique());
                if (!maxFits.isEmpty()) {
                    // We do have at least one ResourceType that has enough 
                    // instances to reach maxNumWorkers
                    selected = resourceSelector.selectSameType(max, maxFits);
                } else {
                    // Not enough resources of a single type to reach
                    // maxNumWorkers, so there must be at least one ResourceType
                    // that has enough instances to reach minNumWorkers.
                    // If this is not the case return immediately
                    final ArraySet<ResourceGroup> minFits = 
                            fResourceGroups.stream().filter(rt -> rt.size() >= min)
                                    .collect(ArraySet.ofUnique());
                    if (minFits.isEmpty()) {
                        return Collections.emptySet();
                    }
                    
                    // getAsInt cannot fail here, because minFits was just checked to be non-empty.
                    final int bestMax = minFits.stream()
                            .mapToInt(ResourceGroup::size).max().getAsInt();
                    // the above check guarantees that this is >= minNumWorkers
                    selected = resourceSelector.selectSameType(bestMax,
                            minFits.stream().filter(rt -> rt.size() == bestMax)
                                    .collect(ArraySet.ofUnique()));
                }
                
            } else /* Must have a noSameType() request */ {
                
                /*
                 * The request is nosametype, so we will choose no more than
                 * maxNumWorkers resources. The check above guarantees that
                 * there are at least minNumWorkers to choose from.
                 */
                final int desiredNum = Math.min(max, fNumResources);
                
                // desiredNum is never below min, because the early check ensured fNumResources >=
                // min. Example: max 10 with 6 left gives 6.
                selected = resourceSelector.select(desiredNum, fResourceGroups);
            }
            
            assert requirements.areSatisfiedBy(selected) : "Selected resources " + selected + " do not meet the requirements " + requirements + "!";
            
            // remove possible empty ResourceTypes.
            fResourceGroups.removeIf(ResourceGroup::isEmpty);
            
            // Keeps the running total in step with the groups, so the early check in later calls
            // stays accurate.
            fNumResources -= selected.size();
            
            return selected;
        }

        /**
         * Reflects only what is still unallocated in this pass.
         */
        Capacity getCapacity() {
            final Map<Enum<?>, Integer> capacityMap = fResourceGroups.stream()
                    .collect(Collectors.toMap(ResourceGroup::getType, ResourceGroup::size));
            return new Capacity(capacityMap);
        }
    }
}
