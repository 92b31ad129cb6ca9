/*
 * Turns one initialization-file change into report text looked up from the project resource
 * bundle. generateReport builds a message key from the change type and the active file's type,
 * then fills that message with the active file's path. For CHANGED entries, getChange adds a
 * padded line built from the run-after paths of the before and after files, with deNull supplying
 * placeholder text for missing paths. Every report ends with a newline. The path argument is never
 * read, so callers may pass null.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.initialization;

import com.mathworks.toolbox.cmlinkutils.string.Padder;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.UniqueInitializationFile;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.changetypes.InitFileChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class InitializationChangeSummaryGenerator implements ProjectChangeSummaryGenerator<Unique>
{

    @Override
    public boolean canHandle(ProjectChange aInit)
    {
        return aInit instanceof InitFileChange;
    }

    @Override
    public String generateReport(ProjectChange aDiffInit, PathEntry<Unique> aInit)
    {
        StringBuilder lStringBuilder = new StringBuilder();

        InitFileChange lInitialization = (InitFileChange) aDiffInit;
        
        // The key is the fixed prefix, then the change type, a dot and the active file's type; a
        // CHANGED change gives a key containing "initialization.CHANGED." followed by that type.
        String lReportKey = "view.references.snapshot.compare.diffTree.initialization." + aDiffInit.getChangeType() + "."
                + lInitialization.getActiveInitializationFile().getType();

        String lFilePath = lInitialization.getActiveInitializationFile().getFilePath();

        lStringBuilder.append(SlProjectResources.getString(lReportKey, lFilePath));
        // Only CHANGED entries get the extra run-after-path line; every other change type stops at
        // the single header line.
        if(lInitialization.getChangeType() == ChangeType.CHANGED)
        {
            lStringBuilder.append(Padder.padLeft(getChange(lInitialization), "  "));
        }
        lStringBuilder.append("\n");
        return lStringBuilder.toString();
    }

    private static String getChange(InitFileChange aChangedInitFile)
    {
        StringBuilder lStringBuilder = new StringBuilder();
        UniqueInitializationFile lInitFileBefore = aChangedInitFile.getBefore();
        UniqueInitializationFile lInitFileAfter = aChangedInitFile.getAfter();
        // The leading newline puts the path comparison on its own line below the header before the
        // whole block is padded by two spaces.
        lStringBuilder.append("\n");
        lStringBuilder.append(SlProjectResources.getString(
                "view.references.snapshot.compare.diffTree.initialization.beforePath",
                deNull(lInitFileAfter.getRunAfterPath()), deNull(lInitFileBefore.getRunAfterPath())));
        return lStringBuilder.toString();
    }

    /**
     * Substitutes the bundle's placeholder text when a run-after path is null, so the message
     * receives that text rather than a null argument.
     */
    private static String deNull(String aRunAfterPath)
    {
        return aRunAfterPath == null ? SlProjectResources
                .getString("view.references.snapshot.compare.diffTree.initialization.beforePath.null") : aRunAfterPath;
    }


}
