/*
 * Contract for resolving the customizations of one comparison: decorating nodes and supplying
 * highlight, merge, custom comparison and comparator objects for nodes or differences of type T.
 * The set of data types served can be widened after creation, and the contract is Disposable so
 * implementations can release what they acquire.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.HighlightActionGenerator;
import com.mathworks.util.Disposable;

import java.util.Collection;

public interface CustomizationHandler<T extends Difference<LightweightNode>> extends Disposable {
  LightweightNode applyDefaultNodeDecoration(final LightweightNode node);
  LightweightNode applyBaseNodeDecoration(final LightweightNode node);
  MergeActionGenerator<T> getMergeActionGenerator(final T difference);
  HighlightActionGenerator getHighlightActionGenerator(final LightweightNode node);
  CustomComparisonExecutor<T> getCustomComparisonExecutor(final T mergeable);
  /**
   * Widens the data types served; the implementation shown reruns discovery for the whole set.
   */
  void addDataTypes(final Collection<ComparisonDataType> comparisonDataTypes);
  Collection<ComparisonDataType> getDataTypes();
  DifferenceComparator<T> getDifferenceComparator(final T difference);
}
