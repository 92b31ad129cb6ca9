/*
 * Stand-in for the host comparison tool's filter of non-functional changes
 * (com.mathworks.comparisons.filter.NonFunctionalChangesFilterDefinition).
 */
package com.mathworks.comparisons.filter;

public class NonFunctionalChangesFilterDefinition extends IDBackedFilterDefinition {
    public NonFunctionalChangesFilterDefinition() {
        super("NonFunctionalChanges", "Non-functional changes");
    }
}
