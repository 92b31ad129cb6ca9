/*
 * Finds folders inside the project that are themselves projects but are not yet referenced, and
 * offers to add references to them. runCheck walks the project node hierarchy from the root and
 * stores the unreferenced project folders as fixable files. shouldFix lists them in a dialog on
 * the event dispatch thread and asks the user. fix turns each folder into a reference relative to
 * the project root and registers all of them through the project reference manager. fix relies on
 * the set that runCheck fills, so runCheck must come first.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollator;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.hierarchy.TraversalContinuationCondition;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public class AllSubProjectsAreReferences extends AbstractProjectCheck {

    private final ProjectNodeFactory fProjectNodeFactory;
    private final ProjectManager fProjectManager;

    public AllSubProjectsAreReferences(final ProjectManager projectManager) {
        fProjectManager = projectManager;
        fProjectNodeFactory = new ProjectNodeFactory(fProjectManager);
    }

    @Override
    public boolean runCheck() throws ProjectException {
        // The check passes only when no unreferenced project folder was found. Example: subfolder
        // A is a project without a reference, and plain folder B holds a referenced project C; the
        // fixable set is then {A} and the result is false.
        setFixableFiles(getAllNonMetadataFolders());
        return getFixableFiles().isEmpty();
    }

    private Collection<File> getAllNonMetadataFolders() throws ProjectException {
        final ProjectNode rootProjectNode = fProjectNodeFactory.getRootProjectNode();
        final ProjectNodeCollator collator = new ProjectNodeCollator(rootProjectNode);
        final Collection<File> unReferencedProjects = new ArrayList<>();
        final File projectRoot = fProjectManager.getProjectRoot();
        // True lets the walk go on below a node, and false stops it there. So only non-project
        // folders are searched into, and folders nested inside a subproject are never examined.
        collator.traverse(new TraversalContinuationCondition() {
            public boolean moveForward(final ProjectNode node) throws ProjectException {
                // The root is itself a project folder. Without this early return, it would be
                // reported as unreferenced, and the walk would end at the root.
                if (node.toFile().equals(projectRoot)) {
                    return true;
                }
                File file = node.toFile();
                if  (file.isDirectory()) {
                    if (ProjectFolderUtils.isProjectFolder(file)) {
                        // A project folder that is already referenced is skipped, but the walk
                        // still does not descend into it.
                        if (node.getStatus() != ProjectNodeStatus.REFERENCED_PROJECT) {
                            unReferencedProjects.add(file);
                        }
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    // Plain files cannot contain subprojects, so the walk does not go past them.
                    return false;
                }
            }
        });
        return unReferencedProjects;
    }

    @Override
    public boolean shouldFix(final Component parent) throws ProjectException {
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PerformActionOnFilesRequestDialog dialog = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("checks.reference.title"), parent);
                dialog.setFixableFiles(SlProjectResources.getString("checks.reference.projectFoldersNotReferenced"), getFixableFiles(), fProjectManager.getProjectRoot());
                dialog.setQuery(SlProjectResources.getString("checks.reference.question"));
                final boolean answer = dialog.askUserForPermissionToActOnFiles();
                dialog.dispose();
                return answer;
            }
        });
    }

    @Override
    public void fix() throws ProjectException {
        addReferenceTo(getFixableFiles());
    }

    private void addReferenceTo(Collection<File> fixableFiles) throws ProjectException {
        // A new RelativeProjectReferenceFactory is created for each folder. If creating any one
        // reference fails, the ProjectException propagates before addReferences is called.
        fProjectManager.getProjectReferenceManager().addReferences(ListTransformer.transform(fixableFiles, new Transformer<File, ProjectReference, ProjectException>() {
            public ProjectReference transform(File original) throws ProjectException {
                return new RelativeProjectReferenceFactory().createFor(original, fProjectManager.getProjectRoot());
            }
        }));
    }

    public String getDescription() {
        return SlProjectResources.getString("checks.reference.subprojectsReferenced");
    }

    public String getID() {
        return "Project:Checks:ReferencedSubprojects";
    }

    /**
     * Applies whether or not CM is in use.
     */
    public boolean isApplicable() {
        return true;
    }
}
