/*
 * Base status that applies only to existing files; appliesTo runs only after the existence check
 * passes and decides the rest.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import java.io.File;

public abstract class AbstractBlockingFileStatus implements BlockingStatus
{
    @Override
    public boolean isApplicable(File file)
    {
        return file.exists() && appliesTo(file);
    }

    protected abstract boolean appliesTo(File file);
}
