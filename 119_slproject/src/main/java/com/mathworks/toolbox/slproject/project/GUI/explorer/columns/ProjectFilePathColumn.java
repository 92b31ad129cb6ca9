/*
 * Provides the project path column, which shows, groups and sorts entries by where they live. The
 * group key is the entry's parent folder with the project root removed through PathUtils, falling
 * back to the parent's full path if that throws IOException. Sorting uses the entry's absolute
 * path. Cell text comes from createFileConverter, so a subclass can show different text while
 * grouping stays on the parent folder.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

public class ProjectFilePathColumn implements ProjectColumn {

	private final GroupingTableColumn<FileSystemEntry> fColumn;

	private final File fProjectRoot;
	public static final String KEY = "projectFilePath";
	
    /**
     * Resolved once at class load and shared by all instances.
     */
    private static final String COLUMN_NAME =
            SlProjectResources.getString("explorer.column.path");

    
	public ProjectFilePathColumn(final File projectRoot)
	{
		fProjectRoot = projectRoot;
		final FileComparator comparator = new FileComparator();
		final FileConverter fileConverter = new FileConverter();
		
		// Grouping always uses this class's FileConverter, so overriding createFileConverter
		// changes only the cell text, not the group keys.
		final BasicProjectGroupingMode basicProjectGroupingMode = 
				new BasicProjectGroupingMode(fileConverter, comparator, KEY, COLUMN_NAME);
		
		// createFileConverter is called during construction, before any subclass fields are set.
		// Sorting compares whole absolute paths, so /p/x/a.m sorts before /p/x/b.m.
		fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, COLUMN_NAME,
				true, String.class, null, createFileConverter(), null, new FileComparator(), basicProjectGroupingMode);

	}

	protected Converter<FileSystemEntry, String> createFileConverter() {
		return new FileConverter();
	}

	@Override
	public void addToolTip(ExtensionRegistry extensionRegistry,
			GroupingTableConfiguration<FileSystemEntry> config) {

		config.addAffordance(new DecorationToolTip<>(KEY,
				ProjectFileInfoProvider.FILE_NAME_DECORATOR, null,
				extensionRegistry, null));

		
	}

	@Override
	public boolean isDefaultSortedColumn() {
		return false;
	}

	@Override
	public int getFixedWidth() {
		return -1;
	}

	@Override
	public GroupingTableColumn<FileSystemEntry> getColumn(
			final FileSystemExpansionProvider expProvider) {
		return fColumn;
	}

	private static class FileComparator implements
			Comparator<FileSystemEntry> {

		@Override
		public int compare(final FileSystemEntry left, final FileSystemEntry rght)
		{
			return getAbsolutePath(left).
					compareTo(getAbsolutePath(rght));
		}
	}

	protected class FileConverter implements Converter<FileSystemEntry, String> {
		@Override
		public String convert(final FileSystemEntry fse) {
			// The absolute path is resolved first, so a relative location is made absolute against
			// the working directory before its parent is taken.
			final File f = new File(getAbsolutePath(fse));
			final File parent = f.getParentFile();
			String res;
			try {
				res = removeRoot(parent);
			} catch (IOException e) {
				// On failure the group and cell text fall back to the parent's path as File
				// reports it, root included.
				res = parent.getPath();
			}
			return res;
		}
	}

    protected String removeRoot(final File f) throws IOException
    {
        return PathUtils.removeProjectRoot(fProjectRoot,
                                               f);
    }

	/**
	 * Public and static so other columns can compare entries by the same path text.
	 */
	public static String getAbsolutePath(FileSystemEntry fso) {
		return fso.getLocation().toFile().getAbsolutePath();
	}

}
