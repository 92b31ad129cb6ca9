package com.mathworks.toolbox.rptgenxmlcomp.config;

import java.net.URI;
import java.util.List;

import org.w3c.dom.ls.LSParserFilter;

/**
 * Collection of information to configure some aspects of the comparison
 * process.
 */
public interface ComparisonConfiguration {

    /**
     * @param pParameter - name of the parameter.
     *
     * @return <code>true</code> if the parameter has been supplied.
     */
    public boolean hasParameter(ConfigurationParameter pParameter);

    /**
     * @param pParameter - parameter name.
     *
     * @return value of the parameter, or <code>null</code> if parameter not
     * defined.
     */
    public Object getParameter(ConfigurationParameter pParameter);

    /** @return List of pattern specifications. */
    public List<URI> getPatternSpecifications();

    /** @return List of filter specifications. */
    public List<URI> getFilterSpecifications();

    /**
     * @return Parser filter, or <code>null</code> if no filter is defined.
     */
    public LSParserFilter getParserFilter();
}
