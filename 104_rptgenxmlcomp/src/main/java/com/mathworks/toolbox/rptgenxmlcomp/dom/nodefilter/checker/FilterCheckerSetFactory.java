package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

/**
 * Simple interface for a Factory for objects that extend {@link
 * FilterCheckerSet}
 */
public interface FilterCheckerSetFactory {
  /**
   * @param pStrings
   *   Match or exclusion elements.
   *
   * @return Configured {@link FilterCheckerSet} implementation
   */
  FilterCheckerSet create(final String ... pStrings);
}
