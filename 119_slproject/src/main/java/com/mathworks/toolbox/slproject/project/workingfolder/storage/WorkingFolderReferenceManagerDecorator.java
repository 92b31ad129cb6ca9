/*
 * Decorator for working-folder managers. It wraps another WorkingFolderReferenceManager and adds
 * no members of its own, so its behavior comes from the generic decorator base it extends.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;

public class WorkingFolderReferenceManagerDecorator extends FolderReferenceManagerDecorator<WorkingFolderReference>
        implements WorkingFolderReferenceManager {

    public WorkingFolderReferenceManagerDecorator(WorkingFolderReferenceManager workingFolderReferenceManager) {
        super(workingFolderReferenceManager);
    }

}
