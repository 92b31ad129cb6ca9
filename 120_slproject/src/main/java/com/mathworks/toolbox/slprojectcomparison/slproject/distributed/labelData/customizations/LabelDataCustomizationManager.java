/*
 * Supplies the XML comparison with label data customizations whenever the data type is a
 * LabelDataXMLType. Node customizations combine label naming with the shared Info node
 * customization. Two-source differences get a BasicDifferenceCustomization driven by
 * LabelDataArgumentFactory, and the generic difference customizations stay empty. Each getter
 * builds new objects on every call.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.customizations;

import com.mathworks.comparisons.source.ComparisonSource;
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
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.LabelDataXMLType;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.InfoNodeCustomization;

import java.util.ArrayList;
import java.util.Collection;

public class LabelDataCustomizationManager implements CustomizationManager {
    /**
     * Because this is an instanceof check, subclasses of LabelDataXMLType also match.
     */
    public boolean canApplyCustomization(ComparisonDataType dataType) {
        return dataType instanceof LabelDataXMLType;
    }

    /**
     * Returns a new list on each call, so each call also creates a new LabelDataCustomization with
     * its own LabelCache.
     */
    public Collection<NodeCustomization> getNodeCustomizations() {
        final Collection<NodeCustomization> customizations = new ArrayList<NodeCustomization>();
        customizations.add(new LabelDataCustomization());
        customizations.add(new InfoNodeCustomization());
        return customizations;
    }

    /**
     * customizationData is not read. The single customization sends label data differences to
     * label-specific merge actions through LabelDataArgumentFactory.
     */
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(CustomizationData customizationData) {
        final Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> customizations = new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
        customizations.add(new BasicDifferenceCustomization<TwoSourceDifference<LightweightNode>, ComparisonSource>(new LabelDataArgumentFactory()));
        return customizations;
    }

    /**
     * Always returns an empty list, so no further customization applies to other difference kinds.
     */
    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(CustomizationData customizationData) {
        return new ArrayList<DifferenceCustomization<T>>();
    }

    /**
     * The manager holds no state, so there is nothing to release.
     */
    public void dispose() {
    }
}
