package com.mathworks.toolbox.rptgenxmlcomp.config.impl;

import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.config.ConfigurationParameter;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.ls.LSParserFilter;

/**
 * Implementation of {@link ComparisonConfiguration}.
 */
public class ComparisonConfigurationImpl implements ComparisonConfiguration {

    /** Configuration parameters. */
    private final Map<ConfigurationParameter, Object> fConfigurationParameters =
        new EnumMap<ConfigurationParameter, Object>(
            ConfigurationParameter.class);

    /** List of pattern specification locations. */
    private final List<URI> fPatternSpecifications = new ArrayList<URI>();

    /** List of filter specification locations. */
    private final List<URI> fFilterSpecifications = new ArrayList<URI>();

    /** Parser filter. */
    private LSParserFilter fParserFilter;

    /**
     * Default constructor.
     */
    public ComparisonConfigurationImpl() {
        // Null means no parser filter, which getParserFilter reports as null.
        fParserFilter = null;
    }

    /**
     * @param pParameter - name of the parameter.
     *
     * @return <code>true</code> if the parameter has been supplied.
     */
    public boolean hasParameter(final ConfigurationParameter pParameter) {
        // Checks the key, not the value, so a parameter set to null still counts as supplied.
        return fConfigurationParameters.containsKey(pParameter);
    }

    /**
     * @param pParameter - parameter name.
     *
     * @return value of the parameter, or <code>null</code> if parameter not
     * defined.
     */
    public Object getParameter(final ConfigurationParameter pParameter) {
        // Returns null both when the parameter is unset and when it was set to null; use
        // hasParameter to tell them apart.
        return fConfigurationParameters.get(pParameter);
    }

    /**
     * @return List of pattern specifications.
     */
    public List<URI> getPatternSpecifications() {
        // Returns a copy, so callers cannot add to, remove from or reorder the stored list.
        return new ArrayList<URI>(fPatternSpecifications);
    }

    /**
     * @return List of filter specifications.
     */
    public List<URI> getFilterSpecifications() {
        // Returns a copy for the same reason as getPatternSpecifications.
        return new ArrayList<URI>(fFilterSpecifications);
    }

    /**
     * @return Parser filter, or <code>null</code> if not set.
     */
    public LSParserFilter getParserFilter() {
        return fParserFilter;
    }

    /**
     * @param pName - parameter name.
     * @param pValue - parameter value.
     */
    public void setParameter(final ConfigurationParameter pName,
                             final Object pValue) {
        // Replaces any earlier value for the same parameter. A null name throws
        // NullPointerException from the EnumMap.
        fConfigurationParameters.put(pName, pValue);
    }

    /**
     * Adds a location for a pattern specification.
     *
     * @param pLocation - location.
     */
    public void addPatternSpecification(final URI pLocation) {
        // Duplicates and null are kept, in the order they were added.
        fPatternSpecifications.add(pLocation);
    }

    /**
     * Adds a location for a filter specification.
     *
     * @param pLocation - location.
     */
    public void addFilterSpecification(final URI pLocation) {
        fFilterSpecifications.add(pLocation);
    }

    /**
     * Sets the parser filter.
     *
     * @param pFilter - parser filter or <code>null</code> for no filter.
     */
    public void setParserFilter(final LSParserFilter pFilter) {
        // Replaces any earlier filter; passing null removes it.
        fParserFilter = pFilter;
    }
}
