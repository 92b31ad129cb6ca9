/*
 * Static helpers for working folders. verifyFileIsNotMetadata rejects a path that lies under the
 * project definition directory. clearWorkingFolder removes the stored reference whose key matches
 * the given working folder's key.
 */
package com.mathworks.toolbox.slproject.project.workingfolder;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class WorkingFolderUtils {

    public static void verifyFileIsNotMetadata(final File path, ProjectManager projectManager) throws ProjectException {
        
        try {
            // A path inside the definition directory is refused with a CoreProjectException. If
            // the parent check itself throws an IOException, the error is only logged and the path
            // is not rejected.
            if (FileUtil.isParent(projectManager.getProjectDefinitionDir(), path)) {
                throw new CoreProjectException("workingFolder.exception.rejection.metadataFolder");
            }
        } catch (IOException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    public static void clearWorkingFolder(WorkingFolderReferenceManager referenceManager, WorkingFolder workingFolder) throws ProjectException {
        String userDefinedFolderKey = workingFolder.getKey();
        for (WorkingFolderReference reference : referenceManager.getReferences()) {
            String referenceKey = workingFolder.getKey();
            // Only the first reference with a matching key is removed, because the loop stops
            // there; if no reference matches, the manager is left unchanged.
            if(reference.getKey().equals(referenceKey)){
                referenceManager.removeReferences(Collections.singleton(reference));
                break;
            }
        }
    }

}
