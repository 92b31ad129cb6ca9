package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Abstract base class to help build filters which accept nodes based on
 * potentially discriminating values amongst a set.
 */
public abstract class FilterCheckerSet implements FilterChecker {
  /** Set of values used to determine match or exclusion */
  private final Collection<String> fSet;

  /**
   * Default constructor.
   *
   * @param pStrings
   *   Match or exclusion elements.
   */
  protected FilterCheckerSet(final String ... pStrings) {
    // Held in a set, so duplicate strings collapse and order is lost. Subclasses match by exact
    // string equality.
    fSet = new HashSet<String>();

    fSet.addAll(Arrays.asList(pStrings));
  }

  /**
   * @return Unmodifiable {@link Collection} containing the values passed
   *         into this class in the constructor.
   */
  protected Collection<String> getValues() {
    // A read-only view, so subclasses cannot change the values after construction.
    return Collections.unmodifiableCollection(fSet);
  }
}
