/*
 * Hands each explorer location a ProjectFileList whose pre-filter is an AllFilesFilter, unlike the
 * in-project filter used by ProjectFileListProvider.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.BasicFileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filters.AllFilesFilter;

import java.io.IOException;

public class AllFileListProvider extends BasicFileListProvider {

	private final ProjectManager fProject;

	public AllFileListProvider(final ProjectManager projectManager) {
		fProject = projectManager;
	}

	@Override
	public FileList provideFileList(final FileLocation location, final AbstractProjectFileSystem fileSystem) throws IOException {
		// A fresh filter is built per request, while the project manager is fixed at construction
		// and shared by every list.
		return new ProjectFileList(fileSystem, fProject, location, new AllFilesFilter());
	}
}
