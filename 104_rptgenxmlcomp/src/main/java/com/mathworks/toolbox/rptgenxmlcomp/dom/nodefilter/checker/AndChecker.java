package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Can be used to perform a logical 'and' operation on multiple
 * {@link FilterChecker} objects.
 */
public class AndChecker implements FilterChecker {
  /** Checkers to indicate match or exclusion */
  private final Collection<FilterChecker> fCheckers;

  /**
   * Default constructor.
   *
   * @param pCheckers
   *   Match or exclusion elements.
   */
  public AndChecker(final FilterChecker ... pCheckers) {
    fCheckers = new ArrayList<FilterChecker>();

    // The varargs array is copied, so later changes to the caller's array do not alter this
    // checker.
    fCheckers.addAll(Arrays.asList(pCheckers));
  }

  public boolean check(final Node pNode) {

    // Stops at the first rejecting checker. With no checkers, every node is accepted.
    for (final FilterChecker aChecker : fCheckers) {
      if (!aChecker.check(pNode)) {
        return false;
      }
    }

    return true;
  }
}
