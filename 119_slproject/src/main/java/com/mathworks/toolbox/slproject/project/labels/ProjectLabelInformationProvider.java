package com.mathworks.toolbox.slproject.project.labels;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides information to the UI about a project's attached labels.
 */
public class ProjectLabelInformationProvider {
    
    private final ProjectManager fProjectManger;
    
    /**
     * Create a new information provider
     */
    public ProjectLabelInformationProvider(final ProjectManager projectManager) {
        fProjectManger = projectManager;
    }
    
    /**
     * @param labels The set of labels attached to a file, or the set of labels to be
     * attached to a file.
     * @throws ProjectException If more than one label belonging to a single-valued category
     * exists inside the <code>labels</code> parameter.
     */
    public static void ensureLabelSetRespectsSingleValueStatus(final Collection<Label> labels) throws ProjectException {
        // Counts labels for each single-valued category only. For example, two labels from one
        // single-valued category give a count of 2, which fails the check. An empty collection
        // never throws.
        Map<CategoryIdentifier, Integer> singleValuedCategoryMap = new HashMap<CategoryIdentifier, Integer>();
        
        /*
         * Check that there is only one label from a single valued category in the set.
         */
        for (Label label : labels) {
            CategoryIdentifier category = label.getCategory();
            // Multi-valued categories may hold any number of labels, so they are never counted.
            if (category.isSingleValued() == false) {
                continue;
            }
            Integer counter = 1;
            if (singleValuedCategoryMap.containsKey(category)) {
                counter = singleValuedCategoryMap.get(category) + 1;
            }
            singleValuedCategoryMap.put(category, counter);
        }
        
        /* 
         * Throw an exception if there is more than one label from a single valued category.
         */
        for (final Integer aNumberAssociatedWithSingleValuedCategory : singleValuedCategoryMap.values()) {
            // Any count above 1 means two or more labels from one single-valued category.
            if (aNumberAssociatedWithSingleValuedCategory > 1) {
                throw new CoreProjectException("labels.CantAddMultipleSingleValuedLabels");
            }
        }
    }
    
    /**
     * Compute a set of {@link Label}s that are attached to the project file system object
     * and are from the same category as a supplied {@link Label} object.
     * @return A set of {@link Label} objects.
     * @throws ProjectException 
     */
    public Collection<Label> attachedLabelsBelongingToSameCategory(final File file, final Label label) throws ProjectException {
        final String categoryUUID = label.getCategory().getUUID();
        final Collection<? extends Label> labels = fProjectManger.getLabels(file);
        final Collection<Label> result = new ArrayList<Label>();
        for (Label labelAttachedToFile : labels) {
            // Categories are matched by UUID string rather than by object equality, so a label
            // whose category object is different but has the same UUID still counts as the same
            // category.
            if (labelAttachedToFile.getCategory().getUUID().equals(categoryUUID)) {
                result.add(labelAttachedToFile);
            }
        }
        return result;
    }
    
    public boolean isLabelAttachedToFile(final File file, final Label label) throws ProjectException {
        // A label counts as attached only when both its own UUID and its category's UUID match a
        // stored pair.
        return fProjectManger.getLabelIDSets(file)
                .contains(new LabelIDSet(label.getUUID(), label.getCategory().getUUID()));
    }
}
