/*
 * Singleton status for unsaved changes; the factory flag decides whether it is present, and it
 * applies to any existing file.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class Dirty extends StaticallyDeterminedBlockingFileStatus
{
    private static final Dirty INSTANCE = new Dirty();

    private Dirty()
    {
    }

    public static Dirty getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String asString()
    {
        return SlProjectResources.getString("project.dirtyFileDialog.dirtyFileSuffix");
    }

    @Override
    public void appendTo(BlockingStatusStringBuilder builder)
    {
        // Passing this with static type Dirty selects the builder overload that adds no brackets.
        builder.append(this);
    }
}
