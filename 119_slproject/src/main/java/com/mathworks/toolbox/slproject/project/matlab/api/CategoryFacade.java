/*
 * Declares a label category as seen through the MATLAB API: its Category, its name, labels and
 * single-valued flag, and label creation and deletion. Also exposes the handler for its label
 * data; only getLabels, createLabel and deleteLabel declare MatlabAPIException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

import java.util.Collection;

public interface CategoryFacade {

    Category getCategory();
    
    String getName();
    
    Collection<Label> getLabels() throws MatlabAPIException;
    
    boolean isSingleValued();
    
    Label createLabel(LabelDefinitionSet definitionSet) throws MatlabAPIException;

    void deleteLabel(Label label) throws MatlabAPIException;

    LabelDataHandler<?> getDataTypeHandler();
}
