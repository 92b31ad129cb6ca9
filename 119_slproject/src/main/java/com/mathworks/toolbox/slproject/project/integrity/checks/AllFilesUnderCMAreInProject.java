package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollationCondition;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollator;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Checks if all files that are under Configuration Management are part of the project, but there are some
 * exceptions made to the folders that contain the metadata because that can be one folder above the project root.
 * If there are exceptions, they will not cause the check to fail.
 * <p/>
 * If the check fails and a fix is requested from the interface, the user will be asked if the files should be
 * added. It will only add the files in the current project root, not in the ignored folders.
 */
public class AllFilesUnderCMAreInProject extends CMProjectCheck {
    /**
     * Folder names whose contents are never offered for adding to the project.
     */
    private static final String SLPRJ = "slprj";
    private static final String SFPRJ = "sfprj";
    
    private final ProjectNodeFactory fProjectNodeFactory;
    private final Collection<File> fIgnoredFolders = new ArrayList<File>();

    public AllFilesUnderCMAreInProject( ProjectManager aProjectManager, CmStatusCache cmStatusCache) {
        super( aProjectManager, cmStatusCache);

        fProjectNodeFactory = new ProjectNodeFactory( aProjectManager);
        // When the definition folder's parent is not the project root, that parent is skipped by
        // the scan for files outside the project.
        File parentFile = aProjectManager.getProjectDefinitionDir().getParentFile();
        if (!parentFile.equals( aProjectManager.getProjectRoot())) {
            fIgnoredFolders.add(parentFile);
        }
    }


    public boolean runCheck() throws ProjectException {
        super.runCheck();
        Collection<File> filesUnderCMButNotInTheProject = getFilesUnderCMButNotInTheProject();
        // Filtering happens before setFixableFiles, so excluded files never make the check fail.
        Collection<File> result = filterOutFilesToIgnore( filesUnderCMButNotInTheProject);

        setFixableFiles(result);
        return result.isEmpty();
    }

    private Collection<File> filterOutFilesToIgnore(Collection<File> aFiles) throws ProjectException {
        final String slprjFolder = File.separator + SLPRJ;
        final String sfprjFolder = File.separator + SFPRJ;

        // Fetched once, outside the predicate, rather than once per file.
        final Collection<File> ignoredFiles = fProjectManager.getIgnoredFiles();
        return filterFiles( aFiles, new FileFilterPredicate() {
            public boolean accept(File aFile) throws ProjectException {
                if (ignoredFiles.contains(aFile)) {
                    return false;
                } else {
                    try {
                        // Prefixing the separator lets a folder directly under the root match.
                        // Example with "/" as separator: "slprj/a.m" becomes "/slprj/a.m", which
                        // contains "/slprj/".
                        String relativePath = File.separator + FileUtil.getRelativePath(fProjectManager.getProjectRoot(), aFile);
                        // Rejects anything inside, or being, a folder named slprj or sfprj at any
                        // depth. Only whole names match, so "myslprj/a.m" is kept.
                        return ! ((relativePath.contains(slprjFolder + File.separator) || relativePath.endsWith(sfprjFolder)) ||
                                relativePath.contains(sfprjFolder + File.separator) || relativePath.endsWith(slprjFolder));
                    } catch (IOException e) {
                        // A path that cannot be made relative is rethrown as a project exception,
                        // ending the check.
                        throw new CoreProjectException(e);
                    }
                }
            }
        });
    }

    public boolean shouldFix( final Component aParent) throws ProjectException {
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PerformActionOnFilesRequestDialog dialog = new PerformActionOnFilesRequestDialog( SlProjectResources.getString("interface.dialog.fileActionRequestTitle"), aParent);
                dialog.setFixableFiles(SlProjectResources.getString("checks.cm.allFilesUnderCMInProject.filesNeedAddingToProject"), getFixableFiles(), getProjectRoot());
                dialog.setQuery(SlProjectResources.getString("checks.cm.allFilesUnderCMInProject.question"));
                boolean result = dialog.askUserForPermissionToActOnFiles();
                dialog.dispose();
                return result;
            }
        });
    }

    public void fix() throws ProjectException {
        // Adds the files found by the last runCheck to the project.
        fProjectManager.add( getFixableFiles());
    }

    public Collection<File> getFilesUnderCMButNotInTheProject() throws ProjectException {
        Collection<File> result = new HashSet<File>();
        //Collect all non-metadata files under the project root
        Collection<File> allProjectRootFiles = getAllNonMetadataFilesUnderProjectRoot();

        //Remove all the files that are known by the project manager
        allProjectRootFiles.removeAll( fProjectManager.getProjectFiles());

        try {
            // Only files outside the project are refreshed, since only their status is read below.
            fCmStatusCache.refresh( allProjectRootFiles);
        } catch (ConfigurationManagementException e) {
            throw new CoreProjectException( "cmError.unableToGetFileStatus", e);
        }
        //Search through all the files that are not in the project, and check if any are under CM
        for ( File rogueFile : allProjectRootFiles) {
            //Skip the folder above the project root that holds the project definition
            if(fIgnoredFolders.contains( rogueFile)){
                continue;
            }

            InternalFileState internalFileState = fCmStatusCache.getFileState(rogueFile);
            // A file with no cached state is not reported. DELETED and MISSING count as under
            // source control in isUnderSourceControl, so they are excluded separately.
            if ( internalFileState != null
                    && isUnderSourceControl( internalFileState.getLocalStatus())
                    && internalFileState.getLocalStatus() != LocalStatus.DELETED         // Ignore deleted & missing files
                    && internalFileState.getLocalStatus() != LocalStatus.MISSING) {
                result.add( rogueFile);
            }
        }
        return result;
    }

    /**
     * Any status other than NOT_UNDER_CM, UNKNOWN or IGNORED counts, including DELETED and
     * MISSING.
     */
    public static boolean isUnderSourceControl(LocalStatus aLocalStatus) {
        return  aLocalStatus != LocalStatus.NOT_UNDER_CM &&
                aLocalStatus != LocalStatus.UNKNOWN &&
                aLocalStatus != LocalStatus.IGNORED;
    }
   

    private Collection<File> getAllNonMetadataFilesUnderProjectRoot() throws ProjectException {
        //Collect the files under the project root, excluding metadata and referenced projects
        ProjectNode root = fProjectNodeFactory.getRootProjectNode();
        ProjectNodeCollator collator = new ProjectNodeCollator( root);
        final File projectRoot = fProjectManager.getProjectRoot();
        return collator.recursivelyGetChildFilesWithAcceptanceCriteria(new ProjectNodeCollationCondition() {
            public boolean accept(ProjectNode aNode) {
                // The root node is accepted regardless of the other tests. Metadata,
                // referenced-project and project-folder nodes are rejected.
                return aNode.toFile().equals(projectRoot) ||
                        ( aNode.getStatus() != ProjectNodeStatus.PROJECT_METADATA &&
                                aNode.getStatus() != ProjectNodeStatus.REFERENCED_PROJECT &&
                                !ProjectFolderUtils.isProjectFolder( aNode.toFile()));
            }
        });
    }

    public String getDescription() {
        return SlProjectResources.getString( "checks.cm.allFilesUnderCMInProject.description");
    }


    public String getID() {
        return "Project:Checks:AllFilesUnderSourceControlInProject";
    }
}
