/*
 * Supplies the label-data customizations for comparisons whose data type is LabelDataXMLType. The
 * node customizations decorate label nodes with their project label names and handle the Info
 * node. The single two-source difference customization goes through LabelDataArgumentFactory to
 * LabelDataMergeActionGenerator, which builds the merge actions. Every getter creates new objects
 * on each call, and the manager keeps no fields.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.customizations;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.BasicDifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.LabelDataXMLType;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations.InfoNodeCustomization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * LabelData-specific implementation of <code>CustomizationManager</code>, responsible for applying customizations to a
 * LabelData's two source difference.
 */
public class LabelDataCustomizationManager implements CustomizationManager
{

    @Override
    public boolean canApplyCustomization(ComparisonDataType type)
    {
        // instanceof also accepts subclasses of LabelDataXMLType; any other type, or null, gives
        // false.
        return type instanceof LabelDataXMLType;
    }

    @Override
    public Collection<NodeCustomization> getNodeCustomizations()
    {
        Collection<NodeCustomization> customizations = new ArrayList<NodeCustomization>();
        // Each call creates a new LabelDataCustomization, so each gets its own label name cache.
        customizations.add(new LabelDataCustomization());
        customizations.add(new InfoNodeCustomization());
        return customizations;
    }

    @Override
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(
                                                                                                                          CustomizationData customizationData)
    {
        Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> customizations = new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
        // customizationData is not read; the argument factory alone decides how label differences
        // are named and merged.
        customizations.add(new BasicDifferenceCustomization(new LabelDataArgumentFactory()));
        return customizations;
    }

    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(
                                                                                                                                                    CustomizationData customizationData)
    {
        Collection<DifferenceCustomization<T>> customizations = new ArrayList<DifferenceCustomization<T>>();
        // Always empty, so label data adds no customizations for other kinds of difference.
        return customizations;
    }

    /**
     * There is nothing to release, because the manager keeps no state between calls.
     */
    @Override
    public void dispose()
    {
    }

}
