/*
 * Source of comparison arguments; ComparisonTypeXML passes it into each XMLComparisonData it
 * creates.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;

import java.util.Collection;

public interface ComparisonRulesProvider {
    Collection<ComparisonArgument<?>> getComparisonArguments();
}
