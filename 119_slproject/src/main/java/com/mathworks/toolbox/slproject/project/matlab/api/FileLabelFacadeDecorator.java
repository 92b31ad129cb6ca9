/*
 * Forwards every FileLabelFacade call unchanged to a wrapped delegate, so a subclass can override
 * just the data access or the lookups and inherit plain forwarding.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;

public class FileLabelFacadeDecorator implements FileLabelFacade {

    /**
     * Set once in the constructor and never null-checked, so a null delegate fails only on first
     * use.
     */
    private final FileLabelFacade fDelegate;

    public FileLabelFacadeDecorator(FileLabelFacade delegate) {
        fDelegate = delegate;
    }

    @Override
    public String getName() {
        return fDelegate.getName();
    }

    @Override
    public Object getData() throws MatlabAPIException {
        return fDelegate.getData();
    }

    @Override
    public void setData(Object data) throws MatlabAPIException{
        fDelegate.setData(data);
    }

    @Override
    public CategoryIdentifier getCategory() {
        return fDelegate.getCategory();
    }

    @Override
    public FileLabel getLabel() {
        return fDelegate.getLabel();
    }
}
