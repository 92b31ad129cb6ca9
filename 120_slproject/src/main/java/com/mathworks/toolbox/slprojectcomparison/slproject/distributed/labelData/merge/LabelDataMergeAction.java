/*
 * Merges one label's value from a label data comparison into the project and into the comparison
 * tree. The constructor reads the label node's UUID and sets up ProjectMergeUtilities on the
 * folder that contains the target file. execute checks that a merge is possible and finds the
 * project's FileLabel with that UUID on the matching project file. It converts the node's Value
 * string with the label category's data type handler and stores it. It then copies the value onto
 * the partner node and marks both nodes as merged. A ProjectException is rethrown as
 * XMLComparisonException before the tree is changed.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge.MergeableTreeMutator;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge.ProjectMergeAction;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge.ProjectMergeUtilities;
import com.mathworks.toolbox.slprojectcomparison.slproject.exceptions.ProjectComparisonException;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.LabelLocator;

import java.io.File;
import java.util.Collection;

public class LabelDataMergeAction extends ProjectMergeAction {
    /**
     * This is the node whose Value is taken. Its partner node receives that value.
     */
    private final LightweightNode fLabelNode;
    /**
     * Read once at construction, so later changes to the node's UUID parameter are not seen.
     */
    private final String fLeftLabelUUID;
    private final ProjectManager fProjectManager;
    private final ProjectMergeUtilities fFileMetadataMergeUtilities;

    public LabelDataMergeAction(File file, LightweightNode labelNode, ProjectManager projectManager) {
        fLabelNode = labelNode;
        fLeftLabelUUID = LightweightNodeUtils.getParameterValue(fLabelNode, "UUID");
        fProjectManager = projectManager;
        // The utilities are rooted at the parent folder of the given file, not at the file itself.
        fFileMetadataMergeUtilities = new ProjectMergeUtilities(file.getParentFile(), fProjectManager);
    }

    public void execute() throws XMLComparisonException {
        final String valueInTheMergedNode;
        try {
            // This check runs first, so no label data is changed when the project cannot accept a
            // merge.
            fFileMetadataMergeUtilities.ensureThatMergeCanBeDoneInProject();
            valueInTheMergedNode = LightweightNodeUtils.getParameterValue(fLabelNode, "Value");
            final FileLabel label = findLabelInProject();
            // The category's own handler converts the XML string, so the label is given a typed
            // value rather than raw text.
            final Object valueInTheMergedNodeObject = label.getCategory().getDataTypeHandler().convertFromString(valueInTheMergedNode);
            label.setData(valueInTheMergedNodeObject);
        }
        catch (ProjectException e) {
            throw new XMLComparisonException(e);
        }

        // Reached only when the project update succeeded, which keeps the tree in step with the
        // project.
        mergeNode(fLabelNode, valueInTheMergedNode);
    }

    private FileLabel findLabelInProject() throws ProjectException {
        final File fileInProject = fFileMetadataMergeUtilities.getFileInProject();
        // The double cast changes the element type to FileLabel without any check. The loop relies
        // on every element being a FileLabel.
        final Collection<FileLabel> labelsForFile = (Collection<FileLabel>) (Collection) fProjectManager.getLabels(fileInProject);
        for (FileLabel label : labelsForFile) {
            if (label.getUUID().equals(fLeftLabelUUID)) {
                return label;
            }
        }
        // When no label on the file matches, the UUID is looked up across the whole project. The
        // lookup only supplies the label's name for the error message, which also carries the
        // file's absolute path.
        Label labelByUUID = new LabelLocator(fProjectManager).getLabelByUUID(fLeftLabelUUID);
        throw new ProjectComparisonException("error.merge.labelData.labelNotInProject", labelByUUID.getName(), fileInProject.getAbsolutePath());
    }

    private static void mergeNode(LightweightNode mergedNode, String valueInTheMergedNode) {
        // This is the node on the other side of the comparison. It receives the merged value.
        final LightweightNode partnerOfMergedNode = mergedNode.getPartner();

        partnerOfMergedNode.setParameterValue("Value", valueInTheMergedNode);
        // Both sides are marked, so the difference shows as merged on each side.
        MergeableTreeMutator.setAsMerged(mergedNode);
        MergeableTreeMutator.setAsMerged(partnerOfMergedNode);
    }
}
