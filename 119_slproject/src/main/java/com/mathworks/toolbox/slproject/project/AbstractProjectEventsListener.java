/*
 * Implements ProjectEventsListener with an empty body for every event callback and normal
 * priority, so a subclass overrides only the project events it reacts to and inherits no-ops for
 * the rest.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Collection;

public class AbstractProjectEventsListener implements ProjectEventsListener {

    @Override
    public boolean isHighPriority() {
        return false;
    }

    @Override
    public void fileListUpdated(Collection<File> files) {

    }

    @Override
    public void nameChanged() {

    }

    @Override
    public void extensionMetadataUpdated(ExtensionCategory category) {

    }

    @Override
    public void labelModified(Label label) {

    }

    @Override
    public void categoryDeleted(Category category) {

    }

    @Override
    public void categoryAdded(Category category) {

    }

    @Override
    public void categoryRenamed(Category category) {

    }

    @Override
    public void fileLabelsChanged(Collection<File> files) {

    }

    @Override
    public void fileLabelDataChanged(FileLabel label) {

    }

    @Override
    public void entryPointsChanged() {

    }

    @Override
    public void metadataChanged() {

    }

    @Override
    public void configurationChanged(ProjectConfiguration configuration) {

    }

    @Override
    public void referencesChanged() {

    }

    @Override
    public void referenceSnapshotChanged() {

    }

    @Override
    public void projectPathChanged() {

    }

    @Override
    public void workingFolderChanged() {

    }

    @Override
    public void toolboxReferenceChanged() {

    }

    @Override
    public void exportProfilesChanged() {

    }

    @Override
    public void exportProfileChanged(ExportProfile profile) {

    }

    @Override
    public void environmentCustomizationChanged() {

    }
}
