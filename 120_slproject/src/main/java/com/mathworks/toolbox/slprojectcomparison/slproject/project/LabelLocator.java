/*
 * Finds a label by UUID by scanning every category from the project's category manager in order,
 * and within each category every label. It returns the first label whose UUID equals the given
 * string, or null when none matches. Raw collections are cast to typed ones before iterating. A
 * ProjectException from the category manager or from a category's labels propagates to the caller.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.project;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.Collection;

public class LabelLocator {
    private final ProjectManager fProjectManager;

    public LabelLocator(final ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    public Label getLabelByUUID(final String labelUUID) throws ProjectException {
        for (final Category category : (Collection<Category>) (Collection) fProjectManager.getCategoryManager()
                .getAllCategories()) {
            final Label label = locateLabelInCategory(category, labelUUID);
            if (label != null) {
                return label;
            }
        }
        
        return null;
    }

    private static Label locateLabelInCategory(Category category, String labelUUID) throws ProjectException {
        for (final Label label : (Collection<Label>) (Collection) category.getLabels()) {
            if (label.getUUID().equals(labelUUID)) {
                return label;
            }
        }
        return null;
    }
}
