/*
 * Snapshot of a file label: file and data are captured at construction and getData returns that
 * captured value from then on, while name, category, UUID and read-only queries still go to the
 * held label.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

/**
 * Immutable file label; setting its data is not supported.
 */
public class ImmutableFileLabel implements FileLabel {


    private final File fFile;
    private final Object fData;
    private final Label fLabel;

    public ImmutableFileLabel(Label label, File file, Object data) {
        fLabel = label;
        fFile = file;
        fData = data;
    }

    public ImmutableFileLabel(FileLabel fileLabel) throws ProjectException {
        // getFile and getData are read once, now, so later setData calls on the source are not
        // reflected; a ProjectException from getData propagates.
        this(fileLabel, fileLabel.getFile(), fileLabel.getData());
    }


    @Override
    public void setData(Object value) throws ProjectException {
        // The UnsupportedOperationException is wrapped in a CoreProjectException, so the failure
        // comes through the declared ProjectException.
        throw new CoreProjectException(new UnsupportedOperationException());
    }

    @Override
    public Object getData() throws ProjectException {
        return fData;
    }

    @Override
    public File getFile() {
        return fFile;
    }

    @Override
    public CategoryIdentifier getCategory() {
        return fLabel.getCategory();
    }

    @Override
    public boolean isReadOnly() {
        return fLabel.isReadOnly();
    }

    @Override
    public String getName() {
        return fLabel.getName();
    }

    @Override
    public LabelReadOnlyState getReadOnlyState() {
        return fLabel.getReadOnlyState();
    }

    @Override
    public String getUUID() {
        return fLabel.getUUID();
    }
}
