/*
 * Stand-in for the host comparison tool's filter definition known by its ID
 * (com.mathworks.comparisons.filter.definitions.IDBackedFilterDefinition).
 */
package com.mathworks.comparisons.filter.definitions;

public abstract class IDBackedFilterDefinition implements FilterDefinition {
    private final String fID;
    private final String fType;

    protected IDBackedFilterDefinition(String id, String type) {
        fID = id;
        fType = type;
    }

    @Override
    public String getID() {
        return fID;
    }

    public String getType() {
        return fType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IDBackedFilterDefinition && fID.equals(((IDBackedFilterDefinition) other).fID);
    }

    @Override
    public int hashCode() {
        return fID.hashCode();
    }
}
