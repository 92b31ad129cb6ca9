/*
 * Adapts AbstractCustomizationHandler to three-way merge differences by deciding which difference
 * customizations the CustomizationManager returns. The query names every ThreeWaySourceChoice side
 * as a source side, so customizations are looked up across all sides of a three-way merge.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractCustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Handles {@link ThreeWayMergeDifference} Contributions.
 */
public class ThreeSourceCustomizationHandler extends AbstractCustomizationHandler<ThreeWayMergeDifference<LightweightNode>> {

    public ThreeSourceCustomizationHandler(final ComparisonDataType comparisonDataType) {
        super(comparisonDataType);
    }

    @Override
    protected Collection<DifferenceCustomization<ThreeWayMergeDifference<LightweightNode>>> getDifferenceCustomizationFromManager(final CustomizationManager customizationManager) {
        // Builds a fresh anonymous CustomizationData for each call; its getSrcSides copies
        // SideUtil.allOf into a new ArrayList every time it is asked, so a caller can change the
        // returned list without affecting the set it came from.
        return customizationManager.getDifferenceCustomizations(new CustomizationData() {
            @Override
            public Collection<ComparisonSide> getSrcSides() {
                return new ArrayList<ComparisonSide>(SideUtil.allOf(ThreeWaySourceChoice.class));
            }
        });
    }
}
