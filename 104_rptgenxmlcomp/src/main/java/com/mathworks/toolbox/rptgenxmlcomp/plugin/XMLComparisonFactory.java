/*
 * Factory that creates an XMLComparisonDriver for the given XML comparison data and returns it as
 * the Swing plugin.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;

public class XMLComparisonFactory implements ComparisonFactory {
    
    /** {@inheritDoc} */ @Override
    public SwingDTClientPlugin createComparison(final XMLComparisonData comparisonData) {
        return new XMLComparisonDriver(comparisonData);
    }
}
