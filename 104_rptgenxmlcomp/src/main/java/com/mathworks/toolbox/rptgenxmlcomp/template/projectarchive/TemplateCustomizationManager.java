/*
 * Supplies template-level customizations for project archive comparisons. It uses the same
 * applicability test as ProjectArchiveCustomizationManager, so both managers apply to the same
 * comparisons. It adds one node customization for core properties and one customization for
 * two-source differences. Generic difference customizations are left empty, and the manager holds
 * no state.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.template.TemplateCorePropertiesNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.template.TemplateTwoSourceDifferenceCustomization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Template customizations for project archive comparison.
 */
public class TemplateCustomizationManager implements CustomizationManager {
    @Override
    public boolean canApplyCustomization(ComparisonDataType comparisonDataType) {
        // Rejects null. It matches by equals against a fresh instance, so any data type equal to
        // the project archive type qualifies.
        return comparisonDataType != null && comparisonDataType.equals(new ProjectArchiveComparisonDataType());
    }

    @Override
    public Collection<NodeCustomization> getNodeCustomizations() {
        final Collection<NodeCustomization> customizations = new ArrayList<NodeCustomization>();
        // One customization, for the template's core properties nodes.
        customizations.add(new TemplateCorePropertiesNodeCustomization());
        return customizations;
    }

    @Override
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(CustomizationData data) {
        final Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> customizations = new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
        // The only customization applied to two-source differences for this data type. The data
        // argument is not used to choose it.
        customizations.add(new TemplateTwoSourceDifferenceCustomization());
        return customizations;
    }

    @Override
    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(CustomizationData data) {
        // Newly built and empty on each call, so no generic difference customization comes from
        // this manager.
        return new ArrayList<DifferenceCustomization<T>>();
    }

    @Override
    public void dispose() {

    }
}
