/*
 * Builds ReferenceLink objects for folder references under a given parent ID, either one at a time
 * or through a Transformer bound to that parent. Toolbox references become ToolboxReferenceLink.
 * Every other reference is cast to a project reference and marked active only when the project
 * store holds a successfully loaded entry for its canonical location.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.link;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;

import java.io.IOException;

public class ReferenceLinkFactory {

    private final ProjectStoreManager fStore;

    public ReferenceLinkFactory(ProjectStoreManager store) {
        fStore = store;
    }

    public ReferenceLink newInstance(String parent, FolderReference reference) throws ProjectException {
        if (reference instanceof ToolboxReference) {
            return new ToolboxReferenceLink(parent, (ToolboxReference) reference);
        } else {
            LoadedProject project;
            try {
                project = fStore.getEntry(reference.getLocation().getCanonicalFile());
            } catch (IOException e) {
                project = null;
                ProjectExceptionHandler.logException(e);
            }
            return new ProjectReferenceLink(parent, (ProjectReference) reference, project != null && project.successfullyLoaded());
        }
    }

    /**
     * Captures the parent ID so each transformed reference gets a link under the same parent;
     * exceptions from newInstance pass straight through.
     */
    public Transformer<FolderReference, ReferenceLink, ProjectException> transformerFor(final String parent) {
        return new Transformer<FolderReference, ReferenceLink, ProjectException>() {
            public ReferenceLink transform(FolderReference location) throws ProjectException {
                return ReferenceLinkFactory.this.newInstance(parent, location);
            }
        };
    }
}
