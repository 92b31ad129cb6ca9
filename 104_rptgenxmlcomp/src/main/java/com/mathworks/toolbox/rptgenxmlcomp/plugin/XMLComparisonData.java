/*
 * Wraps a settable comparison data object, forwarding source and parameter access to it, and adds
 * the rules provider and data type chosen by the comparison type. ComparisonTypeXML builds one per
 * comparison and hands it to the comparison factory.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.List;

/**
 * Wraps an instance of ComparisonData to add XML specific information.
 */
public class XMLComparisonData implements SettableComparisonData {

    private final SettableComparisonData fDelegateData;
    private final ComparisonRulesProvider fComparisonRulesProvider;
    private final ComparisonDataType fComparisonDataType;

    /**
     * Decorates a ComparisonData instance with new methods.
     */
    public XMLComparisonData(SettableComparisonData delegate, ComparisonRulesProvider rulesProvider, ComparisonDataType dataType) {
        // setComparisonSources writes through to this delegate, so both objects report the same
        // sources.
        fDelegateData = delegate;
        fComparisonRulesProvider = rulesProvider;
        fComparisonDataType = dataType;
    }

    @Override
    public List<ComparisonSource> getComparisonSources() {
        return fDelegateData.getComparisonSources();
    }

    @Override
    public void setComparisonSources(List<ComparisonSource> comparisonSources) {
        fDelegateData.setComparisonSources(comparisonSources);
    }

    @Override
    public ComparisonParameterSet getComparisonParameters() {
        return fDelegateData.getComparisonParameters();
    }

    /**
     * Returns the type supplied at construction, not one read from the delegate.
     */
    public ComparisonDataType getComparisonDataType() {
        return fComparisonDataType;
    }

    public ComparisonRulesProvider getComparisonRulesProvider() {
        return fComparisonRulesProvider;
    }

}
