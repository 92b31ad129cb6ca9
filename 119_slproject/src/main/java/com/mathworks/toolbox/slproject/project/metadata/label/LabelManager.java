/*
 * Operations on a collection of labels, as Category provides: listing, lookup by UUID, creation
 * from a LabelDefinitionSet, renaming and deletion, each able to fail with ProjectException.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public interface LabelManager {
    Collection<Label> getLabels() throws ProjectException;

    Label getLabelByUUID(String toleranceID) throws ProjectException;

    Label createLabel(LabelDefinitionSet labelNameA) throws ProjectException;

    void renameLabel(Label label, String s) throws ProjectException;

    void deleteLabel(Label label) throws ProjectException;
}
