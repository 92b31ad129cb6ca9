/*
 * Formats one label-definition change as a single line from the resource bundle, keyed by change
 * type. CHANGED entries show the names before and after. Every other type shows one name, chosen
 * by the flag set at construction: getName when it is true, getLabelName when it is false. The
 * path argument is never read.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.LabelDefinitionChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LabelDefinitionChangeSummaryGenerator implements ProjectChangeSummaryGenerator<Unique>
{
    /**
     * CategoryChangeSummaryGenerator sets this to true for the lines it lists under a category
     * header; the no-argument constructor sets it to false.
     */
    private final boolean fExcludeCategoryName;


    public LabelDefinitionChangeSummaryGenerator(boolean aExcludeCategoryName)
    {
        fExcludeCategoryName = aExcludeCategoryName;
    }
    
    public LabelDefinitionChangeSummaryGenerator()
    {
        this(false);
    }

    @Override
    public boolean canHandle(ProjectChange aChange)
    {
        return aChange instanceof LabelDefinitionChange;
    }

    @Override
    public String generateReport(ProjectChange aLabelDefChange, PathEntry<Unique> aPropertyContents)
    {
        LabelDefinitionChange lLabelChange = (LabelDefinitionChange) aLabelDefChange;
        String lReportKey = "view.references.snapshot.compare.diffTree.label." + aLabelDefChange.getChangeType();

        if (lLabelChange.getChangeType().equals(ChangeType.CHANGED))
        {
            return SlProjectResources.getString(lReportKey, lLabelChange.getNameBefore(),
                    lLabelChange.getNameAfter());
        }


        // The flag has no effect on CHANGED entries, which have already returned above.
        String lName = fExcludeCategoryName ? lLabelChange.getName(): lLabelChange.getLabelName();
        return SlProjectResources.getString(lReportKey,lName);
    }

}
