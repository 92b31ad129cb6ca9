/*
 * Reports a label category change together with the label-definition changes stored beneath it.
 * generateReport first builds a header for the category. It then asks the property tree for the
 * child paths of the category path and maps each one to the first LabelDefinitionChange registered
 * there. Each child becomes one line, rendered by a LabelDefinitionChangeSummaryGenerator that
 * uses getName. The child lines are padded by four spaces and placed under the header. With no
 * children, the header alone is returned.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label;

import com.mathworks.toolbox.cmlinkutils.string.Padder;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.CategoryDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.CategoryChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.LabelDefinitionChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

public class CategoryChangeSummaryGenerator implements ProjectChangeSummaryGenerator<Unique>
{
    /**
     * Maps each path to the changes registered there; it is used only to find label-definition
     * changes at child paths.
     */
    private final PropertyRegistry<ProjectChange, Unique> fPropertyRegistry;
    private final LabelDefinitionChangeSummaryGenerator fLabelDefinitionchangeSummaryGenerator;
    /**
     * A tree over the registry's paths, queried for the children of the current category path.
     */
    private final PathEntryTree<Unique> fPropertyTree;

    public CategoryChangeSummaryGenerator(PropertyRegistry<ProjectChange, Unique> aPropertyRegistry, PathEntryTree<Unique> aPropertyTree)
    {
        fPropertyRegistry = aPropertyRegistry;
        fPropertyTree = aPropertyTree;
        // Passing true makes each child line use getName instead of getLabelName.
        fLabelDefinitionchangeSummaryGenerator = new LabelDefinitionChangeSummaryGenerator(true);
    }

    @Override
    public boolean canHandle(ProjectChange aCategoryChanges)
    {
        return aCategoryChanges instanceof CategoryChange;
    }

    @Override
    public String generateReport(ProjectChange aCategoryChangeNodeOrNull, PathEntry<Unique> aCategoryPath)
    {
        // The change may be null; getReportHeader then takes the name from the path and uses the
        // noChange message.
        String lReportHeader = getReportHeader(aCategoryChangeNodeOrNull, aCategoryPath);
        Collection<LabelDefinitionChange> lChildren = fetchChildren(aCategoryPath);
        // With no children, the whole report is the header, with no trailing newline.
        if(lChildren.isEmpty())
        {
            return lReportHeader;
        }
        StringBuilder lStringBuilder = new StringBuilder();
        for(LabelDefinitionChange lChild : lChildren)
        {
            // Every child line ends with a newline, so the padded block also ends with one.
            lStringBuilder.append(fLabelDefinitionchangeSummaryGenerator.generateReport(lChild, null)).append("\n");
        }
        String lIndentedReport = Padder.padLeft(lStringBuilder.toString(),"    ");

        return lReportHeader + "\n" + lIndentedReport;
    }

    /**
     * Fetch children of currently matched Category Diff Node from property tree.
     */
    private Collection<LabelDefinitionChange> fetchChildren(PathEntry<Unique> aCategoryPath)
    {
        return ListTransformer.transform(fPropertyTree.getChildren(aCategoryPath), new SafeTransformer<PathEntry<Unique>, LabelDefinitionChange>()
        {
            @Override
            public LabelDefinitionChange transform(PathEntry<Unique> aDiffNodeChildPath)
            {
                // A path can hold changes of several kinds; the first LabelDefinitionChange in
                // iteration order is taken and the rest are ignored.
                Collection<ProjectChange> lPropertiesAt = fPropertyRegistry.getPropertiesAt(aDiffNodeChildPath);

                for(ProjectChange lProperty : lPropertiesAt)
                {
                    if(lProperty instanceof LabelDefinitionChange)
                    {
                        return (LabelDefinitionChange) lProperty;
                    }
                }
                // Null is the result when no label-definition change is registered at that child
                // path.
                return null;
            }
        });
    }

    private String getReportHeader(ProjectChange aCategoryChange, PathEntry<?> aCategoryPath)
    {
        // For a null change the name comes from the path, which must then be a CategoryDiffPath or
        // the cast throws.
        if (aCategoryChange == null)
        {
            return SlProjectResources.getString("view.references.snapshot.compare.diffTree.category.noChange", ((CategoryDiffPath) aCategoryPath).getName());
        }
        CategoryChange lCategoryChange = (CategoryChange) aCategoryChange;

        // The key is the prefix plus the change type, so a CHANGED category gives a key ending in
        // "category.CHANGED".
        String lReportKey = "view.references.snapshot.compare.diffTree.category." + lCategoryChange.getChangeType();

        // CHANGED messages take two arguments, the names before and after; every other change type
        // takes the single category name.
        if (lCategoryChange.getChangeType().equals(ChangeType.CHANGED))
        {
            return SlProjectResources.getString(lReportKey, lCategoryChange.getNameBefore(), lCategoryChange.getNameAfter());
        }
        return SlProjectResources.getString(lReportKey, lCategoryChange.getCategoryName());
    }

}
