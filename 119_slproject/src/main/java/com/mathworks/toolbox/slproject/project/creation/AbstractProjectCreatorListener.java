/*
 * Listener whose callbacks do nothing, so subclasses override only the project-root or CM-adapter
 * callback they need.
 */
package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;

public class AbstractProjectCreatorListener implements ProjectCreatorListener{
    @Override
    public void projectRootSet(File projectOrTemplateLocation){};
    @Override
    public void cmAdapterChanged(InternalCMAdapter cmAdapter){};
}
