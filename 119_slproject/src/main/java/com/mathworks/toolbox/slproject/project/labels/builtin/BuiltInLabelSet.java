/*
 * Creates project categories of read-only labels from groups of built-in label definitions, one
 * category per array, and the constructor fixes the groups to one: the FileClass values.
 * addToProject creates the category and labels of every group without checking what already
 * exists. addToProjectIfNotPresent creates only the groups whose category UUID is missing, and
 * first deletes any category that already holds the same name. Category-wide properties (name,
 * UUID, single-valued flag, data handler) are read from the first element of each array, so each
 * array must be non-empty and its elements must agree on them.
 */
package com.mathworks.toolbox.slproject.project.labels.builtin;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelReadOnlyState;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Supplies built-in labels.
 */
public class BuiltInLabelSet {

    /**
     * Each array is one category's labels; the wrapper is unmodifiable, so the groups cannot
     * change after construction.
     */
    private final Collection<BuiltInLabelDefinition[]> fDefinitions;

    /**
     * Construct a new built-in label set.
     */
    public BuiltInLabelSet() {
        final Collection<BuiltInLabelDefinition[]> allDefinitions = new ArrayList<BuiltInLabelDefinition[]>();
        // Every enum constant becomes one label, and all of them share the FileClass category.
        allDefinitions.add(FileClass.values());
        fDefinitions = Collections.unmodifiableCollection(allDefinitions);
    }

    /**
     * Add all defined built-in labels to the project.
     * @param manager the manager on which to operate
     * @throws ProjectException if an error occurs
     */
    public void addToProject(final ProjectManager manager) throws ProjectException {
        for (final BuiltInLabelDefinition[] definition : fDefinitions) {
            addToProject(manager, definition);
        }
    }

    private static void addToProject(final ProjectManager manager, 
                                     final BuiltInLabelDefinition[] labelDefinitions) throws ProjectException {
        final CategoryManager categoryManager = manager.getCategoryManager();

        // Built-in categories are always created read-only, and each of their labels is marked
        // READ_ONLY below.
        final boolean isReadOnly = true;
        final boolean isSingleValued = getSingleValuedStatusFromDefinitionSet(labelDefinitions);
        final String categoryName = getCategoryFromDefinitionSet(labelDefinitions);
        final LabelDataHandler labelDataHandler = getLabelDataHandlerFromDefinitionSet(labelDefinitions);
        final String categoryUUID = getUUID(labelDefinitions);

        // The category must exist first, because its labels are created through it.
        final Category category = 
            categoryManager.createCategory(new CategoryDefinitionSet(categoryName, categoryUUID)
                             .setIsReadOnly(isReadOnly)
                             .setIsSingleValued(isSingleValued)
                             .setLabelDataHandler(labelDataHandler));

        for (BuiltInLabelDefinition labelDefinition : labelDefinitions) {
            // Each label takes its display name from the definition and uses the definition's own
            // UUID, not the category UUID.
            category.createLabel(new LabelDefinitionSet(labelDefinition.getLabelName(), labelDefinition.getUUID())
                .setLabelReadOnlyState(LabelReadOnlyState.READ_ONLY));
        }
    }

    /**
     * Add any missing built-in labels to the definition set.
     * @param manager The manager on which to operate.
     * @throws ProjectException
     */
    public void addToProjectIfNotPresent(final ProjectManager manager) throws ProjectException {
        // Presence is judged by category UUID only, so a category with the built-in name but
        // another UUID counts as missing.
        final Collection<Category> categories = manager.getCategoryManager().getAllCategories();
        final Collection<String> listOfCategoryUUIDs = new ArrayList<String>();
        for (Category category : categories) {
            listOfCategoryUUIDs.add(category.getUUID());
        }
        for (BuiltInLabelDefinition[] builtInDefinitionSet : fDefinitions) {
            final String uuidOfCategoryToAdd = getUUID(builtInDefinitionSet);
            if (!listOfCategoryUUIDs.contains(uuidOfCategoryToAdd)) {
                final String nameOfCategoryToAdd = getCategoryFromDefinitionSet(builtInDefinitionSet);
                // A category that has the built-in name but another UUID is deleted before the
                // built-in category is created under that name.
                removeAnyCategoriesWithTheSameName(manager, nameOfCategoryToAdd);
                addToProject(manager, builtInDefinitionSet);
            }
        }
    }

    private static void removeAnyCategoriesWithTheSameName(final ProjectManager manager, 
                                                           final String categoryName) throws ProjectException {
        final CategoryManager categoryManager = manager.getCategoryManager();
        for (Category category : categoryManager.getAllCategories()) {
            if (category.getName().equals(categoryName)) {
                try {
                    // Read-only enforcement is switched off so that read-only categories can be
                    // deleted; the finally block sets it back to true even if the deletion throws.
                    categoryManager.setHonourReadOnlyStatus(false);
                    categoryManager.deleteCategory(category);                   
                } finally {
                    categoryManager.setHonourReadOnlyStatus(true);
                }
            }
        }
    }

    /**
     * Reads the first element only; an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static String getCategoryFromDefinitionSet(final BuiltInLabelDefinition[] labelSet) {
        return labelSet[0].getCategoryName();
    }

    private static LabelDataHandler getLabelDataHandlerFromDefinitionSet(final BuiltInLabelDefinition[] labelSet) {
        return labelSet[0].getLabelDataHandler();
    }

    private static boolean getSingleValuedStatusFromDefinitionSet(final BuiltInLabelDefinition[] labelSet) {
        return labelSet[0].getSingleValued();
    }

    /**
     * Returns the group's category UUID, which is the key that addToProjectIfNotPresent compares.
     */
    private static String getUUID(final BuiltInLabelDefinition[] definitionSet) {
        return definitionSet[0].getCategoryUUID();
    }
}
