/*
 * Holds a count of resources per type, keyed by enum value, with the total and the largest
 * single-type count computed once at construction; nothing changes afterwards. Capacities are
 * built from a count and a type, from resources grouped by type, or from a map. They are combined
 * with plus and getCapacityToReach, and compared with canSupport and containsAllOf against
 * requirements or another capacity. Equality and hashing use only the per-type map.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Defines the capacity of a {@link ResourcePool}, expressed as a number of resources of different
 * types.
 *
 */
public final class Capacity {

    /**
     * Has no types, so size and both maximum counts are 0; plus returns the receiver unchanged
     * when given it.
     */
    public static final Capacity EMPTY = new Capacity();

    private final Map<Enum<?>, Integer> fNumResourcesByType;
    private final int fMaxNumResourcesOfSameType;
    private final int fNumResources;

    private Capacity() {
        this(Collections.emptyMap(), null);
    }

    public Capacity(final int numResources, final Enum<?> resourceType) {
        // A count of zero or less gives an empty map, so for example new Capacity(0, t) equals
        // EMPTY.
        this(createMap(resourceType, numResources), null);
    }

    public Capacity(final Collection<? extends Resource> resources) {
        this(createMap(resources), null);
    }

    public Capacity(final Map<Enum<?>, Integer> numResourcesByType) {
        // Copies the caller's map, so later changes to it do not alter this capacity.
        this(new HashMap<>(numResourcesByType), null);
    }

    /**
     * The extra argument only gives this constructor a signature distinct from the public map one,
     * letting internal callers store a map without copying it.
     */
    private Capacity(final Map<Enum<?>, Integer> numResourcesByType, final Object unused) {
        fNumResourcesByType = numResourcesByType;
        // For {A:3, B:5} the largest same-type count is 5 and the total is 8; an empty map gives 0
        // for both.
        fMaxNumResourcesOfSameType = fNumResourcesByType.values().stream().mapToInt(i -> i).max().orElse(0);
        fNumResources = fNumResourcesByType.values().stream().mapToInt(i -> i).sum();
    }

    private static Map<Enum<?>, Integer> createMap(final Enum<?> type, final int num) {
        return num > 0 ? Collections.singletonMap(type, num) : Collections.emptyMap();
    }

    private static Map<Enum<?>, Integer> createMap(final Collection<? extends Resource> resources) {
        // Groups resources by getType and counts each group; two resources of type A and one of B
        // give {A:2, B:1}.
        return resources.stream()
            .collect(Collectors.groupingBy(Resource::getType, Collectors.collectingAndThen(Collectors.counting(),
                Long::intValue)));
    }

    public Capacity plus(final Capacity other) {
        // Returns this same object when other is empty; otherwise counts are summed per type, so
        // {A:2} plus {A:1, B:4} gives {A:3, B:4}.
        if (other.isEmpty()) {
            return this;
        }

        final Map<Enum<?>, Integer> union = new HashMap<>(fNumResourcesByType);
        other.fNumResourcesByType.forEach((type, num) -> union.merge(type, num, Integer::sum));
        return new Capacity(union);
    }

    public boolean canSupport(final Requirements requirements) {
        // When the requirements need a single type, only the largest single-type count matters;
        // {A:3, B:5} supports a same-type minimum of 5 but not 6, while a mixed-type minimum of 8
        // is supported.
        final boolean checkCommonCapacity = requirements.sameType();
        final int maxResourcesSupported = getMaxNumResourcesSupported(checkCommonCapacity);
        return requirements.getMin() <= maxResourcesSupported;
    }

    public int getMaxNumResourcesSupported(final boolean checkMaxCommonCapacity) {
        return checkMaxCommonCapacity ? fMaxNumResourcesOfSameType : fNumResources;
    }

    public Map<Enum<?>, Integer> view() {
        return Collections.unmodifiableMap(fNumResourcesByType);
    }

    public int getNumResources(final Enum<?> type) {
        final Integer numResources = fNumResourcesByType.get(type);
        return numResources == null ? 0 : numResources;
    }

    public int getMaxNumResourcesOfSameType() {
        return fMaxNumResourcesOfSameType;
    }

    public int size() {
        return fNumResources;
    }

    public boolean isEmpty() {
        return fNumResources == 0;
    }

    public boolean containsAllOf(final Capacity other) {
        // Every type in other must be present here with at least as many resources; an empty other
        // is always contained.
        return other.fNumResourcesByType.entrySet().stream()
            .allMatch(entry -> getNumResources(entry.getKey()) >= entry.getValue());
    }

    /**
     * @return the extra capacity which must be added to this capacity in order to reach the target.
     */
    public Capacity getCapacityToReach(final Capacity capacity) {
        // Starts from the target and subtracts this capacity type by type, dropping types already
        // met; this {A:2, B:5} with target {A:4, B:3, C:1} gives {A:2, C:1}. Types found only in
        // this capacity are ignored.
        final Map<Enum<?>, Integer> additionalCapacity = new HashMap<>(capacity.fNumResourcesByType);
        fNumResourcesByType.forEach((type, numResources) -> {
            additionalCapacity.computeIfPresent(type, (k, v) -> v > numResources ? v - numResources : null);
        });
        return new Capacity(additionalCapacity);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Capacity)) {
            return false;
        }
        return fNumResourcesByType.equals(((Capacity)obj).fNumResourcesByType);
    }

    @Override
    public int hashCode() {
        return fNumResourcesByType.hashCode();
    }

    @Override
    public String toString() {
        return "Capacity of " + fNumResources + " resource(s)";
    }

}
