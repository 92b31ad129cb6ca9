/*
 * Adds a Tools menu action that expands the chosen files and folders into a flat file list and
 * hands it to the dependency analysis view under its all-dependencies key. The action is offered
 * whenever some file is focused and accepts every node.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.tools;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.ViewPanel;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class DependencyActionProviderFindDependencies extends ToolsActionProvider {

    public static final String RESOURCE_ID = "explorer.menu.findDependencies";

    public DependencyActionProviderFindDependencies(ProjectManagementSet projectSet, ViewContext viewContext) {
        super(RESOURCE_ID, projectSet, viewContext);
    }

    @Override
    public boolean isApplicable(FileSystemEntry focusedFile) {
        return focusedFile != null;
    }

    @Override
    protected FileMenuAction createAction() {
        return new FileMenuAction() {
            @Override
            public void run(Collection<File> actionRoots) throws Exception {
                Collection<File> files = addChildren(actionRoots);
                fProjectManagementSet.getFileTransferRegistry().transfer(ViewPanel.ALL_DEPENDENCIES_KEY, files);
            }

            @Override
            public boolean accept(FileSystemEntry focusedNode) {
                return true;
            }
        };
    }

    /**
     * Each folder is replaced by every file beneath it, because FileUtils.listFiles with null
     * extensions and recursion on matches all files and returns no directories. Other entries are
     * kept as given. For example, folder A holding a.m and sub/b.m, plus a selected file c.m,
     * gives a.m, sub/b.m and c.m. A file that is selected and also lies inside a selected folder
     * appears twice.
     */
    private static Collection<File> addChildren(Collection<File> folders) {
        Collection<File> files = new ArrayList<File>();

        for(File folder : folders){
            if(folder.isDirectory()){
                files.addAll(
                    FileUtils.listFiles(
                        folder,
                        null,
                        true
                    )
                );
            }else{
                files.add(folder);
            }
        }

        return files;
    }
}
