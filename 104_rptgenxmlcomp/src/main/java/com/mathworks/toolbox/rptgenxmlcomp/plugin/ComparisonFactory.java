package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;

/**
 * Creates the Swing component that a comparison type provides as the result of
 * a comparison.
 * <p>
 * Implement a comparison factory to specify what kind of Swing component is shown
 * as the result of the comparison.
 */
public interface ComparisonFactory {
    
    /**
     * Creates a comparison component.
     *
     * @param comparisonData  contains the sources and parameters of the comparison
     * @return valid comparison component
     */
    SwingDTClientPlugin createComparison(XMLComparisonData comparisonData);
}
