/*
 * Supplies node-level customization for project archive comparisons. It applies when the data type
 * equals a newly built ProjectArchiveComparisonDataType. It adds one node customization named from
 * a resource string and no difference customizations. It holds no state beyond a static name, so
 * dispose has nothing to release.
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
import com.mathworks.toolbox.rptgenxmlcomp.template.ProjectTemplateEntryNodeCustomization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Node customizations for project archive comparison.
 */
public class ProjectArchiveCustomizationManager implements CustomizationManager {
    /**
     * Read once when the class is initialized. A missing bundle or key throws there, before any
     * manager method can run.
     */
    private static final String NODE_NAME = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.template.resources.RES_Template").getString("node.name");

    @Override
    public boolean canApplyCustomization(ComparisonDataType comparisonDataType) {
        // A null type is rejected before equals is called. The match depends on
        // ComparisonDataType.equals, because the argument is compared with a fresh instance and
        // not with a shared one.
        return comparisonDataType != null && comparisonDataType.equals(new ProjectArchiveComparisonDataType());
    }

    @Override
    public Collection<NodeCustomization> getNodeCustomizations() {
        final Collection<NodeCustomization> customizations = new ArrayList<NodeCustomization>();
        // The list holds exactly one customization, for the entry node carrying the localized
        // name.
        customizations.add(new ProjectTemplateEntryNodeCustomization(NODE_NAME));
        return customizations;
    }

    @Override
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(CustomizationData data) {
        // A new empty list is returned on each call, so two-source differences are left as they
        // are for this data type.
        return new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
    }

    @Override
    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(CustomizationData data) {
        // Also empty and newly built on each call. Generic difference customizations are supplied
        // elsewhere, such as by TemplateCustomizationManager for two-source differences.
        return new ArrayList<DifferenceCustomization<T>>();
    }

    /**
     * Nothing to release, since the manager keeps no per-comparison state.
     */
    @Override
    public void dispose() {
    }
}
