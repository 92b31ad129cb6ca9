/*
 * Path column variant whose cells show the entry's own path with the project root removed, falling
 * back to its full path on IOException; grouping by parent folder and sorting by absolute path are
 * inherited unchanged.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;

import java.io.File;
import java.io.IOException;

public class ProjectFullFilePathColumn extends ProjectFilePathColumn {

	public ProjectFullFilePathColumn(File projectRoot) {
		super(projectRoot);
	}
	
	@Override
	protected Converter<FileSystemEntry, String> createFileConverter()
	{
		return new Converter<FileSystemEntry, String>() {
			@Override
			public String convert(final FileSystemEntry fse) {
					String res;
					try {
						res = removeRoot(fse.getLocation().toFile());
					} catch (IOException e) {
						res = fse.getLocation().toFile().getPath();
					}
				return res;
			}
		};
	}
}
