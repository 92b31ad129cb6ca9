/*
 * Builds the multi-selection "set entry point type" submenu for project files that are already
 * entry points, and applies the chosen type in the background. configureActions registers a
 * component provider that builds one menu item per EntryPointType each time the menu is requested.
 * createMenuItem enables an item through shouldEnableType and, for some types, a per-type check
 * from PREDICATE_MAP. Clicking an item queues setType on ProjectExecutor, which rewrites each
 * selected file's entry point with the new type. Errors from that write go to the ExceptionHandler
 * given to the constructor.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Predicate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.io.FilenameUtils;

public class SetEntryPointType implements ActionProvider {

    public static final String RESOURCE_ID = "explorer.menu.setEntryPointType";
    /**
     * Static, type-keyed extra enabling checks; types with no entry here rely only on
     * shouldEnableType.
     */
    private static final Map<EntryPointType, Predicate<Collection<FileSystemEntry>>> PREDICATE_MAP = createPredicateMap();
    private final EntryPointManager fEntryPointManager;
        private final ProjectFileSystemEntryUtils fFileSystemEntryUtils;

    public SetEntryPointType(ProjectManager fProjectManager, ExceptionHandler fViewContext) {
        fEntryPointManager = fProjectManager.getEntryPointManager();
        fFileSystemEntryUtils = new ProjectFileSystemEntryUtils(fProjectManager);
        this.fExceptionHandler = fViewContext;
    }

    @Override
    public boolean isApplicable(FileSystemEntry aFileSystemEntry) {
        // The action is never offered in MATLAB Online, whatever the file's status.
        if(MatlabPlatformUtil.isMatlabOnline()) return false;
        // Files inside a referenced project are excluded, so the entry point can only be changed
        // from the project that owns it.
        return (!(fFileSystemEntryUtils.isFileInReferencedProject(aFileSystemEntry)))
                && fFileSystemEntryUtils.getFilesProjectStatus(aFileSystemEntry)
                        .equals(ProjectNodeStatus.ENTRY_POINT);
    }

    @Override
    public void configureActions(final ActionRegistry aActionRegistry) {
        final ActionDefinition aActionDefinition = new ActionDefinition(getKey(),
                FileMenuActionProvider.MENU_SECTION, getTitle(), null);
        aActionRegistry.defineAction(aActionDefinition).setMenuComponentProvider(
                SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION,
                new ActionComponentProvider() {
                    @Override
                    public JComponent getComponent(ActionInput actionInput) {
                        // The selection is captured by every item's listener, so a click acts on
                        // the files selected when the menu was built.
                        final List<FileSystemEntry> aFileSystemEntries = actionInput.getSelection();
                        final JMenu menu = new MJMenu(getTitle());
                        menu.setName(getKey());

                        // The copy into a LinkedList allows removing BASIC, which is placed first
                        // on its own above a separator; the other types follow in enum declaration
                        // order.
                        Collection<EntryPointType> usableTypes = new LinkedList<EntryPointType>(
                                Arrays.asList(EntryPointType.values()));
                        usableTypes.remove(EntryPointType.BASIC);

                        menu.add(createMenuItem(aFileSystemEntries, EntryPointType.BASIC));
                        menu.addSeparator();
                        for (EntryPointType type : usableTypes) {
                            menu.add(createMenuItem(aFileSystemEntries, type));
                        }

                        return menu;
                    }
                });
    }

    private static String getTitle() {
        return SlProjectResources.getString(getKey());
    }

    private static String getKey() {
        return RESOURCE_ID;
    }

    private JMenuItem createMenuItem(final Collection<FileSystemEntry> entries,
            final EntryPointType type) {
        JMenuItem item = new MJMenuItem(type.getDisplayString());
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // setType reads and writes project state, so it runs on the project executor
                // rather than on the thread that delivered the click.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setType(entries, type);
                        } catch (ProjectException ex) {
                            fExceptionHandler.handle(ex);
                        }
                    }
                });
            }
        });
        item.setName(type.getName());

        Predicate<Collection<FileSystemEntry>> predicate = PREDICATE_MAP.get(type);
        // An item is enabled only when at least one selected file would change type, and any extra
        // check for that type also passes.
        item.setEnabled(shouldEnableType(entries, type)
                && ((predicate == null) || predicate.accept(entries)));
        return item;
    }

    /**
     * Builds the file-to-entry-point lookup once, then, for each entry, copies the existing
     * definition so its other settings are kept, or starts a new one from the file if none exists,
     * and saves it with the new type. A ProjectException stops the loop, leaving earlier entries
     * already changed.
     */
    private void setType(Collection<FileSystemEntry> entries, EntryPointType type)
            throws ProjectException {
        final Map<File, EntryPoint> fileToEntryPointMap = EntryPointUtils
                .createEntryPointFileLut(fEntryPointManager.getEntryPoints());
        for (FileSystemEntry entry : entries) {
            File file = entry.getLocation().toFile();
            EntryPoint existingEntryPoint = fileToEntryPointMap.get(file);
            EntryPointDefinition newEntryPoint = existingEntryPoint != null ?
                    new EntryPointDefinition(existingEntryPoint) : new EntryPointDefinition(file);
            newEntryPoint.setType(type);
            fEntryPointManager.setEntryPoint(newEntryPoint);
        }
    }

    /**
     * Receives ProjectExceptions thrown by setType on the executor thread.
     */
    private final ExceptionHandler fExceptionHandler;

    /**
     * Returns true as soon as any non-folder entry has a type other than toCheck; a file with no
     * entry point looks up as null and so counts as different. A selection made only of folders,
     * or a failed lookup (which is logged), gives false and disables the item.
     */
    private boolean shouldEnableType(Collection<FileSystemEntry> entries, EntryPointType toCheck) {
        try {
            Map<File, EntryPointType> typeLut = EntryPointUtils
                    .createTypeMap(fEntryPointManager.getEntryPoints());
            for (FileSystemEntry entry : entries) {
                if (entry.isFolder()) {
                    continue;
                } else {
                    EntryPointType type = typeLut.get(entry.getLocation().toFile());
                    if (type != toCheck) {
                        return true;
                    }
                }

            }
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }

        return false;
    }

    /**
     * Only SHUTDOWN and BATCH_JOB get an extra check; EnumMap keeps lookups keyed by enum ordinal.
     */
    private static Map<EntryPointType, Predicate<Collection<FileSystemEntry>>> createPredicateMap() {
        Map<EntryPointType, Predicate<Collection<FileSystemEntry>>> map = new EnumMap<EntryPointType, Predicate<Collection<FileSystemEntry>>>(
                EntryPointType.class);
        map.put(EntryPointType.SHUTDOWN, createIsMatlabCodePredicate());
        map.put(EntryPointType.BATCH_JOB, createIsMatlabCodePredicate());
        return map;
    }

    /**
     * The predicate accepts the selection if any one entry is MATLAB code, either by the product
     * code-file filter or by a lowercase "p" extension; the extension test is exact, so "P" does
     * not match.
     */
    private static Predicate<Collection<FileSystemEntry>> createIsMatlabCodePredicate() {
        return new Predicate<Collection<FileSystemEntry>>() {
            @Override
            public boolean accept(Collection<FileSystemEntry> entries) {
                FileExtensionFilter matlabCodeFilter = MatlabProductFileExtensionFilter
                        .getMatlabCodeFileFilter();
                for (FileSystemEntry entry : entries) {
                    if (matlabCodeFilter.accept(entry.getLocation().toFile())) {
                        return true;
                    }
                    // FilenameUtils returns an empty string for a name without an extension, so
                    // equals never sees null here.
                    String extension = FilenameUtils.getExtension(entry.getName());
                    if (extension.equals("p")) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
