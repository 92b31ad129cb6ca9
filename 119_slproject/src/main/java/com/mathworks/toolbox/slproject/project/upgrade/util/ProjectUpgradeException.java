/*
 * Builds a project exception whose message is the localized upgrade string for a key, filled in
 * with the given arguments.
 */
package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * A convenience subclass of {@link ProjectException} for upgrade-related problems.
 */
public class ProjectUpgradeException extends ProjectException {
    /**
     * The key both selects the message text and is passed on to the parent together with the
     * cause.
     */
    public ProjectUpgradeException(Throwable cause, String formatKey, Object... args) {
        super(SlProjectResources.getUpgradeString(formatKey, args), cause, formatKey);
    }
}
