/*
 * Defines the explorer's entry point name column, the default sort column, which shows each file's
 * entry point name and lets the user rename it in place. Cell text comes from the cached name
 * converter, and rows sort with EntryPointFileComparator. validateEdit checks a rename first. edit
 * then hands the change to the project executor, which copies the entry point, sets the new name
 * and stores the copy through the entry point manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.widgets.table.FileNameEditor;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.awt.Component;

public class EntryPointNameColumn implements ProjectColumn {

    /**
     * The column is built once in the constructor, so every getColumn call returns the same column
     * whatever expansion provider is passed in.
     */
    private final GroupingTableColumn<FileSystemEntry> fColumn;

    private static final String KEY = "name";
    private final ProjectManager fProjectManager;

    public EntryPointNameColumn(ProjectManager projectManager, ProjectCachedConverterSet projectCachedConverterSet) {
        fProjectManager = projectManager;
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY,
            getColumnTitle(), false, String.class, null, projectCachedConverterSet.getEntryPointNameConverter(),
            new RenameHandler(), new EntryPointFileComparator(fProjectManager));
    }

    private static String getColumnTitle() {
        return SlProjectResources.getString("explorer.column.entryPointName");
    }

    public void addToolTip(ExtensionRegistry registry, GroupingTableConfiguration<FileSystemEntry> configuration) {
        DecorationToolTip tooltip = new DecorationToolTip(KEY, ProjectFileInfoProvider.FILE_NAME_DECORATOR, null, registry, null);
        configuration.addAffordance(tooltip);
    }

    public boolean isDefaultSortedColumn() {
        return true;
    }

    public int getFixedWidth() {
        // Returns -1 rather than a pixel width, the same value FileDateColumn returns, while the
        // icon column gives a positive width.
        return -1;
    }

    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        return fColumn;
    }

    private class RenameHandler implements GroupingTableEditor<FileSystemEntry> {
        public boolean isEditable(FileSystemEntry entry) {
            return true;
        }

        /**
         * Only the empty string is rejected. Whitespace-only names and names already used by other
         * entry points pass.
         */
        public ValidityWithHelp validateEdit(FileSystemEntry entry, String newName) {
            if(newName.isEmpty()) {
                final String errorMessage = SlProjectResources.getString("entryPoint.rename.empty");
                return new ValidityWithHelp(Validity.INVALID, errorMessage);
            }

            return new ValidityWithHelp(Validity.VALID);
        }

        /**
         * The store runs later on the project executor, so this returns the unchanged entry at
         * once. A failure shows up only through the exception handler, which is given the editing
         * component.
         */
        public FileSystemEntry edit(final Component component, final FileSystemEntry entry, final String newText) {
            ProjectExecutor.getInstance().submit(new Runnable() {
                public void run() {
                    try {
                        EntryPointManager entryPointManager = fProjectManager.getEntryPointManager();

                        EntryPoint entryPoint = entryPointManager.getEntryPoint(entry.getLocation().toFile());

                        // The entry point from the manager is copied into an editable definition,
                        // and the manager is then given that copy to store.
                        EntryPointDefinition entryPointDefinition = new EntryPointDefinition(entryPoint);

                        // Renaming to the current name ends here without calling setEntryPoint, so
                        // an unchanged edit stores nothing.
                        if(entryPointDefinition.getName().equals(newText))
                            return;

                        entryPointDefinition.setName(newText);
                        entryPointManager.setEntryPoint(entryPointDefinition);

                    } catch (ProjectException e) {
                        ProjectExceptionHandler.handle(e, component);
                    }
                }
            });
            return entry;
        }

        /**
         * The cast requires the table to be a FileTable; any other GroupingTable makes it throw
         * ClassCastException.
         */
        public CloseableEditor createCellEditor(GroupingTable<FileSystemEntry> table) {
            return new FileNameEditor((FileTable)table).getEditor();
        }

    }
}
