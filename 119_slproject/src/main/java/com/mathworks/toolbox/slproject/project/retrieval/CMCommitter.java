/*
 * Commits the project root to source control, and reports whether committing is currently
 * possible.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;

public interface CMCommitter {
    void commitRoot() throws ConfigurationManagementException;
    boolean canCommit();
}
