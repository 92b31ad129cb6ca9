/*
 * Decides whether a given file falls within the scope of this type.
 */
package com.mathworks.toolbox.slproject.project.upgrade.check;

import java.io.File;

public interface Type {
    boolean isApplicable(final File file);
}
