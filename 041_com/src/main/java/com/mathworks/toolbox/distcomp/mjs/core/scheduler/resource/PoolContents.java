package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A snapshot of the contents of a {@link ResourcePool} i.e. the current resources, the current
 * capacity and the maximum possible capacity.
 *
 */
public final class PoolContents {

    private final Set<Resource> fResources;
    private final Capacity fCapacity;
    private final Capacity fAdditionalCapacity;
    private final Capacity fMaxCapacity;

    static PoolContents createFixed(final Set<Resource> resources) {
        return new PoolContents(resources);
    }

    private PoolContents(final Set<Resource> resources) {
        // Copies the set, so the snapshot does not follow later changes to the live set it may
        // view.
        fResources = new HashSet<>(resources);
        fCapacity = new Capacity(fResources);
        // A fixed pool can gain nothing, so its maximum is its current capacity.
        fAdditionalCapacity = Capacity.EMPTY;
        fMaxCapacity = fCapacity;
    }

    static PoolContents createResizable(final PoolContents fixedContents, final Capacity maxCapacity) {
        // Reuses the capacity already counted instead of counting the resources again.
        return new PoolContents(fixedContents.getResources(), fixedContents.getCapacity(), maxCapacity);
    }

    private PoolContents(final Set<Resource> resources, final Capacity capacity, final Capacity maxCapacity) {
        fResources = new HashSet<>(resources);
        fCapacity = capacity;
        // Current {A=3} with max {A=5, B=2} gives additional {A=2, B=2} and maximum {A=5, B=2}. If
        // current {A=6} is above max {A=5}, additional is empty and the maximum stays {A=6}.
        fAdditionalCapacity = fCapacity.getCapacityToReach(maxCapacity);
        fMaxCapacity = fCapacity.plus(fAdditionalCapacity);
    }

    /**
     * @return an unmodifiable set containing the current {@link Resource}s.
     */
    public Set<Resource> getResources() {
        return Collections.unmodifiableSet(fResources);
    }

    /**
     * @return {@link Capacity} containing the current {@link Resource}s.
     */
    public Capacity getCapacity() {
        return fCapacity;
    }

    /**
     * @return {@link Capacity} that could possibly be gained in a resizable pool i.e.
     *         {@link #getMaxCapacity()} <b>minus</b> {@link #getCapacity()}.
     */
    public Capacity getAdditionalCapacity() {
        return fAdditionalCapacity;
    }

    /**
     * @return {@link Capacity} containing the maximum possible capacity that this pool could achieve
     *         i.e. {@link #getAdditionalCapacity()} <b>plus</b> {@link #getCapacity()}.
     */
    public Capacity getMaxCapacity() {
        return fMaxCapacity;
    }

}
