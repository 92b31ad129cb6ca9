package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;

import java.util.Collection;
import java.util.Objects;

/**
 * A class to express desired amounts of resources for a particular SchedulingUnit
 * or scheduling algorithm.
 */
public final class Requirements {
    /**
     * A standard use case of an empty requirements.
     */
    public final static Requirements NONE = new Requirements(0, Integer.MAX_VALUE, false);
    
    /**
     * Canonical unsatisfiable requirements (used in {@link #reduce(Collection)} when the reduced
     * minimum exceeds the reduced maximum).
     */
    public static final Requirements UNSATISFIABLE = new Requirements(Integer.MAX_VALUE, Integer.MAX_VALUE, true);
    
    /**
     * Instances are immutable and compare by value, so equal requirements built in different
     * places are interchangeable, including with NONE and UNSATISFIABLE.
     */
    private final int fMin;
    private final int fMax;
    private final boolean fSameType;
    
    /**
     * @param min
     *  Absolute minimum resources required. A minimum of zero implies that
     *  resources are not strictly necessary.
     *  
     * @param max
     *  Absolute maximum resources that could be used. A maximum of zero implies
     *  that resources cannot be used.
     *  
     * @param sameType
     *  Indicates whether resources should all be of the same type or not.
     */
    public Requirements(int min, int max, boolean sameType) {
        // Checked only when assertions are enabled; otherwise a negative min or min greater than
        // max is stored as given.
        assert 0 <= min && min <= max : "Invalid requirements!";
        
        fMin = min;
        fMax = max;
        fSameType = sameType;
    }

    /**
     * @return Absolute minimum requirement.
     */
    public int getMin() {
        return fMin;
    }
    
    /**
     * @return Absolute maximum requirement.
     */
    public int getMax() {
        return fMax;
    }
    
    /**
     * @return if all resources should be of the same type.
     */
    public boolean sameType() {
        return fSameType;
    }
    
    /**
     * Tests whether these requirements are satisfied by the resources provided.
     *  
     * @param resources 
     *  A collection of resources that may be of different types to each other.
     *  
     * @return
     *  Whether these requirements are satisfied by the resources provided.
     */
    public boolean areSatisfiedBy(Collection<? extends Resource> resources) {
        // An empty collection passes whenever min is zero, and the same-type check below is
        // skipped for it.
        if (resources.size() < fMin || resources.size() > fMax) {
            return false;
        }
        
        if (fSameType && !resources.isEmpty()) {
            // Every resource is compared with the type of the first one the iterator returns,
            // using equals on the type enums.
            final Enum<?> firstType = resources.iterator().next().getType();
            return resources.stream()
                    .map(Resource::getType)
                    .allMatch(firstType::equals);
        }
                
        return true;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof Requirements)) {
            return false;
        }
        
        final Requirements other = (Requirements) obj;
        return fMin == other.fMin
                && fMax == other.fMax
                && fSameType == other.fSameType;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(fMin, fMax, fSameType);
    }
    
    @Override
    public String toString() {
        return "Requirements [min=" + fMin + ", max=" + fMax + ", sameType=" + fSameType + "]";
    }
    
    /**
     * Reduce a collection of {@code Requirements} to a single {@code Requirements}:
     *  
     *  - R.min = max(all the mins)
     *  - R.max = min(all the maxs)
     *  - R.sameType = true if any of them indicate it should be
     *        
     *  If R.min > R.max, UNSATISFIABLE is returned.
     *  
     * @param requirements
     *  A collection of valid {@code Requirements} to be reduced to a single {@code Requirements}.
     *  
     * @return The reduced {@code Requirements}, or UNSATISFIABLE.
     */
    public static Requirements reduce(Collection<Requirements> requirements) {
        // The loop starts from the values of NONE, so an empty collection yields requirements
        // equal to NONE.
        int min, max;
        min = 0;
        max = Integer.MAX_VALUE;
        boolean sameType = false;
        
        for (final Requirements requirement : requirements) {
            // Example: (2, 8, false) and (4, 6, true) reduce to (4, 6, true); (5, 6) and (0, 3)
            // give min 5 above max 3, so UNSATISFIABLE.
            min = Math.max(min,  requirement.getMin());
            max = Math.min(max,  requirement.getMax());
            sameType = sameType || requirement.sameType();
        }
        
        return min > max
                ? UNSATISFIABLE
                        : new Requirements(min, max, sameType);
    }
    
    /**
     * Convert a {@code Collection<Requirements>} to a {@code Requirements} whose minimum and
     * maximum are both the largest of all minimums.
     * 
     * The {@code sameType} is set to true if any of them indicate it should be
     * 
     * @param requirements
     *  A collection of valid {@code Requirements}.
     * @return Requirements which admit all minimums.
     */
    public static Requirements satisfying(Collection<Requirements> requirements) {
        // Maximums are ignored here, and an empty collection yields (0, 0, false), which only an
        // empty resource collection satisfies.
        int min = 0;
        boolean sameType = false;
        for (final Requirements requirement : requirements) {
            // Example: mins 1, 3 and 2 give (3, 3), with sameType true if any input sets it.
            min = Math.max(min,  requirement.getMin());
            sameType = sameType || requirement.sameType();
        }
        
        // Return requirements which admit all minimums
        return new Requirements(min, min, sameType);
    }
}
