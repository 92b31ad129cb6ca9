/*
 * Wraps a ProjectFileTable showing an AbstractProjectFileSystem into a Swing component: either a
 * bare scroll pane or a split pane with a detail viewer. The constructor registers listeners on
 * the file system, its search filter container and the font preferences, and records a Disposable
 * for each so dispose() can unregister them. Flattening, folder visibility, provider switches and
 * filter changes all go through mutateFileSystem, which turns the configuration serializer off,
 * runs the change, resets the table and turns it back on; view listeners are then notified, and
 * one of them writes the new state to FileViewPreference. Column rebuilds run on the EDT through
 * updateColumns, which blocks its caller and replaces the shared fCurrentConfiguration.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mlwidgets.explorer.DetailViewer;
import com.mathworks.mlwidgets.explorer.ExplorerSplitPane;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectShadedPanel;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.NeverSavedPreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.FileViewPreference;
import com.mathworks.toolbox.slproject.project.prefs.instance.FileViewPreference.FileViewEntry;
import com.mathworks.toolbox.slproject.project.prefs.instance.FileViewPreference.SpecifiedFileViewEntry;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectDetailsPanelPreference;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.util.Disposable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.ColumnActions;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;
import com.mathworks.widgets.grouptable.ToolTipSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * The volatile fields are read both on the EDT and on the worker threads that call updateColumns,
 * which is annotated as never running on the EDT.
 */
public final class ProjectHierarchyTreeView implements Flattenable, Disposable, ComponentBuilder
{
	/**
	 * Stored only so getWorkMonitor can return it.
	 */
	private final WorkMonitor fWorkMonitor;

	/**
	 * Callbacks fired after a view change: flattened, unFlattened, showFolders and hideFolders run
	 * only after the file system change and table reset, and busyStatusChanged is relayed from the
	 * file system.
	 */
	public static interface Listener
	{
		public void flattened();
		
		public void unFlattened();
		
		public void busyStatusChanged();
		
		public void showFolders();
		
		public void hideFolders();
	}
    
	private final AbstractProjectFileSystem fFileSystem;
    
    /**
     * Key used both to read the table font from FontPrefs and to register and unregister the font
     * listener.
     */
    private static final String DESKTOP_RES_TITLE = Explorer.I18N_NAME;
    private final ProjectFileTable fFileTable;
    private final ProjectTreeViewConfigurationSerializer fConfigurationSerializer;
    /**
     * Set to true only as the last step of dispose; it is checked before scheduling a column
     * update and again inside the EDT runnable, because disposal can happen between the two.
     */
    private volatile boolean fIsDisposed;
    /**
     * The configuration most recently installed in the table; each column update disposes it
     * before replacing it, and dispose() disposes whatever is current at the end.
     */
    private volatile GroupingTableConfiguration<FileSystemEntry> fCurrentConfiguration;
    /**
     * While null, updateColumns does nothing; dispose() sets it back to null.
     */
    private volatile ConfigurationGenerator fConfigurationGenerator = null;
    
    /**
     * Copy-on-write, so each notification loop iterates a snapshot and a listener added during a
     * notification does not break the loop.
     */
    private final Collection<Listener> fListeners;
    
    private final JComponent fContainer;
    
    /**
     * Disposed in insertion order: the file table, then the busy listener, the filter listeners
     * and the font listener.
     */
    private final Collection<Disposable> fDisposables = new ArrayList<Disposable>();
    
    /**
     * Holds the tree and folder choices under prefsKey; applyPreference reads it once, and the
     * listener from handlePreferenceUpdates rewrites it on every change.
     */
    private final FileViewPreference fFileViewPreference;

    private final FileSystemExpansionProvider fExpansionProvider;

