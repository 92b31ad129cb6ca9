package com.mathworks.toolbox.slproject.project;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Collection;

/**
 * Receives notifications about changes to a project. Implementations that handle only some events
 * can extend AbstractProjectEventsListener and override just those.
 */
public interface ProjectEventsListener {
    /**
     * AbstractProjectEventsListener answers false here unless a subclass overrides it.
     */
    boolean isHighPriority();

    /**
     * Whenever the list of files in the project changes
     */
    void fileListUpdated(Collection<File> allProjectFiles);

    /**
     * Whenever the name changes
     */
    void nameChanged();

    void extensionMetadataUpdated(ExtensionCategory category);

    void metadataChanged();

    /**
     * Whenever an analysis label type is changed
     */
    void labelModified(Label label);

    /**
     * Whenever an analysis label category is deleted
     *
     * @param category the label category that was deleted
     */
    void categoryDeleted(Category category);

    void categoryAdded(Category category);

    void categoryRenamed(Category category);

    /**
     * Whenever an annotation on a group of files changes
     *
     * @param filesAffected the collection of files affected by the annotation
     */
    void fileLabelsChanged(Collection<File> filesAffected);

    void fileLabelDataChanged(FileLabel label);

    void entryPointsChanged();

    /**
     * Whenever the ProjectConfiguration object metadata for the project is changed.
     *
     * @param config the new ProjectConfiguration
     */
    void configurationChanged(ProjectConfiguration config);

    /*
     * Whenever the set of referenced projects changes.
     */
    void referencesChanged();

    void referenceSnapshotChanged();

    void projectPathChanged();

    void workingFolderChanged();

    void toolboxReferenceChanged();

    void exportProfilesChanged();

    void exportProfileChanged(ExportProfile profile);

    void environmentCustomizationChanged();
}
