/*
 * Start and stop hooks for a project extension, each able to fail with ProjectException.
 */
package com.mathworks.toolbox.slproject.project.extensions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface ProjectExtension {

    public void start() throws ProjectException;

    public void stop() throws ProjectException;
}
