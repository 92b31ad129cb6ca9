/*
 * Base for ProjectExtension implementations. start and stop do nothing, so subclasses override
 * only the hook they need.
 */
package com.mathworks.toolbox.slproject.project.extensions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public abstract class AbstractProjectExtension implements ProjectExtension {
    @Override
    public void start() throws ProjectException {
        // Do nothing.
    }

    @Override
    public void stop() throws ProjectException {
        // Do nothing.
    }
}
