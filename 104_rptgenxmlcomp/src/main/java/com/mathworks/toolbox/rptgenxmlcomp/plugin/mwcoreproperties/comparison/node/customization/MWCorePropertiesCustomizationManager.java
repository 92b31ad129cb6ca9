/*
 * Groups the node customizations used for MW core properties comparisons and reports which data
 * type they apply to. The manager applies only when the comparison's data type equals the
 * MWCorePropertiesXMLDataType singleton. It then supplies two node customizations, one for the
 * mwcoreProperties element itself and one for nodes under it. It adds no difference customizations
 * and holds no resources.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties.comparison.node.customization;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties.MWCorePropertiesXMLDataType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Customizes nodes for MW core properties comparisons
 */
public class MWCorePropertiesCustomizationManager implements CustomizationManager {

    @Override
    public boolean canApplyCustomization(final ComparisonDataType comparisonDataType) {
        // Guards null first; because the data type is a singleton, any other data type, including
        // plain XML, is rejected.
        return comparisonDataType != null && comparisonDataType.equals(MWCorePropertiesXMLDataType.getInstance());
    }

    @Override
    public Collection<NodeCustomization> getNodeCustomizations() {
        // A new list is built on each call, so callers receive fresh customization objects they
        // may modify.
        final Collection<NodeCustomization> nodeCustomizations = new ArrayList<NodeCustomization>();
        nodeCustomizations.add(new MWCorePropertiesNodeCustomization());
        nodeCustomizations.add(new MWCorePropertiesRootNodeCustomization());
        return nodeCustomizations;
    }

    @Override
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(
            final CustomizationData customizationData) {
        // No two-source difference customizations; an empty mutable list comes back on every call.
        return new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
    }

    @Override
    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(
            final CustomizationData customizationData) {
        // Likewise empty for merge-capable differences.
        return new ArrayList<DifferenceCustomization<T>>();
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void dispose() {
    }
}
