package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.main.ComparisonDriver;

/**
 * The {@link Builder} uses the instructions laid down in the
 * {@link ComparisonArguments} object to create the appropriate comparison driver.
 *
 */
public interface Builder {
    /**
     * Use the arguments provided to initialize a comparison driver
     * appropriately.
     * 
     * @param arguments parsed command line arguments
     * @return driver that has been initialized accordingly
     */
    public ComparisonDriver create(final ComparisonArguments arguments);
}
