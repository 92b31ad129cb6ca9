package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.Collection;
import java.util.HashSet;

/**
 * Export filter for removing excluded labels and categories of the project.
 *
 * This filter will delete the provided labels from the project and categories if the category no
 * longer contains any labels.
 *
 */
public class LabelExclusionFilter extends ExportFilterImpl {
    private final Collection<String> fLabelIDs;

    public LabelExclusionFilter(final Collection<String> labelIDsToRemove) {
        fLabelIDs = new HashSet<>(labelIDsToRemove);
    }

    /**
     * Removes labels included in {@link #fLabelIDs}, and deletes the label category if it no longer contains labels.
     *
     * @param projectManager {@inheritDoc}
     */
    @Override
    public void modify(final ProjectManager projectManager) throws ProjectException {
        final CategoryManager categoryManager = projectManager.getCategoryManager();
        // All labels of all categories in one collection, so the filter below sees every label
        // once.
        final Collection<Label> flattenedLabels =
            ListTransformer.accumulate(new Transformer<Category, Collection<Label>, ProjectException>() {
                @Override
                public Collection<Label> transform(final Category input) throws ProjectException {
                    return input.getLabels();
                }
            }, projectManager.getCategoryManager().getAllCategories());

        final Collection<Label> labelsToRemove = ListTransformer.transform(new SafeListFilter<Label>() {
            @Override
            public boolean accept(final Label label) {
                // Read-only labels are never removed, even when their ID is listed.
                return !label.isReadOnly() && fLabelIDs.contains(label.getUUID());
            }
        }, flattenedLabels);
        // Deletion happens after collection, so categories are not changed while their labels are
        // gathered.
        for (final Label label : labelsToRemove) {
            // If the category cannot be found, the label is skipped and the loop continues.
            try {
                // Looks the category up again through the manager by UUID, so the delete acts on
                // the manager's instance.
                final Category category = categoryManager.getCategoryByUUID(label.getCategory().getUUID());
                category.deleteLabel(label);
                // A category is deleted only when its last label was deleted here. Categories that
                // were already empty are left alone.
                if (category.getLabels().isEmpty()) {
                    projectManager.getCategoryManager().deleteCategory(category);
                }
            }
            catch (MissingCategoryException ignored) { }
        }
    }
}
