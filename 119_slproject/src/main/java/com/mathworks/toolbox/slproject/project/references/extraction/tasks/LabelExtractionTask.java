/*
 * Copies the labels of project files under an extracted folder from a source project into a target
 * project. planExtraction must run first: it gathers the labels of each selected source file,
 * wrapped as ImmutableFileLabel objects, into a list that extract later reads. extract first
 * creates in the target every label category those labels use that the target lacks, rebuilding it
 * from the source with the same UUID. It then attaches each label to the file's remapped location
 * and sets the label's data.
 */
package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.ImmutableFileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.references.extraction.RootTransformer;
import com.mathworks.toolbox.slproject.project.references.extraction.SpecifiedParentFileSelector;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Implementation of {@link com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask
 * ExtractionTask} that copies applicable labels from the source project to
 * the target project.
 */
public class LabelExtractionTask extends OptionalExtractionTask {
    /**
     * Filled by planExtraction and read by extract. It is never cleared, so each call to
     * planExtraction adds to what earlier calls gathered.
     */
    private final Collection<FileLabel> fLabelsToApply = new ArrayList<>();
    private final ProjectManager fSourceProject;

    /**
     * Create a new {@code LabelExtractionTask}.
     *
     * @param project  source project
     */
    public LabelExtractionTask(ProjectManager project) {
        fSourceProject = project;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return SlProjectResources.getString("referenceExtractor.task.labels");
    }

    @Override
    public String getProgressMessage() {
        return SlProjectResources.getString("referenceExtractor.task.progress.labels");
    }

    /** {@inheritDoc} */
    @Override
    public void planExtraction(File folder) throws ProjectException {
        // Only the project files that SpecifiedParentFileSelector picks for the given folder are
        // scanned.
        for (File file : ListTransformer.transform(fSourceProject.getProjectFiles(), new SpecifiedParentFileSelector(folder))) {
            fLabelsToApply.addAll(copy(fSourceProject.getLabels(file)));
        }
    }

    /**
     * Wraps each label in a new ImmutableFileLabel, so the planned list holds ImmutableFileLabel
     * objects rather than the source project's own label instances.
     */
    private static Collection<FileLabel> copy(Collection<FileLabel> toCopy) throws ProjectException {
        return ListTransformer.transform(toCopy, new Transformer<FileLabel, FileLabel, ProjectException>() {
            @Override public FileLabel transform(FileLabel label) throws ProjectException {
                return new ImmutableFileLabel(label);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void extract(ProjectManager targetProject, RootTransformer rootTransformer) throws ProjectException {
        // ensure that the target has all the necessary label categories before we try to copy the labels over
        ensureThatTheTargetProjectHasAllTheCategoriesThatItNeeds(targetProject);

        // copy the labels
        for (FileLabel label : fLabelsToApply) {
            // Maps the label's source file to where that file sits in the target project.
            final File newFile = rootTransformer.transform(label.getFile());
            targetProject.addLabels(Collections.singleton(newFile), Collections.singleton(label));

            // apply data to the new label
            final Collection<FileLabel> existingLabels = targetProject.getLabels(newFile);
            // The label just added is found among the file's target labels by UUID and given the
            // planned label's data. The loop stops at the first match, and nothing is set if none
            // matches.
            for (FileLabel existing : existingLabels) {
                if (existing.getUUID().equals(label.getUUID())) {
                    existing.setData(label.getData());
                    break;
                }
            }
        }
    }

    /**
     * Runs before any label is added. A MissingCategoryException from the lookup is what marks a
     * category as absent, and categories already in the target are left as they are.
     */
    private void ensureThatTheTargetProjectHasAllTheCategoriesThatItNeeds(ProjectManager targetProject) throws ProjectException {
        final Collection<CategoryIdentifier> requiredCategories = determineRequiredCategories();
        for (CategoryIdentifier requiredCategory : requiredCategories) {
            final String categoryUUID = requiredCategory.getUUID();
            try {
                targetProject.getCategoryManager().getCategoryByUUID(categoryUUID);
            } catch (MissingCategoryException e) {
                // the category does not exist in the target project; copy it from the source
                copyCategoryFromSourceToTargetProject(categoryUUID, targetProject);
            }
        }
    }

    /**
     * A HashSet collects each category once even when many labels share it, so each is looked up
     * and copied at most once.
     */
    private Collection<CategoryIdentifier> determineRequiredCategories() {
        final Collection<CategoryIdentifier> toReturn = new HashSet<>();
        for (Label labelToApply : fLabelsToApply) {
            toReturn.add(labelToApply.getCategory());
        }
        return toReturn;
    }

    private void copyCategoryFromSourceToTargetProject(String categoryUUID, ProjectManager targetProject) throws ProjectException {
        final Category categoryToCopy = fSourceProject.getCategoryManager().getCategoryByUUID(categoryUUID);
        // Keeps the source category's UUID as well as its name, so the new category matches the
        // UUID the planned labels and the lookup refer to. It also carries over the single-valued,
        // read-only and data handler settings.
        final CategoryDefinitionSet copyDefinitionSet = new CategoryDefinitionSet(categoryToCopy.getName(), categoryToCopy.getUUID())
            .setIsSingleValued(categoryToCopy.isSingleValued())
            .setIsReadOnly(categoryToCopy.isReadOnly())
            .setLabelDataHandler(categoryToCopy.getDataTypeHandler());
        final Category copy = targetProject.getCategoryManager().createCategory(copyDefinitionSet);

        // now create all the labels in this category
        for (Label existingLabel : categoryToCopy.getLabels()) {
            // Every label defined in the source category is recreated with its name, UUID and
            // read-only state, not only the labels being extracted.
            final LabelDefinitionSet labelDefinitionSet = new LabelDefinitionSet(existingLabel.getName(), existingLabel.getUUID())
                .setLabelReadOnlyState(existingLabel.getReadOnlyState());
            copy.createLabel(labelDefinitionSet);
        }
    }
}
