/*
 * Wraps a category facade for a referenced project so that creating or deleting a label fails with
 * the read-only exception; other calls are left to the inherited decorator.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;

public class ReferencedProjectCategoryFacadeDecorator extends CategoryFacadeDecorator
{
    public ReferencedProjectCategoryFacadeDecorator(CategoryFacade categoryFacade)
    {
        super(categoryFacade);
    }

    /**
     * Throws before the wrapped facade is reached, so no label is created and the definition
     * argument is not read.
     */
    @Override
    public Label createLabel(LabelDefinitionSet definition) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void deleteLabel(Label label) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }
}
