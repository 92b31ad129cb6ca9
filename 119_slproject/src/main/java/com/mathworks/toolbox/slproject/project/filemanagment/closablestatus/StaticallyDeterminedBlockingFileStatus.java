/*
 * Base for statuses that are fixed when created, so any existing file qualifies.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import java.io.File;

public abstract class StaticallyDeterminedBlockingFileStatus extends AbstractBlockingFileStatus
{
    @Override
    protected boolean appliesTo(File file)
    {
        return true;
    }
}
