/*
 * Stand-in for the host comparison tool's filter of non-functional attribute changes
 * (com.mathworks.comparisons.filter.NonFunctionalAttributesFilterDefinition).
 */
package com.mathworks.comparisons.filter;

public class NonFunctionalAttributesFilterDefinition extends IDBackedFilterDefinition {
    public NonFunctionalAttributesFilterDefinition() {
        super("NonFunctionalAttributes", "Non-functional attributes");
    }
}
