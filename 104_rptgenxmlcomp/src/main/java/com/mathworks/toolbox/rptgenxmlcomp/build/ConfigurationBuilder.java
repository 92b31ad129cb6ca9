package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.config.ConfigurationParameter;

import java.net.URI;

/**
 * Aggregate the provided individual comparison configurations together to a
 * single unified result.
 *
 */
public interface ConfigurationBuilder {
    /**
     * Reset the finished product and start a brand new build.
     */
    public void startNewBuild();
    
    /**
     * Add a filter specification to the system.
     * 
     * @param specification {@link URI} to a document that helps specify how to
     * create a specific filter
     */
    public void addFilterSpecification(final URI specification);
    
    /**
     * Add a pattern specification to the system.
     * 
     * @param specification {@link URI} that leads to same document specifying a
     *             pattern that is be enforced
     */
    public void addPatternSpecification(final URI specification);
    
    /**
     * The only real way to alter the configuration itself is to use the
     * seed document. Therefore any prior configuration settings are cleared
     * and replaced by the passed in data.
     * 
     * @param configuration path to the given configuration document.
     */
    public void setConfigurationSpecification(final URI configuration);

    
    /**
     * Set a value on the configuration. This can be applied to both parameters
     * that have their value from a central document specification and having
     * the value placed on the command line. 
     * 
     * The arguments from the command line should therefore be setup to override
     * any existing configuration setup. 
     * 
     * @param parameter the parameter to set
     * @param value the value of the parameter
     */
    public void setParameter(final ConfigurationParameter parameter,
            final Object value);
    
    /**
     * Get the configuration built from the accumulated information.
     * 
     * @return the comparison configuration
     */
    public ComparisonConfiguration getConfiguration();
}
