/*
 * Manager type for working-folder references, binding the generic folder-reference manager to
 * WorkingFolderReference.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

public interface WorkingFolderReferenceManager extends FolderReferenceManager<WorkingFolderReference> {
}
