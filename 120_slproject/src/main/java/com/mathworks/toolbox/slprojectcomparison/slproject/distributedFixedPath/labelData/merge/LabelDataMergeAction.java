/*
 * Merges one label's data value from the source side into the project and into the compared tree.
 * The constructor records the label node, its UUID, and merge utilities rooted at the metadata
 * file's parent directory. execute first checks the project location, then converts the node's
 * "Value" string and sets it on the matching project label. Only after that does it copy the value
 * to the partner node and mark both as merged.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.merge.MergeableTreeMutator;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.merge.ProjectMergeAction;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.merge.ProjectMergeUtilities;
import com.mathworks.toolbox.slprojectcomparison.slproject.exceptions.ProjectComparisonException;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.LabelLocator;

import java.io.File;
import java.util.Collection;

public class LabelDataMergeAction extends ProjectMergeAction
{

    private final LightweightNode     fLabelNode;
    private final String              fLeftLabelUUID;
    private final ProjectManager   fProjectManager;
    private final ProjectMergeUtilities fFileMetadataMergeUtilities;

    public LabelDataMergeAction(File metadataFile, LightweightNode labelNode, ProjectManager manager)
    {
        fLabelNode = labelNode;
        // The UUID is read once, from the node as given; findLabelInProject matches labels against
        // it later.
        fLeftLabelUUID = LightweightNodeUtils.getParameterValue(fLabelNode, "UUID");
        fProjectManager = manager;
        // The utilities work from the metadata file's parent directory, not from the file itself.
        fFileMetadataMergeUtilities = new ProjectMergeUtilities(metadataFile.getParentFile(), fProjectManager);
        
    }

    @Override
    public void execute() throws XMLComparisonException{

        final String newLabelValue;
        try {
            // Check for location in the project
            fFileMetadataMergeUtilities.ensureThatMergeCanBeDoneInProject();

            // Grab the new data value from the source version of the node
            newLabelValue = LightweightNodeUtils.getParameterValue(fLabelNode, "Value");

            // Change the value in the project
            final FileLabel project_labelNode = findLabelInProject();
            // The label category's own handler converts the string, so the stored data has that
            // category's type rather than raw text.
            project_labelNode.setData(project_labelNode.getCategory().getDataTypeHandler().convertFromString(newLabelValue));
        } catch (ProjectException e) {
            // Project failures are rethrown as XMLComparisonException. Because mergeNode runs
            // after the try, the tree stays unchanged when this happens.
            throw new XMLComparisonException(e);
        }

        // Update the nodes paired with the target file
        mergeNode(fLabelNode, newLabelValue);
    }

    private FileLabel findLabelInProject() throws ProjectException
    {

        final File metaDataFile = fFileMetadataMergeUtilities.getFileInProject();
        final Collection<FileLabel> labels = (Collection<FileLabel>) (Collection) fProjectManager.getLabels(metaDataFile);
        for (final FileLabel oneLabel : labels) {
            // The first label whose UUID equals the source node's UUID is returned.
            if (oneLabel.getUUID().equals(fLeftLabelUUID)) {
                return oneLabel;
            }
        }
        final LabelLocator locator = new LabelLocator(fProjectManager); 
        // Reaching this point means the file has no such label. The locator finds the label across
        // the project only to put its name into the error.
        final Label mscLabel = locator.getLabelByUUID(fLeftLabelUUID);
        throw new ProjectComparisonException("error.merge.labelData.labelNotInProject", mscLabel.getName(),
                                             metaDataFile.getAbsolutePath());

    }

    private static void mergeNode(LightweightNode sourceNode, String dataString)
    {
        // Update the partner node on the target side
        final LightweightNode targetRequirement = sourceNode.getPartner();

        // The partner gets the same string that was written to the project, so the tree and the
        // project agree.
        targetRequirement.setParameterValue("Value", dataString);
        MergeableTreeMutator.setAsMerged(sourceNode);
        MergeableTreeMutator.setAsMerged(targetRequirement);
    }

}
