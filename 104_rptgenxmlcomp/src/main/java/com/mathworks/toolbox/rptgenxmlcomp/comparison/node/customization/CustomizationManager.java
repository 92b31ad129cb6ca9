package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.util.Disposable;

import java.util.Collection;

/**
 * The NodeCustomization manager provides the ability to interrogate multiple Customizations registered for a given Comparison datatype.
 * <p>
 *   NodeCustomizationManagers are OSGi services.
 * </p>
 */
public interface CustomizationManager extends Disposable {

  /**
   * The handler asks this once for each of its data types. A single true is enough for all of this
   * manager's node and difference customizations to be used. The manager is then disposed along
   * with that handler.
   */
  boolean canApplyCustomization(final ComparisonDataType comparisonDataType);

  /**
   * Get the registered NodeCustomizations from a Manager.
   *
   * @return the Node Customizations provided by this customization manager
   */
  Collection<NodeCustomization> getNodeCustomizations();

  /**
   * Get the Difference Customizations from a Manager.
   * <p>
   *   There are separate customization methods for two way and three way.
   * </p>
   *
   * @return the Difference Customizations provided by this customization manager for two source comparison.
   */
  Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(final CustomizationData customizationData);

  <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(final CustomizationData customizationData);
}
