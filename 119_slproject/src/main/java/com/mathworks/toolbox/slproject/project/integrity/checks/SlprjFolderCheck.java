/*
 * Finds directories named slprj or sfprj among the project's files, keeps only the outermost of
 * any nested ones, and stores them as the fixable files. The check passes only when that set is
 * empty. shouldFix asks the user about those stored files in a dialog on the event dispatch
 * thread, and fix then removes them from the project, so runCheck must run first.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Checks for the absence of slprj folders in the project.
 */
public class SlprjFolderCheck extends CMProjectCheck {

    public static final String SLPRJ = "slprj";
    public static final String SFPRJ = "sfprj";

    public SlprjFolderCheck(ProjectManager projectManager, CmStatusCache cmStatusCache) {
        super(projectManager, cmStatusCache);
    }

    @Override
    public String getID() {
        return "Project:Checks:SlprjFolder";
    }

    @Override
    public boolean runCheck() throws ProjectException {
        List<File> slprjFolders = new ArrayList<>();
        for (File file : fProjectManager.getProjectFiles()) {
            // Names are compared with String.equals, so the match is exact and case-sensitive.
            if (file.isDirectory() && (file.getName().equals(SLPRJ) || file.getName().equals(SFPRJ))) {
                slprjFolders.add(file);
            }
        }
        // Reporting only the outermost folder avoids listing a nested slprj whose removal is
        // already covered by its ancestor.
        Collection<File> filesToReport = removeChildren(slprjFolders);
        // Stored here so that getFixableFiles, shouldFix and fix all work on the result of the
        // latest run.
        setFixableFiles(filesToReport);
        return filesToReport.isEmpty();
    }

    @Override
    public Collection<File> getFixableFiles() {
        return super.getFixableFiles();
    }

    /**
     * Remove child directories so that the slprj or sfprj topmost is returned.
     */
    private static Collection<File> removeChildren(Collection<File> slprjFolders) {
        List<File> toRemove = new ArrayList<>();
        List<File> sortedFolders = FileSorter.descendingSort(slprjFolders);

        // The inner loop only checks entries after index i as possible ancestors, so it relies on
        // the descending sort placing each ancestor after its descendants.
        for (int i = 0; i < sortedFolders.size(); i++) {
            boolean child = false;
            File slprj = sortedFolders.get(i);
            for (int j = i + 1; j < sortedFolders.size(); j++) {
                File parent = sortedFolders.get(j);
                // The appended separator stops a false match such as "/p/slprjA/slprj" counting as
                // inside "/p/slprj".
                if (slprj.getAbsolutePath().startsWith(parent.getAbsolutePath() + File.separator)) {
                    child = true;
                    break;
                }
            }

            // The returned list holds only the folders with no ancestor in the input, despite the
            // variable's name.
            if (!child) {
                toRemove.add(slprj);
            }
        }
        return toRemove;
    }

    @Override
    public void fix() throws ProjectException {
        // Removes the outermost folders recorded by the last runCheck, which takes their nested
        // contents with them.
        fProjectManager.remove(getFixableFiles());
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("checks.slprjFolder.description");
    }

    @Override
    public boolean shouldFix(final Component parent) throws ProjectException {
        // The dialog is built and shown on the event dispatch thread, and the user's answer comes
        // back to the calling thread.
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PerformActionOnFilesRequestDialog dialog = new PerformActionOnFilesRequestDialog(
                        SlProjectResources.getString("checks.slprjFolder.title"),
                        parent);
                dialog.setFixableFiles(
                        SlProjectResources.getString("checks.slprjFolder.explanation"),
                        getFixableFiles(), getProjectRoot());
                dialog.setQuery(SlProjectResources.getString("checks.slprjFolder.question"));
                boolean shouldFix = dialog.askUserForPermissionToActOnFiles();
                // Disposed only after the answer has been read.
                dialog.dispose();
                return shouldFix;
            }
        });
    }
}
