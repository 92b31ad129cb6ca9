package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.ComparisonSide;

import java.util.Collection;

/**
 * Container for data needed by Customizations.
 */
public interface CustomizationData {

    /**
     * @return the {@link ComparisonSide}s to search for customizations.
     */
    Collection<ComparisonSide> getSrcSides();
}
