/*
 * Adds no members to CompareUsingPattern; ComparisonPatternUsageImpl implements it by delegating
 * to a pattern.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.CompareUsingPattern;

public interface ComparisonPatternUsage extends CompareUsingPattern {

}
