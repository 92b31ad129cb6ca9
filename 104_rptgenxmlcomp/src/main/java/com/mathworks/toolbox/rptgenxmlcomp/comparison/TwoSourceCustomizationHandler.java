/*
 * Adapts AbstractCustomizationHandler to two-source differences. It asks the CustomizationManager
 * for its two-source difference customizations, passing a CustomizationData whose source sides are
 * every Side value.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractCustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Handles {@link TwoSourceDifference} Contributions.
 */
public class TwoSourceCustomizationHandler extends AbstractCustomizationHandler<TwoSourceDifference<LightweightNode>> {

    public TwoSourceCustomizationHandler(final ComparisonDataType comparisonDataType) {
        super(comparisonDataType);
    }

    @Override
    protected Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getDifferenceCustomizationFromManager(final CustomizationManager customizationManager) {
        // Calls getTwoSourceDifferenceCustomizations rather than the getDifferenceCustomizations
        // used by ThreeSourceCustomizationHandler. The anonymous CustomizationData builds a new
        // ArrayList from SideUtil.allOf(Side.class) on each getSrcSides call, so each caller
        // receives its own copy.
        return customizationManager.getTwoSourceDifferenceCustomizations(new CustomizationData() {
            @Override
            public Collection<ComparisonSide> getSrcSides() {
                return new ArrayList<ComparisonSide>(SideUtil.allOf(Side.class));
            }
        });
    }
}
