/*
 * A reason a file may be blocked, which can be tested per file and rendered as text.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import java.io.File;

public interface BlockingStatus
{
    boolean isApplicable(File file);

    String asString();

    void appendTo(BlockingStatusStringBuilder builder);
}