    public ProjectHierarchyTreeView(ProjectFileTable fileTable,
                                    FileSystemExpansionProvider expansionProvider,
                                    AbstractProjectFileSystem fileSystem,
                                    WorkMonitor workMonitor,
                                    ProjectTreeViewConfigurationSerializer configurationSerializer,
                                    ProjectInstancePreferenceStorage storage,
                                    String prefsKey,
                                    boolean showDetails)
    {
        fIsDisposed = false;
        
        fFileViewPreference = new FileViewPreference(storage, prefsKey);
        
        fExpansionProvider = expansionProvider;
        
        fFileTable = fileTable;
        fDisposables.add(fileTable);
        
        fFileSystem = fileSystem;
        fWorkMonitor = workMonitor;
        fConfigurationSerializer = configurationSerializer;
        
        fListeners = new CopyOnWriteArrayList<Listener>();
        
        // The listeners are registered before applyPreference, so the flatten and folder calls it
        // makes are relayed and written back to the same preference entry.
        handleBusyEvents();
        handlePreferenceUpdates();
        handleFilterChanges();
        
        manageTableFonts();
        applyPreference();
        
        // With details, the table sits in the top half of a split pane above a DetailViewer;
        // without, the container is just the scroll pane.
        if (showDetails) {
            fContainer = createDetailsPanel(fFileTable, prefsKey);
        } else {
            fContainer = buildTableScroller(fFileTable);
        }
        
        // Captured after applyPreference, so the first column update disposes this initial
        // configuration before installing a generated one.
        fCurrentConfiguration = fFileTable.getConfiguration();
    }
    
    public ProjectFileTable getProjectFileTable()
    {
        return fFileTable;
    }
    
    /**
     * The split-pane preference uses a NeverSavedPreferenceStorage rather than the project storage
     * given to the constructor, while sharing the same prefsKey.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private static JComponent createDetailsPanel(FileTable table, String prefsKey)
    {
        ProjectDetailsPanelPreference preference = new ProjectDetailsPanelPreference(new NeverSavedPreferenceStorage(), prefsKey);
        final ExplorerSplitPane pane = new ExplorerSplitPane(preference);
        DetailViewer viewer = new DetailViewer(pane.getComponent(), table, preference);
        pane.setTop(buildTableScroller(table));
        pane.setDetailViewer(viewer);
        // Wired after the viewer is installed, so the first selection event already has a viewer
        // to update.
        sync(viewer, table);
        
        JPanel panel = new ProjectShadedPanel(new BorderLayout());
        panel.add(pane.getComponent(), BorderLayout.CENTER);
        
        return panel;
    }
    
    /**
     * A search filter change and a file-list provider change both run mutateFileSystem with an
     * empty command, so the only effect is a table reset with the serializer disabled. The reset
     * always runs on the EDT and blocks a non-EDT caller until it is done.
     */
    private void handleFilterChanges()
    {
        final Runnable refreshRunnable = new Runnable()
        {
            public void run()
            {
                mutateFileSystem(new Runnable()
                {
                    public void run() {}
                });
            }
        };
        
        final FilterContainer.Listener filterListener = new FilterContainer.Listener()
        {
            public void filterChanged()
            {
                try {
                    // Run directly on the EDT because SwingUtilities.invokeAndWait throws an Error
                    // when called from the dispatch thread.
                    if (SwingUtilities.isEventDispatchThread()) {
                        refreshRunnable.run();
                    } else {
                        SwingUtilities.invokeAndWait(refreshRunnable);
                    }
                } catch (InvocationTargetException caught) {
                    // A failure inside the reset is logged and not rethrown to whoever fired the
                    // filter change.
                    ProjectExceptionHandler.logException(caught);
                } catch (InterruptedException caught) {
                    // Restore the interrupt flag
                    Thread.currentThread().interrupt();
                }
            }
        };
        // The same filter listener also handles provider changes, so a new provider resets the
        // table just as a filter edit does.
        final AbstractProjectFileSystem.Listener providerListener = adapt(filterListener);
        fFileSystem.add(providerListener);
        fFileSystem.getSearchFilterContainer().add(filterListener);
        fDisposables.add(new Disposable() {
            public void dispose()
            {
                fFileSystem.remove(providerListener);
                fFileSystem.getSearchFilterContainer().remove(filterListener);
            }
        });
    }
    
