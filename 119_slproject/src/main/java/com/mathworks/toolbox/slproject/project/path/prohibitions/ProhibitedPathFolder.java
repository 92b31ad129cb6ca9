/*
 * One folder rule: a test on a location plus the reason it is rejected.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import java.io.File;

public interface ProhibitedPathFolder
{
    boolean isProhibited(final File location);
    String getReason(final File location);
}
