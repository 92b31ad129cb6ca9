/*
 * Customization handler for two-source differences. It asks each manager for its two-source
 * difference customizations and passes it CustomizationData that reports every Side value as a
 * source side.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;

public class TwoWayCustomizationHandler extends AbstractCustomizationHandler<TwoSourceDifference<LightweightNode>> {
  /**
   * The superclass runs discovery inside this call, invoking getDifferenceCustomizationFromManager
   * before this constructor returns.
   */
  public TwoWayCustomizationHandler(final ComparisonDataType cdt) {
    super(cdt);
  }

  @Override
  protected Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getDifferenceCustomizationFromManager(final CustomizationManager manager) {
    return manager.getTwoSourceDifferenceCustomizations(new CustomizationData() {
      @Override
      public Collection<ComparisonSide> getSrcSides() {
        // Builds a new list on each call, so each caller gets its own copy.
        return new ArrayList<ComparisonSide>(SideUtil.allOf(Side.class));
      }
    });
  }
}
