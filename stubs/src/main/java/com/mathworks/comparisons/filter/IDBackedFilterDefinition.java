/*
 * Stand-in for the host comparison tool's filter description identified by its ID
 * (com.mathworks.comparisons.filter.IDBackedFilterDefinition): equal IDs are equal filters.
 */
package com.mathworks.comparisons.filter;

public class IDBackedFilterDefinition implements FilterDefinition {
    private final String fID;
    private final String fName;

    public IDBackedFilterDefinition(String id, String name) {
        fID = id;
        fName = name;
    }

    @Override
    public String getID() {
        return fID;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IDBackedFilterDefinition && fID.equals(((IDBackedFilterDefinition) other).fID);
    }

    @Override
    public int hashCode() {
        return fID.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
