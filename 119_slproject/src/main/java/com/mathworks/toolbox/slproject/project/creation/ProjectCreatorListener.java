package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;

/**
 * ProjectCreator calls these synchronously from its setters while holding its own lock.
 */
public interface ProjectCreatorListener {
	
	/** Called when a project root has been set  */
	void projectRootSet(File projectOrTemplateLocation);
	
	/** Called when the CM adapter has changed  */
	void cmAdapterChanged(InternalCMAdapter cmAdapter);

}
