/*
 * Rejects every difference, so in CompoundAnyDispatcher it is always skipped and never started.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.SubComparisonDispatcher;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public class FalseSubComparisonDispatcher< S, D extends Difference< S > > implements SubComparisonDispatcher< D > {

  @Override
  public boolean canCompare( D difference, ComparisonParameterSet parameters ) {
    return false;
  }

  @Override
  public Comparison< DiffResult< S, D > > start( D difference, ComparisonParameterSet parameters )
      throws ComparisonException {
    // Unchecked rather than ComparisonException; a caller that checks canCompare first never
    // reaches this line.
    throw new UnsupportedOperationException();
  }
}
