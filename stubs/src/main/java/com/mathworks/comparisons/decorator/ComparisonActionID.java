/*
 * Stand-in for the host comparison tool's name of a report action
 * (com.mathworks.comparisons.decorator.ComparisonActionID).
 */
package com.mathworks.comparisons.decorator;

public abstract class ComparisonActionID {
    private final String fName;
    private final String fID;
    private final String fGroup;

    protected ComparisonActionID(String name, String id, String group) {
        fName = name;
        fID = id;
        fGroup = group;
    }

    public String getName() {
        return fName;
    }

    public String getID() {
        return fID;
    }

    public String getGroup() {
        return fGroup;
    }

    @Override
    public String toString() {
        return fID;
    }
}
