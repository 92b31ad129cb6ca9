/*
 * Checks the files chosen for export before archiving. First it collects the files missing on
 * disk, then it runs dependency analysis over the project behind a progress dialog. A template
 * dependency analyzer then reports which dependencies of the remaining files are missing, and the
 * product dependencies it finds accumulate in fDependencies. If problems exist, each affected
 * file's project-relative path is mapped to a Problem and shown in a dialog. Declining in that
 * dialog aborts the export with AbortProjectExportException.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.DependencyProgressDialogBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.MissingFilesDialog;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.archiving.AbortProjectExportException;
import com.mathworks.toolbox.slproject.project.archiving.ExportValidator;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateDependencyAnalyzer;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RequiredFilesValidator implements ExportValidator
{
    private final DependencyManager fDependencyManager;
    private final File fProjectRoot;
    private final ComponentBuilder fForm;

    private static final String PROGRESS_BAR_DESCRIPTION = SlProjectResources.getString("interface.project.shareComponents.RequiredFilesValidator.progressDialogDescription");

    /**
     * This set grows across validate calls and is never cleared; getDependencies returns the same
     * live set.
     */
    private Collection<String> fDependencies = new HashSet<String>();

    public RequiredFilesValidator(ProjectManagementSet projectControlSet, ComponentBuilder form)
    {
        fDependencyManager = projectControlSet.getExtension(DependencyExtension.class).getHierarchyDependencyManager();
        fProjectRoot = projectControlSet.getProjectManager().getProjectRoot();
        fForm = form;
    }

    @Override
    public void validate(Collection<File> files) throws ProjectException
    {
        final Collection<File> notOnDisk = extractMissingFiles(files);
        // The analysis runs even when some selected files are missing, and it uses the project
        // root rather than the selected files.
        performAnalysisViaProgressDialog(fProjectRoot);
        // Files missing on disk are left out of the analyzer's input, since they are already
        // reported as NOT_ON_DISK.
        TemplateDependencyAnalyzer templateDependencyAnalyzer = createAnalyzerFor(files, notOnDisk);
        Collection<File> missingFromProject = templateDependencyAnalyzer.getMissingFiles();
        fDependencies.addAll(templateDependencyAnalyzer.getProductDependencies());
        if (noProblemFound(notOnDisk, missingFromProject))
        {
            return;
        }

        Collection<File> projectFiles = ProjectHierarchy.createHierarchy(fProjectRoot).getAllProjectFiles();

        // Keyed by path string, so a file that appears in both loops keeps the value set by the
        // second loop.
        final Map<String, Problem> problems = new HashMap<String, Problem>();
        for (File file : notOnDisk)
        {
            problems.put(safelyRemoveProjectRoot(file), Problem.NOT_ON_DISK);
        }
        for (File file : missingFromProject)
        {
            problems.put(safelyRemoveProjectRoot(file), findProblemFor(file, projectFiles));
        }

        if (!MissingFilesDialog.userDecidesToContinue(problems, fForm.getComponent()))
        {
            throw new AbortProjectExportException();
        }
    }

    /**
     * The checks run in a fixed order: existence first, then membership in the project. For
     * example, a file that exists on disk but is outside the project's files gives NOT_IN_PROJECT,
     * while an existing project file still reported missing gives EXCLUDED.
     */
    private Problem findProblemFor(File file, Collection<File> projectFiles)
    {
        if (!file.exists())
        {
            return Problem.NOT_ON_DISK;
        }
        if (projectFiles.contains(file))
        {
            return Problem.EXCLUDED;
        }
        return Problem.NOT_IN_PROJECT;
    }

    /**
     * Falls back to the full path when the path cannot be made relative to the project root.
     */
    private String safelyRemoveProjectRoot(File file)
    {
        try
        {
            return PathUtils.removeProjectRoot(fProjectRoot, file);
        }
        catch (IOException e)
        {
            return file.getPath();
        }
    }

    private static boolean noProblemFound(Collection<File> files, Collection<File> missingFromProject)
    {
        return files.isEmpty() && missingFromProject.isEmpty();
    }

    private void performAnalysisViaProgressDialog(final File projectRoot)
            throws ProjectException
    {
        DependencyProgressDialogBuilder.createProgressDialogFor(fDependencyManager).withProjectRoot(projectRoot).withDescription(PROGRESS_BAR_DESCRIPTION).withParent(fForm.getComponent()).andRun(RequestBuilder.newRequest(DependencyAnalysisOption.BACKGROUND_ANALYSIS));
    }

    private TemplateDependencyAnalyzer createAnalyzerFor(Collection<File> files, Collection<File> filesMissingOnDisk)
    {
        // When the analysis was terminated, the analyzer is built with no graph and no files
        // instead of the analysis results.
        if (analysisWasInterrupted())
        {
            return new TemplateDependencyAnalyzer(null, null);
        }
        // Works on a copy, so the caller's collection is not modified.
        Collection<File> files2 = new HashSet<File>(files);
        files2.removeAll(filesMissingOnDisk);
        return new TemplateDependencyAnalyzer(fDependencyManager.getDependencyGraph(), files2);
    }

    private Collection<File> extractMissingFiles(Collection<File> selectedFiles)
    {
        // Keeps only the files for which exists() returns false.
        return ListTransformer.transform(selectedFiles, new SafeListFilter<File>()
                         {
                             @Override
                             public boolean accept(File file)
                             {
                                 return !file.exists();
                             }
                         }
        );
    }

    private boolean analysisWasInterrupted()
    {
        return fDependencyManager.getAnalysisTerminator().isTerminated();
    }

    public enum Problem
    {
        NOT_ON_DISK("interface.project.shareComponents.MissingFilesWarning.filesNotOnDisk"),
        NOT_IN_PROJECT(
                "interface.project.shareComponents.MissingFilesWarning.notInProject"),
        EXCLUDED("interface.project.shareComponents.MissingFilesWarning.excludedByExportProfile");

        private final String fDescription;

        private Problem(String resourceKey)
        {
            // The localized text is resolved once, when the enum initialises, and toString returns
            // it.
            fDescription = SlProjectResources.getString(resourceKey);
        }

        public String toString()
        {
            return fDescription;
        }
    }

    public Collection<String> getDependencies()
    {
        return fDependencies;
    }
}
