/*
 * Ties the metadata customizations to the "ProjectFixedMetadata" data type. canApplyCustomization
 * accepts only FileMetadataTypeXML instances. For those types, the node customizations add names
 * to Category and Label nodes and apply the Info customization. The two-source difference
 * customizations build arguments for Label and Category differences. The generic difference method
 * supplies nothing, and dispose does nothing.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata.customizations;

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
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata.FileMetadataTypeXML;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations.InfoNodeCustomization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A customization manager to introduce customizations for Info-node metadata files.
 * Adds the Info node customization, adds in category name to Category nodes,
 * and adds in label name to Label nodes.
 */
public class MetadataCustomizationManager implements CustomizationManager {


    /**
     * Matches by class, so any FileMetadataTypeXML instance qualifies, including subclasses.
     */
    public boolean canApplyCustomization(ComparisonDataType cdt) {
        return cdt instanceof FileMetadataTypeXML;
    }

    public Collection<NodeCustomization> getNodeCustomizations() {
        // Each call builds new customizations, so their name caches start empty and are not shared
        // between calls.
        Collection<NodeCustomization> nodeCustomizations = new ArrayList<>();
        nodeCustomizations.add(new CategoryNodeCustomization());
        nodeCustomizations.add(new LabelNodeCustomization());
        nodeCustomizations.add(new InfoNodeCustomization());
        return nodeCustomizations;
    }

    public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(CustomizationData customizationData) {
        // These factories create their own node customizations, apart from those from
        // getNodeCustomizations, so each holds its own cache.
        Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> diffCustomizations = new ArrayList<>();
        diffCustomizations.add(new BasicDifferenceCustomization(new LabelArgumentFactory()));
        diffCustomizations.add(new BasicDifferenceCustomization(new CategoryArgumentFactory()));
        return diffCustomizations;
    }

    public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(CustomizationData customizationData) {
        // Returns a new empty list, so this generic difference method adds no customizations.
        return new ArrayList<>();
    }

    /**
     * The manager has no fields, so there is nothing to release.
     */
    public void dispose() {
        // Do nothing
    }

}
