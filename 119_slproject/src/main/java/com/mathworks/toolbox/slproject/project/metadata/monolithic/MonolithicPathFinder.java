/*
 * Maps the one monolithic metadata file to the empty metadata path, which is the root of the whole
 * tree; any other file is not recognised.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.info.MetadataFileNotRecognizedException;
import com.mathworks.toolbox.slproject.project.metadata.info.PathFinder;

import java.io.File;

public class MonolithicPathFinder implements PathFinder {
	private final File fRootFile;
	
	public MonolithicPathFinder(MonolithicMetadataManager manager) {
		fRootFile = manager.getMetadataFile();
	}

	@Override
	public MetadataPath getPathForDefinitionFile(File definitionFile) throws ProjectException {
		if (definitionFile != null && hasPath(definitionFile)) {
			return new MetadataPathBuilder().build();
		} else {
			throw new MetadataFileNotRecognizedException();
		}
	}

	@Override
	public boolean hasPath(File definitionFile) {
		return definitionFile.getAbsolutePath().equals(fRootFile.getAbsolutePath());
	}
}
