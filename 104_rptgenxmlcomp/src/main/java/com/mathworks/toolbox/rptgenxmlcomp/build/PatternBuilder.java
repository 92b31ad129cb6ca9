package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;

import java.net.URI;
import java.util.Collection;

/**
 * Create the {@link ComparisonPattern} using appropriate pattern specifications.
 *
 */
public interface PatternBuilder {
    /**
     * Reset the finished product and start a brand new build.
     */
    public void startNewBuild();
    
    /**
     * Add a pattern specification into the collection.
     * 
     * @param specification {@link URI} to the comparison configuration that is to
     * be applied
     * @param arguments CL arguments include the pattern data of main pattern
     */
    public void addSpecification(final URI specification,
            Collection<Object> arguments);
 
    /**
     * @return the pattern that has been built based on the accumulated information
     */
    public ComparisonPattern getFinishedProduct();
}
