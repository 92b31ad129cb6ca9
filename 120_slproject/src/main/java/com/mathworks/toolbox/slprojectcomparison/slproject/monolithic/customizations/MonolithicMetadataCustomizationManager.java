/*
 * Supplies the node customizations for comparing monolithic project metadata XML, and applies only
 * when the data type is a MonolithicMetadataXMLDataType. Each call to getNodeCustomizations builds
 * a new list with new root, category and file customizations, in that order. Both difference
 * customization methods return new empty lists, so no difference handling is customized, and
 * dispose has nothing to release.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic.customizations;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.monolithic.MonolithicMetadataXMLDataType;

import java.util.ArrayList;
import java.util.Collection;

public class MonolithicMetadataCustomizationManager implements CustomizationManager {
    public MonolithicMetadataCustomizationManager() {
    }

    /**
     * Applicability is decided only by an instanceof check, so a null data type yields false.
     */
    public boolean canApplyCustomization(ComparisonDataType dataType) {
        return dataType instanceof MonolithicMetadataXMLDataType;
    }

    public Collection<NodeCustomization> getNodeCustomizations() {
        final Collection<NodeCustomization> customizations = new ArrayList<NodeCustomization>();
        customizations.add(new MonolithicRootNodeCustomization());
        customizations.add(new CategoryDefinitionNodeCustomization());
        customizations.add(new FileNodeCustomization());
        return customizations;
    }

    /**
     * An empty, mutable list is returned rather than null, so callers can iterate the result
     * without a null check.
     */
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(final CustomizationData data) {
        return new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
    }

    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(final CustomizationData data) {
        return new ArrayList<DifferenceCustomization<T>>();
    }

    public void dispose() {
        // Nothing to dispose
    }
}
