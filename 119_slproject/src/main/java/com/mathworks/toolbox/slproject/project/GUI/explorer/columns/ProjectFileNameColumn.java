/*
 * Provides the file name column of the project table, built once in the constructor and returned
 * by getColumn on every call. Cells show the entry name. Sorting keeps folders apart from files,
 * orders names with the explorer's display comparison and breaks ties between equal names by
 * absolute path. Renaming goes through a FileNameEditor cell editor, and new names are checked
 * with the explorer's rename validation.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileNameEditor;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Converter;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Comparator;

public class ProjectFileNameColumn implements ProjectColumn {

	private static final String KEY = "name";
	
	/**
	 * Created once, so getColumn returns the same column object whatever expansion provider is
	 * passed in.
	 */
	private final GroupingTableColumn<FileSystemEntry> fColumn;
	private final WeakReference<ProjectManager> fProjectManager;

	public ProjectFileNameColumn(ProjectManager manager) {

		fProjectManager = new WeakReference<>(manager);
		// getColumnTitle is called during construction, so an override in a subclass runs before
		// that subclass's own fields are initialized.
		fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, getColumnTitle(), false,
			String.class, null, new FileConverter(), new RenameHandler(),
			UiFileSystemUtils.separateFoldersFromFiles(new FileComparator()));
	}

    protected String getColumnTitle() {
		return ExplorerResources.getString("table.name");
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
		return true;
	}

	@Override
	public int getFixedWidth() {
		return -1;
	}

	@Override
	public GroupingTableColumn<FileSystemEntry> getColumn(
			final FileSystemExpansionProvider expProvider)
	{
		return fColumn;
	}


    private static class FileComparator implements
            Comparator<FileSystemEntry> {

        @Override
        public int compare(FileSystemEntry lhs, FileSystemEntry rhs) {
            // A new converter per comparison holds no state; it only reads each entry's name.
            final FileConverter converter = new FileConverter();
            final String left = converter.convert(lhs);
            final String right = converter.convert(rhs);
            // Equal names occur for same-named entries in different folders, such as two files
            // named a.m in folders x and y. Their absolute paths then decide the order instead of
            // returning 0.
            if (left.equals(right)) {
                // We're comparing two files (or folders) that have the same name.
                // We compare absolute paths to disambiguate in this case.
                final String lpath = getParentPath(lhs);
                final String rpath = getParentPath(rhs);
                return lpath.compareTo(rpath);
            }
            // Different names use the explorer's display ordering. The split between folders and
            // files is applied outside this comparator, by separateFoldersFromFiles in the
            // constructor.
            return UiFileSystemUtils.compareFileNamesForDisplay(left, right);
        }
    }

    /**
     * Returns the entry's own absolute path through ProjectFilePathColumn.getAbsolutePath, so both
     * columns build path text the same way.
     */
    private static String getParentPath(FileSystemEntry fse)
    {
        return ProjectFilePathColumn.getAbsolutePath(fse);
    }

    /**
     * Renaming is delegated to the FileNameEditor created for the table.
     */
    private static class RenameHandler
    implements GroupingTableEditor<FileSystemEntry> {

        @Override
        public boolean isEditable(final FileSystemEntry item) {
            // Every entry is reported as editable; whether a new name is acceptable is left to
            // validateEdit.
            return true;
        }

        @Override
        public ValidityWithHelp validateEdit(FileSystemEntry item,
                                             String newValue) {
            // A missing entry or missing name is rejected as INVALID without consulting the rename
            // rules.
            if (item != null && newValue != null) {
                return MLFileSystemUtils.validateRename(item, newValue);
            }
            return new ValidityWithHelp(Validity.INVALID);
        }

        @Override
        public FileSystemEntry edit(final Component component,
                                    final FileSystemEntry item,
                                    final String name) {
            // Renaming is performed from within the CloseableEditor created below
            return null;
        }

        public CloseableEditor createCellEditor(
                final GroupingTable<FileSystemEntry> table) {
            // The table passed in must be a FileTable; any other GroupingTable makes the cast
            // throw ClassCastException.
            return new FileNameEditor((FileTable)table).getEditor();
        }
    }


    private static class FileConverter implements Converter<FileSystemEntry, String> {
        @Override
        public String convert(final FileSystemEntry fse) {
            // The bare name is both the cell text and the first sort key used by FileComparator.
            return fse.getName();
        }
    }
}
