/*
 * Singleton status for a model under simulation; the factory decides whether it is present, and it
 * applies to any existing file.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class Simulating extends StaticallyDeterminedBlockingFileStatus
{
    private static final Simulating INSTANCE = new Simulating();
    private static final String SIMULATING_FILE_SUFFIX = "project.dirtyFileDialog.simulatingLabelSuffix";

    private Simulating()
    {
    }

    public static Simulating getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String asString()
    {
        return SlProjectResources.getString(SIMULATING_FILE_SUFFIX);
    }

    @Override
    public void appendTo(BlockingStatusStringBuilder builder)
    {
        // This resolves to the builder overload that wraps the text as " - (text)".
        builder.append(this);
    }
}
