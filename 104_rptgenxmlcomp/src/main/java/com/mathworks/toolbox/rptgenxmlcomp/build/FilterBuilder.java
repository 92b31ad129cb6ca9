package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.main.FilterManager;

import java.net.URI;

/**
 * Builds a {@link FilterManager} from filter specifications.
 * 
 *
 */
public interface FilterBuilder {
    /**
     * Reset the finished product and start a brand new build.
     */
    public void startNewBuild();
    
    /**
     * Add a filter specification into the collection.
     * 
     * @param specification {@link URI} to the comparison configuration that is to
     * be applied
     */
    public void addSpecification(final URI specification);
 
    /**
     * @return the filter that has been built based on the accumulated information
     */
    public FilterManager getFinishedProduct();
}