    /**
     * Turns a filter listener into a file system listener that ignores busy changes and forwards
     * every provider change as filterChanged.
     */
    private AbstractProjectFileSystem.Listener adapt(final FilterContainer.Listener updateViewListener)
    {
        return new AbstractProjectFileSystem.Listener()
        {
            public void busyStatusChanged()
            {
            }
            public void listProviderChanged(final FileListProvider provider)
            {
                updateViewListener.filterChanged();
            }
        };
    }
    
    /*
     * Keeps a DetailViewer and a table in sync for the following:
     * - Clearing the detail view when the location changes.
     * - Displaying the first selected file.
     * - Clearing the detail view when a search starts or ends.
     */
    private static void sync(final DetailViewer viewer, final FileTable table)
    {
        // Any navigation, or the start or end of a search, clears the detail view.
        table.getContext().addNavigationListener(new NavigationListener() {
            @Override
            public void navigationChange(final FileLocation previousLocation,
                                         final FileLocation currentLocation)
            {
                viewer.setFile(null);
            }
            
            @Override
            public void searchStarted(final SearchCriteria criteria)
            {
                viewer.setFile(null);
            }
            
            @Override
            public void searchEnded()
            {
                viewer.setFile(null);
            }
        });
        
        table.addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {
            @Override
            public void valueChanged(final List<FileSystemEntry> selection)
            {
                // With several rows selected, only the first is shown; an empty selection clears
                // the view.
                if (!selection.isEmpty()) {
                    viewer.setFile(selection.get(0));
                } else {
                    viewer.setFile(null);
                }
            }
        });
    }
    
    /**
     * Under Windows classic appearance the default scroll pane is kept. Otherwise the border and
     * viewport border are removed, and setBorder is overridden so that any later call installs
     * null instead of the given border.
     */
    @ThreadCheck(access=OnlyEDT.class)
    private static MJScrollPane buildTableScroller(final FileTable table)
    {
        if (PlatformInfo.isWindowsClassicAppearance()) {
            return new MJScrollPane(table);
        }
        
        final MJScrollPane sp = new MJScrollPane(table) {
                @Override
                public void setBorder(Border b) {
                    super.setBorder(null);
                }
            };
        sp.setBorder(null);
        sp.setViewportBorder(null);
        
        // Create a dummy table header to retrieve an instance of renderer to provide
        // corner similar to header
        if (PlatformInfo.isMacintosh()) {
            // A renderer from an unattached header, asked for an empty value in row -1, fills the
            // upper-right corner so the area above the vertical scrollbar looks like the header.
            final JTableHeader dummyTableHeader = new JTableHeader();
            final TableCellRenderer defaultRenderer = dummyTableHeader.getDefaultRenderer();
            final Component rend = defaultRenderer.getTableCellRendererComponent(null, "", false, false, -1, 0);
            ((JComponent)rend).setOpaque(false);
            
            final MJPanel trackGripPanel = new MJPanel( new BorderLayout(0, 0));
            trackGripPanel.add(rend, BorderLayout.CENTER);
            sp.setCorner(JScrollPane.UPPER_RIGHT_CORNER, trackGripPanel);
        }
        return sp;
    }
    
    /**
     * Busy state comes from the file system; BusyEventsListener relays changes to it.
     */
    public boolean isBusy()
    {
        return fFileSystem.isBusy();
    }
    
    public void addListener(final Listener listener)
    {
        fListeners.add(listener);
    }
    
    /**
     * The listener is added to the file system here and removed only when the view is disposed.
     */
    private void handleBusyEvents()
    {
    	final BusyEventsListener busyEventsListener = new BusyEventsListener();
        fFileSystem.add(busyEventsListener);
        fDisposables.add(new Disposable() {
            public void dispose()
            {
                fFileSystem.remove(busyEventsListener);
            }
        });
    }
    
    /**
     * Forwards each file system busy change to every view listener; provider changes are handled
     * by the listener from adapt instead.
     */
    private class BusyEventsListener implements AbstractProjectFileSystem.Listener
    {
        public void listProviderChanged(final FileListProvider provider) {}
        
        public void busyStatusChanged() {
            for (final Listener listener : fListeners) {
                listener.busyStatusChanged();
            }
        }
    }
    
    public void setName(String s)
    {
        fFileTable.setName(s);
    }
    
    /**
     * Tree or flat mode is applied before folder visibility. Each call resets the table through
     * mutateFileSystem, so construction can reset it twice, and each also fires listeners that
     * write back the same entry.
     */
    private void applyPreference()
    {
        final FileViewEntry entry = fFileViewPreference.getEntry();
        
        if (entry.showTree()) {
            unflatten();
        } else {
            flatten();
        }
        if (entry.showFolders()) {
            showFolders();
        } else {
            hideFolders();
        }
    }
    
    public  void setConfigurationGenerator(ConfigurationGenerator configurationGenerator)
    {
        fConfigurationGenerator = configurationGenerator;
    }
    
    /**
     * Must be called off the EDT: invokeAndWait blocks until the rebuild has run. Interruption, or
     * an unchecked exception thrown by the runnable, is wrapped in CoreProjectException; a
     * ProjectException from the generator is logged inside the runnable and never reaches the
     * caller.
     */
    @ThreadCheck(access = NotEDT.class)
	public void updateColumns() throws ProjectException
	{
		if (!fIsDisposed && fConfigurationGenerator != null) {
			try {
				SwingUtilities.invokeAndWait(new FileTableUpdateRunnable());
			} catch (InterruptedException | InvocationTargetException e) {
				throw new CoreProjectException(e);
			}
		}
	}
	
	private class FileTableUpdateRunnable implements Runnable
	{
		public void run()
		{
			try {
				// Checked again here because dispose may have run, and cleared the generator,
				// after updateColumns checked and before this runnable started.
				if (fIsDisposed || fConfigurationGenerator == null) {
					return;
				}
				
				// The table's active configuration object is kept, and the newly generated one is
				// switched into it, not installed in its place.
				final GroupingTableConfiguration<FileSystemEntry> activeGroupingConfiguration = fFileTable.getGroupingModel().getConfiguration();
				// Only a DisposableFileTableConfiguration is disposed; any other type is just
				// dropped.
				dispose(fCurrentConfiguration);
				fCurrentConfiguration = fConfigurationGenerator.create(fExpansionProvider);
				activeGroupingConfiguration.switchConfiguration(fCurrentConfiguration);
				// After the switch the table is reset and its expansion contexts refreshed before
				// the column actions are updated.
				fFileTable.reset();
				refreshAllExpansionContexts();
				
				fFileTable.updateColumnActions();
			} catch (ProjectException ex) {
				ProjectExceptionHandler.logException(ex);
			}
		}
	}
    
	/**
	 * Runs the column update on the calling thread with one retry, so it shares updateColumns'
	 * rule of not being called on the EDT. No exception escapes, despite the throws clause.
	 */
	public void handleCategoryModification() throws ProjectException
	{
		updateColumns(false);
	}
	
	/**
	 * Example: the first call passes false and skips the pool; if updateColumns throws and the
	 * view is not disposed, it calls itself with true, which submits a no-op task to the C+M
	 * thread pool and tries once more; a second failure is logged. Once disposed, failures are
	 * silent.
	 */
	private void updateColumns(boolean executeInPool)
	{
		try {
			if (executeInPool) {
				// Pass a no-op task through the C+M executor before retrying
				final Callable<Boolean> callable = new Callable<Boolean>() {
					public Boolean call() throws Exception
					{
						return Boolean.TRUE;
					}
				};
				CMExecutorService.executeInThreadPool(callable);
			}
		
		} catch (ConfigurationManagementException e) {
			// A failure to submit the no-op task is only logged; the retry still goes ahead.
			ProjectExceptionHandler.logException(e);
		}
		
		try {
            updateColumns();
        } catch (ProjectException e2) {
            // If we are disposed it is okay to exit quietly.
            // Otherwise retry once via the pool, then log.
            if (!fIsDisposed) {
                if (executeInPool) {
                    ProjectExceptionHandler.logException(e2);
                } else {
                    updateColumns(true);
                }
            }
        }
	}
	
    public void addSelectionListener(final GroupingTableSelectionListener<FileSystemEntry> listener)
    {
        fFileTable.addSelectionListener(listener);
    }
    
    /**
     * Font changes use the desktop font key: the argument is ignored and the font is read again
     * from FontPrefs, followed by a row height adjustment so rows fit the new font.
     */
    private void manageTableFonts()
    {
        FontListener fontListener = new FontListener() {
            public void fontChanged(final Font newFont)
            {
                fFileTable.setFont(FontPrefs.getFontForComponent(DESKTOP_RES_TITLE));
                fFileTable.adjustRowHeight();
            }
        };
        
        FontPrefs.addFontListener(DESKTOP_RES_TITLE, fontListener);
        // Called once by hand so the preferred font is applied at construction, not only after the
        // first change.
        fontListener.fontChanged(null);
        
        fDisposables.add(new Disposable() {
            public void dispose()
            {
                FontPrefs.removeFontListener(DESKTOP_RES_TITLE, fontListener);
            }
        });
    }
    
	/**
	 * Registered cleanups run first, then the current configuration is disposed and tooltips are
	 * removed. The disposed flag is set last, after the generator is cleared.
	 */
	public void dispose()
	{
        for (final Disposable disposable : fDisposables) { disposable.dispose(); }
        
        dispose(fCurrentConfiguration);
        
        ToolTipSupport.uninstall(fFileTable);
        
		fConfigurationGenerator = null;
        fIsDisposed = true;
	}
	
	private static void dispose(GroupingTableConfiguration<FileSystemEntry> currentConfig)
	{
		// A null configuration fails the instanceof test and is ignored.
		if (currentConfig instanceof DisposableFileTableConfiguration) {
			((Disposable)currentConfig).dispose();
		}
	}
	
	@ThreadCheck(access=OnlyEDT.class)
	public void updateTree()
	{
		// Revalidates and repaints the table, then re-sorts it; annotated as EDT-only.
		fFileTable.revalidate();
		fFileTable.repaint();
		fFileTable.resort();
	}
    
    public void resort()
    {
        fFileTable.resort();
    }
    
    public void update(final Collection<File> files)
    {
        // Refreshes the table only for the files given.
        fFileTable.refreshHard(files);
    }
    
    public void refresh()
    {
        // A full table reset; mutateFileSystem relies on this after every file system change.
        fFileTable.reset();
    }
	
    public void refreshAllExpansionContexts()
    {
        // No-op after disposal, so a late column update cannot touch a disposed table.
        if (fIsDisposed) {
            return;
        }
        
        fFileTable.getGroupingModel().refreshAllExpansionContexts();
    }
    
    //force regrouping logic
    public void updateGroups()
    {
        // Re-applies the current grouping by ungrouping and setting the same column and mode
        // again; when either is null, nothing is grouped and nothing changes.
        final GroupingTableConfiguration<FileSystemEntry> configuration = fFileTable.getGroupingModel().getConfiguration();
        final GroupingTableColumn<FileSystemEntry> groupColumn = configuration.getGroupColumn();
        final GroupingMode groupMode = configuration.getGroupMode();
        if (groupColumn != null && groupMode != null) {
          configuration.ungroup();
          configuration.setGroupMode(groupColumn, groupMode);
        }
    }
    
    public ColumnActions<FileSystemEntry> getColumnActions()
    {
        return fFileTable.getColumnActions();
    }
    
    public boolean isFlat()
    {
        return fFileSystem.isFlat();
    }
    
    public void unflatten()
    {
        // Grouping is cleared before the file system leaves flat mode; listeners are notified only
        // after the reset.
        mutateFileSystem(new Runnable() {
            public void run()
            {
                fFileTable.getGroupingModel().getConfiguration().ungroup();
                fFileSystem.unflatten();
            }
        });
        
        for (final Listener listener : fListeners) {
            listener.unFlattened();
        }
    }
    
    public void flatten()
    {
        // Unlike unflatten, the current grouping is left in place.
        mutateFileSystem(new Runnable() {
            public void run()
            {
                fFileSystem.flatten();
            }
        });
        for (final Listener listener : fListeners) {
            listener.flattened();
        }
    }
    
    public void setFileListProvider(final FileListProvider fileListProvider)
    {
        // Switching the provider also resets the table; the provider-change listener added in
        // handleFilterChanges may run a second reset.
        mutateFileSystem(new Runnable() {
            public void run()
            {
                fFileSystem.setProvider(fileListProvider);
            }
        });
    }
    
    public void handlePreferenceUpdates()
    {
        // Each callback stores a new entry that changes one field and copies the other from the
        // stored entry, so tree and folder choices persist independently. The listener is never
        // removed.
        addListener(new Listener()
            {
                public void flattened()
                {
                    setEntry(false, getEntry().showFolders());
                }
                
                public void unFlattened()
                {
                    setEntry(true, getEntry().showFolders());
                }
                
                public void busyStatusChanged() {}
                
                public void showFolders()
                {
                    setEntry(getEntry().showTree(), true);
                }
                public void hideFolders()
                {
                    setEntry(getEntry().showTree(), false);
                }
                
                private void setEntry(final boolean tree, final boolean folders)
                {
                    fFileViewPreference.setEntry(new SpecifiedFileViewEntry(tree, folders));
                }
                
                private FileViewEntry getEntry()
                {
                    return fFileViewPreference.getEntry();
                }
            });
    }
    
    public boolean areFoldersVisible()
    {
        // Reported by the file system, not by this view's preference.
        return fFileSystem.areFoldersVisible();
    }
    
    public void showFolders()
    {
        mutateFileSystem(new Runnable() {
            public void run()
            {
                fFileSystem.showFolders();
            }
        });
        
        for (final Listener listener : fListeners) {
            listener.showFolders();
        }
    }
    
    public void hideFolders()
    {
        mutateFileSystem(new Runnable() {
            public void run()
            {
                fFileSystem.hideFolders();
            }
        });

        for (final Listener listener : fListeners) {
            listener.hideFolders();
        }
    }
    
    public FilterContainer<File,ProjectManager,ProjectException> getSearchFilterContainer()
    {
        return fFileSystem.getSearchFilterContainer();
    }

    public AbstractProjectFileSystem getFileSystem()
    {
        return fFileSystem;
    }
    
    private void mutateFileSystem(final Runnable command)
    {
        // Without a serializer the command is not run and the table is not reset.
        if (fConfigurationSerializer == null) {
            return;
        }
        
        // The serializer stays off while the file system changes and the table resets, and is
        // enabled again only after the reset.
        fConfigurationSerializer.enable(false);
        command.run();
        refresh();
        fConfigurationSerializer.enable(true);
    }
    
    public ProjectTreeViewConfigurationSerializer getConfigurationSerializer()
    {
        return fConfigurationSerializer;
    }
    
    public String getName()
    {
        return fFileTable.getName();
    }
    
    public FileSystemExpansionProvider getExpansionProvider()
    {
        return fExpansionProvider;
    }
    
    @ThreadCheck(access=OnlyEDT.class)
    public void setVisible(boolean component)
    {
        // Hides only the table; the scroll pane or details panel stays in place.
        fFileTable.setVisible(component);
    }
    
    @ThreadCheck(access=OnlyEDT.class)
    public JComponent getComponent()
    {
        // Returns the container chosen in the constructor: the details panel or the table's scroll
        // pane.
        return fContainer;
    }
    
    public WorkMonitor getWorkMonitor()
    {
        return fWorkMonitor;
    }
}
