package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.Map;

/**
 * Supplies one report row: a label, plus a value for each comparison source.
 */
public interface SourceInfoProvider {

    /**
     * For e.g. Filename
     */
    String getName();

    /**
     * Returns the obtained Information corresponding to a comparison source in consideration
     */
    Map<ComparisonSource, String> getInformation();
}
