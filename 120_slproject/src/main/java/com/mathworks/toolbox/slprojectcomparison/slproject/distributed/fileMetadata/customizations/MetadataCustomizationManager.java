/*
 * Collects the node and difference customizations applied when comparing ProjectMetadata files.
 * canApplyCustomization limits this manager to FileMetadataTypeXML data types. The node
 * customizations rename Category, Label and Info nodes, and the two-source difference
 * customizations for Label and Category come from their argument factories. Every getter builds
 * new instances on each call, so the name caches held by the Category and Label customizations are
 * not shared between calls.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata.customizations;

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
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata.FileMetadataTypeXML;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.InfoNodeCustomization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides tree node and difference customizations for
 * file metadata.
 */
public class MetadataCustomizationManager implements CustomizationManager {
    @Override
    public boolean canApplyCustomization(final ComparisonDataType fileType) {
        // Uses instanceof, so subclasses of FileMetadataTypeXML also match. Any other data type
        // gets nothing from this manager.
        return fileType instanceof FileMetadataTypeXML;
    }

    /**
     * Customize display of Categories, Labels and the Info node.
     */
    @Override
    public Collection<NodeCustomization> getNodeCustomizations() {
        final Collection<NodeCustomization> customizations = new ArrayList<>();
        // Each customization is created here with its own empty cache.
        customizations.add(new CategoryNodeCustomization());
        customizations.add(new LabelNodeCustomization());
        customizations.add(new InfoNodeCustomization());
        return customizations;
    }

    /**
     * Used for two-source differences.
     */
    @Override
    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(final CustomizationData customizationData) {
        final Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> customizations = new ArrayList<>();
        // Each argument factory builds its own node customization, separate from those returned by
        // getNodeCustomizations.
        customizations.add(new BasicDifferenceCustomization<TwoSourceDifference<LightweightNode>, ComparisonSource>(new LabelArgumentFactory()));
        customizations.add(new BasicDifferenceCustomization<TwoSourceDifference<LightweightNode>, ComparisonSource>(new CategoryArgumentFactory()));
        return customizations;
    }

    /**
     * No customizations for mergeable differences.
     */
    @Override
    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(final CustomizationData customizationData) {
        // Returns a new empty list on every call, so mergeable differences get no customization
        // from this manager.
        return new ArrayList<>();
    }

    /**
     * Nothing to release, because no getter keeps state in the manager.
     */
    @Override
    public void dispose() {
    }
}
