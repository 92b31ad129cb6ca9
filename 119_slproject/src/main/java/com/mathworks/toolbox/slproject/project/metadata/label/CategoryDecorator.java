/*
 * Wraps a Category and forwards each Category method and toString to it, so a subclass can
 * override selected operations while the rest pass through unchanged. equals and hashCode are not
 * forwarded, so a decorator is equal only to itself, not to the category it wraps.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

import java.util.Collection;

public class CategoryDecorator implements Category {

    private Category fCategory;

    public CategoryDecorator(Category category) {
        fCategory = category;
    }

    public String toString() {
        // Forwarding toString makes a decorated category print like the one it wraps.
        return fCategory.toString();
    }

    public Collection<Label> getLabels() throws ProjectException {
        return fCategory.getLabels();
    }

    @Override
    public Label getLabelByUUID(String toleranceID) throws ProjectException {
        // The UUID argument reaches the wrapped category untouched.
        return fCategory.getLabelByUUID(toleranceID);
    }

    public Label createLabel(LabelDefinitionSet labelDefinitionSet) throws ProjectException {
        // The new Label comes straight from the wrapped category, without further wrapping.
        return fCategory.createLabel(labelDefinitionSet);
    }

    @Override
    public void deleteLabel(Label label) throws ProjectException {
        fCategory.deleteLabel(label);
    }

    @Override
    public void renameLabel(Label label, String s) throws ProjectException {
        fCategory.renameLabel(label, s);
    }

    @Override
    public String getName() {
        return fCategory.getName();
    }

    @Override
    public String getUUID() {
        return fCategory.getUUID();
    }

    @Override
    public boolean isReadOnly() {
        return fCategory.isReadOnly();
    }

    @Override
    public boolean isSingleValued() {
        return fCategory.isSingleValued();
    }

    @Override
    public LabelDataHandler getDataTypeHandler() {
        return fCategory.getDataTypeHandler();
    }
}
