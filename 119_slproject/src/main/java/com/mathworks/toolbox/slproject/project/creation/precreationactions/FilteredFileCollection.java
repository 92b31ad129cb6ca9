/*
 * A file visitor that gathers files during a tree walk and afterwards feeds them to a populate
 * action.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions;

import com.mathworks.toolbox.slproject.project.creation.fromfiles.ProjectPopulateAction;

import java.nio.file.FileVisitor;
import java.nio.file.Path;

public interface FilteredFileCollection extends FileVisitor<Path> {
    void populateActionVisitor(final ProjectPopulateAction action);
}
