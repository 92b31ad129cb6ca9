/*
 * Formats a label change on a single file as report text. Entries other than CHANGED give one
 * line, keyed by change type, that carries the label name. CHANGED entries go through
 * generateReportFor, which fills the "file.label.CHANGED" message with the label name and the data
 * before and after, each passed through Padder.padLeft with two spaces. generateReportFor is
 * public and static, so it can be called without an instance or a FileLabelChange.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label;

import com.mathworks.toolbox.cmlinkutils.string.Padder;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.changetypes.FileLabelChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LabelFileChangeSummaryGenerator implements ProjectChangeSummaryGenerator<String>
{
    @Override
    public boolean canHandle(ProjectChange aFileLabelChange)
    {
        return aFileLabelChange instanceof FileLabelChange;
    }

    @Override
    public String generateReport(ProjectChange aFileLabelChangeNodeOrNull, PathEntry<String> aFileLabelContents)
    {

        FileLabelChange lFileLabelChange = (FileLabelChange) aFileLabelChangeNodeOrNull;
        // CHANGED is handled separately because its message takes three arguments instead of one.
        if (lFileLabelChange.getChangeType().equals(ChangeType.CHANGED))
        {
            return generateReportForDataChange(lFileLabelChange);
        }
        String lReportKey = "view.references.snapshot.compare.diffTree.file.label." + aFileLabelChangeNodeOrNull.getChangeType();
        return SlProjectResources.getString(lReportKey, lFileLabelChange.getLabelName());
    }

    private String generateReportForDataChange(FileLabelChange aChange)
    {
        return generateReportFor(aChange.getLabelName(), aChange.dataBefore(), aChange.dataAfter());
    }

    public static String generateReportFor(String aName, String aBefore, String aAfter)
    {
        // Only the before and after data are padded; the label name is passed as given.
        return SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.label.CHANGED",aName, Padder.padLeft(aBefore, "  "), Padder.padLeft(aAfter, "  "));
    }
}
