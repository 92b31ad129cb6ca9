package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonFactory;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonData;

/**
 * Provides a default way to create an instance of a {@link SwingDTClientPlugin}.
 */
public class MetadataComparisonFactory implements ComparisonFactory
{
    /**
     * Creates a default ComparisonPlugin by initializing an {@link MetadataComparisonDriver} with the comparisons
     * parameters and data bundle that are passed in.
     *
     * @param comparisonData            data bundle containing information needed to run a comparison (files, parameters etc.)
     * @return an {@link SwingDTClientPlugin} that contains the information necessary to run the comparisons
     */
    @Override
    public SwingDTClientPlugin createComparison(XMLComparisonData comparisonData)
    {
        // Each call builds a new driver, so every comparison gets its own project provider and UI
        // service set.
        return new MetadataComparisonDriver(comparisonData);
    }
}
