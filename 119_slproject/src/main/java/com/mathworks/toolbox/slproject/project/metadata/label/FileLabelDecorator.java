/*
 * Wraps a FileLabel and forwards every FileLabel call to it, while also tracking the outermost
 * decorator of a stack of nested FileLabelDecorators. Each layer keeps that reference in an
 * AtomicReference, and setting it on one layer passes it down to every inner decorator, so any
 * layer can reach the outermost one.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class FileLabelDecorator implements FileLabel {

    private final FileLabel fFileLabel;
    private final AtomicReference<FileLabelDecorator> fOuterDecorator = new AtomicReference<>();

    protected FileLabelDecorator(FileLabel fileLabel) {
        this.fFileLabel = fileLabel;
        // Each new decorator first claims to be outermost and passes that down; a decorator later
        // wrapping this one repeats the call from its own constructor. Example: C wraps B wraps A,
        // so constructing C sets the outer reference to C in A, B and C.
        this.setOuterDecorator(this);

    }


    /**
     * Sets the reference onto the most outer decorator
     *
     * @param fileLabelDecorator the upper level most outer decorator
     */
    public void setOuterDecorator(FileLabelDecorator fileLabelDecorator) {
        // Recursion stops at the first inner object that is not a FileLabelDecorator, so a plain
        // FileLabel at the bottom keeps no reference.
        if (fFileLabel instanceof FileLabelDecorator) {
            ((FileLabelDecorator) fFileLabel).setOuterDecorator(fileLabelDecorator);
        }
        // Inner layers are updated before this one.
        fOuterDecorator.set(fileLabelDecorator);
    }

    /**
     * Obtains the outer decorator
     *
     * @return fileLabelDecorator the upper level most outer decorator
     */
    public FileLabelDecorator getOuterDecorator() {
        return fOuterDecorator.get();
    }

    @Override
    public void setData(Object value) throws ProjectException {
        fFileLabel.setData(value);
    }

    @Override
    public Object getData() throws ProjectException {
        return fFileLabel.getData();
    }

    @Override
    public File getFile() {
        return fFileLabel.getFile();
    }

    @Override
    public String getName() {
        return fFileLabel.getName();
    }

    @Override
    public CategoryIdentifier getCategory() {
        return fFileLabel.getCategory();
    }

    @Override
    public String getUUID() {
        return fFileLabel.getUUID();
    }

    @Override
    public LabelReadOnlyState getReadOnlyState() {
        return fFileLabel.getReadOnlyState();
    }

    @Override
    public boolean isReadOnly() {
        return fFileLabel.isReadOnly();
    }


}
