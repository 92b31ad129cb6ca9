/*
 * Singleton status that applies when a file exists but cannot be written, so unlike Dirty and
 * Simulating it is decided for each file at check time.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ReadOnly extends AbstractBlockingFileStatus
{
    private static final ReadOnly INSTANCE = new ReadOnly();
    /**
     * This is a resource key, looked up through SlProjectResources each time asString is called.
     */
    private static final String READ_ONLY_FILE_SUFFIX = "project.dirtyFileDialog.readOnlyLabelSuffix";

    private ReadOnly()
    {
    }

    public static ReadOnly getInstance()
    {
        return INSTANCE;
    }


    @Override
    protected boolean appliesTo(File file)
    {
        return !file.canWrite();
    }


    @Override
    public String asString()
    {
        return SlProjectResources.getString(READ_ONLY_FILE_SUFFIX);
    }

    @Override
    public void appendTo(BlockingStatusStringBuilder builder)
    {
        builder.append(this);
    }
}
