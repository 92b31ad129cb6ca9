/*
 * Describes one upgrade check: its identifying and display text, its severity, whether it can be
 * fixed or needs a compile, and which files it applies to.
 */
package com.mathworks.toolbox.slproject.project.upgrade.check;

import java.io.File;

public interface Check {
    String getID();
    String getTaskID();
    String getTitle();
    String getDescription();
    String getHelpHook();
    String getFixName();
    Severity getSeverity();
    boolean isFixable();
    boolean requiresCompile();

    boolean isApplicable(File file) throws Exception;
}
