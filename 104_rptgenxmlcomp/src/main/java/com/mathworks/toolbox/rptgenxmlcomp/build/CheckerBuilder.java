package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterChecker;

import org.w3c.dom.Element;

/**
 * Create a {@link FilterChecker} using the specifications within a supplied
 * {@link Element}.
 * 
 *
 */
public interface CheckerBuilder {
    /**
     * Given a {@link Element} that encapsulates the specification of the filter
     * that is to be built, create the appropriate {@link FilterChecker}.
     * 
     * @param filterSpecification a single "filter" element from a given
     * configuration
     * @return checker built using the information supplied by the given
     * specification
     */
    public FilterChecker createChecker(final Element filterSpecification);
}
