/*
 * Immutable descriptor of one configurable property: its name, description, validation Constraint,
 * optional default text, section, priority and flags. Instances are built once and only read back;
 * Property holds one and sorts by it, so priority alone decides display order.
 */
package com.mathworks.toolbox.distcomp.ui.model;

public final class PropertyInfo implements Comparable<PropertyInfo> {

    private final String fName;
    private final String fDescription;
    private final Constraint fConstraint;
    private final String fDefaultString;
    /**
     * Sort key used by compareTo; lower values come first in an ascending sort.
     */
    private final int fPriorityIndex;
    private final String fSection;
    private final boolean fConfigurable;
    private final boolean fHidden;

    public PropertyInfo(String name,
                        String description,
                        Constraint constraint,
                        String defaultString,
                        String section,
                        int priorityIndex,
                        boolean configurable,
                        boolean hidden) {

        fName = name;
        fDescription = description;
        fConstraint = constraint;
        fDefaultString = defaultString;
        fPriorityIndex = priorityIndex;
        fSection = section;
        fConfigurable = configurable;
        fHidden = hidden;
    }

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public Constraint getConstraint() {
        return fConstraint;
    }

    public String getDefaultString() {
        return fDefaultString;
    }

    /**
     * A null default string means there is no default text; Property then shows the 'None'
     * resource for an unset value.
     */
    public boolean hasDefaultString() {
        return (fDefaultString != null);
    }

    public int getPriorityIndex() {
        return fPriorityIndex;
    }

    public String getSection() {
        return fSection;
    }

    public boolean isConfigurable() {
        return fConfigurable;
    }

    public boolean isHidden() {
        return fHidden;
    }

    /**
     * Only the priority is compared, so two properties with different names but the same index
     * compare as 0; a sorted set keyed this way keeps just one of them, and the order among ties
     * is left to the sorting algorithm.
     */
    @Override public int compareTo(PropertyInfo o) {
        // Compare based on priority index only
        if (fPriorityIndex > o.getPriorityIndex()) {
            return 1;
        }
        if (fPriorityIndex < o.getPriorityIndex()) {
            return -1;
        }
        return 0;
    }

    @Override public String toString() {
        return "PropetyuInfo for " + fName;
    }
}
