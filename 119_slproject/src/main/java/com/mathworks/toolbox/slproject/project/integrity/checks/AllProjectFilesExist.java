/*
 * Finds project files that are missing from disk and sorts them into files the CM system still
 * stores, which are fixable, and the rest, which are unfixable. runCheck fills both sets, and
 * shouldFix and fix read them afterwards, so runCheck must run first. shouldFix shows both sets in
 * a dialog on the event dispatch thread and asks for permission only when something is fixable.
 * fix then asks the CM adapter to undo the checkout of the fixable files. Unlike the
 * CMProjectCheck base, the check applies whether or not CM is in use, and its runCheck does not
 * test whether the adapter is ready.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.slx.SlxUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AllProjectFilesExist extends CMProjectCheck {

    public AllProjectFilesExist(final ProjectManager projectManager,
                                final CmStatusCache cmStatusCache) {
        super(projectManager, cmStatusCache);
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("checks.cm.allProjectFilesExist.description");
    }

    @Override
    public String getID() {
        return "Project:Checks:ProjectFilesExist";
    }

    /**
     * Always true, so the check also runs on projects without CM; without CM, every missing file
     * ends up unfixable.
     */
    @Override
    public boolean isApplicable() {
        return true;
    }

    @Override
    public boolean runCheck() throws ProjectException {
        final Collection<File> missingFiles = getMissingFiles(fProjectManager.getProjectFiles());
        // Files for which SlxUtil.hasBeenResaved is true are removed before the emptiness test, so
        // they never make the check fail.
        purgeResavedFiles(missingFiles);
        final boolean projectFilesExist = missingFiles.isEmpty();
        // Example: three missing files, one of them stored in CM, give one fixable file, two
        // unfixable files and a result of false.
        if (!projectFilesExist) {
            final Collection<File> filesUnderCM = getFilesUnderCM(missingFiles);
            missingFiles.removeAll(filesUnderCM);
            setFixableFiles(filesUnderCM);
            setUnfixableFiles(missingFiles);
        }
        // The result is false whenever any missing file remains, even if every one of them is
        // fixable.
        return projectFilesExist;
    }

    private static void purgeResavedFiles(final Collection<File> missingFiles) {
        missingFiles.removeIf(SlxUtil::hasBeenResaved);
    }

    @Override
    public void fix() throws ProjectException {
        try {
            final Collection<File> fixableFiles = getFixableFiles();
            // If CM is no longer in use, nothing is done; runCheck found no fixable files without
            // CM in any case.
            if (isCMAvailable()) {
                fCmStatusCache.getAdapter().uncheckout(fixableFiles, new InternalCMAdapter.Attribute[]{});
            }
        } catch (ConfigurationManagementException e) {
            throw new CoreProjectException(e);
        }
    }

    @Override
    public boolean shouldFix(final Component parent) throws ProjectException {
        // The dialog is built and shown on the event dispatch thread, and the user's answer is
        // passed back to the calling thread.
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                final PerformActionOnFilesRequestDialog dialog = new PerformActionOnFilesRequestDialog(
                        SlProjectResources.getString("interface.dialog.fileActionRequestTitle"), parent);
                dialog.setFixableFiles(SlProjectResources.getString("checks.cm.allProjectFilesExist.filesNeedRetrievingFromCM"),
                        getFixableFiles(), getProjectRoot());
                // The label depends on CM use: with CM, these files are in neither the file system
                // nor CM; without CM, they are only absent from disk.
                dialog.setUnfixableFiles(
                        SlProjectResources.getString(
                                isCMAvailable() ?
                                        "checks.cm.allProjectFilesExist.filesNotOnFileSystemOrCM" :
                                        "checks.cm.allProjectFilesExist.filesNotOnFileSystem"),
                        getUnfixableFiles(), getProjectRoot());
                // With only unfixable files, the dialog lists them without asking a question.
                if (!getFixableFiles().isEmpty()) {
                    dialog.setQuery(SlProjectResources.getString("checks.cm.allProjectFilesExist.question"));
                }
                final boolean answer = dialog.askUserForPermissionToActOnFiles();
                dialog.dispose();
                return answer;
            }
        });
    }

    /**
     * A path that does not exist on disk always reports false from File.isDirectory, so the
     * project manager's own record decides whether the entry is a folder.
     */
    private Collection<File> getMissingFiles(final Collection<File> files) throws ProjectException {
        final Collection<File> results = new LinkedList<File>();
        for (File file : files) {
            if (!file.exists() && !fProjectManager.isDirectory(file)) {
                // Add files that don't exist, but ignore folders because
                // folders are dealt with elsewhere.
                results.add(file);
            }
        }
        return results;
    }

    /**
     * Keeps only the entries that the adapter's isStored map marks true. Without CM, the result is
     * empty, and all missing files stay unfixable.
     */
    private Collection<File> getFilesUnderCM(final Collection<File> unmatchedFiles) throws ProjectException {
        final Collection<File> filesOnlyInCM = new ArrayList<>();
        if (isCMAvailable()) {
            try {
                for (Map.Entry<File, Boolean> entry : fCmStatusCache.getAdapter().isStored(unmatchedFiles).entrySet()) {
                    if (entry.getValue()) {
                        filesOnlyInCM.add(entry.getKey());
                    }
                }
            } catch (ConfigurationManagementException e) {
                throw new CoreProjectException(e);
            }
        }
        return filesOnlyInCM;
    }
}
