/*
 * Forwards every CategoryFacade call unchanged to a wrapped delegate, returning its results and
 * passing on its exceptions. Because each method only forwards, a subclass can override one
 * operation, such as label creation or deletion, and keep plain forwarding for the rest.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

import java.util.Collection;

public class CategoryFacadeDecorator implements CategoryFacade {

    /**
     * Set once in the constructor and never null-checked, so a null delegate fails with
     * NullPointerException only when a method is first called.
     */
    private final CategoryFacade fDelegate;

    public CategoryFacadeDecorator(CategoryFacade delegate) {
        fDelegate = delegate;
    }

    @Override
    public Category getCategory() {
        return fDelegate.getCategory();
    }

    @Override
    public String getName() {
        return fDelegate.getName();
    }

    @Override
    public Collection<Label> getLabels() throws MatlabAPIException {
        return fDelegate.getLabels();
    }

    @Override
    public boolean isSingleValued() {
        return fDelegate.isSingleValued();
    }

    @Override
    public Label createLabel(LabelDefinitionSet definitionSet) throws MatlabAPIException {
        return fDelegate.createLabel(definitionSet);
    }

    @Override
    public void deleteLabel(Label label) throws MatlabAPIException {
        fDelegate.deleteLabel(label);
    }

    @Override
    public LabelDataHandler<?> getDataTypeHandler() {
        return fDelegate.getDataTypeHandler();
    }
}
