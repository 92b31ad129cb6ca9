/*
 * Records how many reads failed and the distinct locations involved, and merge combines two
 * records into a new one. Fields are final and no method changes the set after construction, so
 * each instance keeps its values. getLocations and getLocationsAsArray return new collections
 * built from the set, so callers cannot change it through them.
 */
package com.mathworks.toolbox.shared.bigdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Summary of one or more file reads that have failed.
 */
public class ReadFailureSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int fNumFailures;
    /**
     * A set keeps each location once, so merge adds the counts even when locations repeat. For
     * example, (2, {a}) merged with (1, {a, b}) gives (3, {a, b}).
     */
    private final Set<String> fLocations;

    public ReadFailureSummary() {
        fNumFailures = 0;
        fLocations = new HashSet<>();
    }

    public ReadFailureSummary(int numFailures, List<String> locations) {
        fNumFailures = numFailures;
        fLocations = new HashSet<>(locations);
    }

    public ReadFailureSummary(int numFailures, String[] locations) {
        fNumFailures = numFailures;
        // A null array gives an empty set rather than failing.
        fLocations = locations == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(locations));
    }

    public ReadFailureSummary merge(ReadFailureSummary other) {
        int numFailures = fNumFailures + other.fNumFailures;
        List<String> locations = new ArrayList<>();
        locations.addAll(fLocations);
        locations.addAll(other.fLocations);
        return new ReadFailureSummary(numFailures, locations);
    }

    public boolean isEmpty() {
        // Both parts must be empty: a count of 0 with any location recorded is not empty.
        return fNumFailures == 0 && fLocations.isEmpty();
    }

    public int getNumFailures() {
        return fNumFailures;
    }

    public List<String> getLocations() {
        return new ArrayList<>(fLocations);
    }

    public String[] getLocationsAsArray() {
        return fLocations.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return "ReadFailureSummary{" + "fNumFailures=" + fNumFailures + ",fLocations=" + fLocations + '}';
    }
}
