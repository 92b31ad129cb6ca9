/*
 * Builds the Current Folder desktop tool, a single Swing panel that lists files from a virtual
 * file system made of the real disk overlaid with the editor file system, plus an address bar, a
 * toolbar and a detail viewer. One NavigationContext is shared by the table, the address bar and
 * several listeners. Navigating in the panel changes MATLAB's working directory, and a MATLAB
 * directory change navigates the panel, with fSuppressCdReaction stopping the echo between the
 * two. Two table configurations, one for folder listings and one for search results, are swapped
 * as searches start and end. An adapter must be supplied through createInstance or
 * setDesktopExplorerAdapter before getInstance, and a feature switch can swap the Java table for a
 * JavaScript container panel and back.
 */
package com.mathworks.mde.explorer;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.currentfolder.model.featureswitch.EmbeddedJsCfb;
import com.mathworks.currentfolder.model.featureswitch.FeatureSwitchListener;
import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.explorer.KeyBindingProvider;
import com.mathworks.explorer.VariableTransferHandler;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.AutoMounter;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.DetailViewer;
import com.mathworks.mlwidgets.explorer.ExplorerSplitPane;
import com.mathworks.mlwidgets.explorer.ExplorerSplitPanePrefs;
import com.mathworks.mlwidgets.explorer.SourceControlManager;
import com.mathworks.mlwidgets.explorer.SplitPaneTop;
import com.mathworks.mlwidgets.explorer.extensions.basic.FileTransferHandler;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.model.overlayfs.OverlayFileSystem;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.DateColumn;
import com.mathworks.mlwidgets.explorer.model.table.DescriptionAttribute;
import com.mathworks.mlwidgets.explorer.model.table.ExplorerTableConfigurationSerializer;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProviderProvider;
import com.mathworks.mlwidgets.explorer.model.table.IconColumn;
import com.mathworks.mlwidgets.explorer.model.table.LocationAffordance;
import com.mathworks.mlwidgets.explorer.model.table.LocationColumn;
import com.mathworks.mlwidgets.explorer.model.table.NameColumn;
import com.mathworks.mlwidgets.explorer.model.table.PathAffordance;
import com.mathworks.mlwidgets.explorer.model.table.SizeColumn;
import com.mathworks.mlwidgets.explorer.model.table.TypeColumn;
import com.mathworks.mlwidgets.explorer.model.table.UiFileList;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MenuUtils;
import com.mathworks.mlwidgets.explorer.util.PrefUtils;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBar;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBarMode;
import com.mathworks.mlwidgets.explorer.widgets.address.TitleChangeListener;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.FocusTraversalPolicyBuilder;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.DTWindowCloser;
import com.mathworks.widgets.grouptable.ColumnActions;
import com.mathworks.widgets.grouptable.ExpansionProvider;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTablePair;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;

/**
 * The Explorer desktop tool
 */
public class Explorer extends DTClientBase {
    /** This constant defines the name of the file browser */
    public static final String NAME = "Current Directory"; //$NON-NLS-1$
    /**
     * Resolved once when the class is initialized; if the bundle or key cannot be found,
     * ResourceBundle throws MissingResourceException and class initialization fails.
     */
    public static final String I18N_NAME = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory"); //$NON-NLS-1$
    /**
     * Handed to the ExplorerToolbar constructor as the customization panel key for this tool.
     */
    private static final String CUSTOMIZATION_PANEL_KEY = "documents.cwd"; //$NON-NLS-1$
    /**
     * Static cache of the last high contrast state that paint saw; a toolbar icon refresh happens
     * only on a paint where the live state differs from this value.
     */
    private static boolean sIsHighContrast = false;

    private final FileTable fTable;
    private final ExplorerSplitPane fSplitPane;
    private final DetailViewer fDetailViewer;
    private final AddressBar fAddressBar;
    private final WorkMonitor fWorkMonitor;
    /**
     * The one navigation context for the tool; the address bar, table, both table configurations,
     * the detail viewer listener and the cd synchronizers all observe or drive it.
     */
    private final NavigationContext fContext;
    private final ExplorerToolbar fToolbar;
    /**
     * Not final because refreshActionManager replaces it with one built from a fresh read of the
     * extension registry.
     */
    private ActionManager fActionManager;
    /**
     * Created lazily by getMoveToolbarAction so the address bar popup, borrowToolbar and
     * returnToolbar all share one instance and its label.
     */
    private MoveToolbarAction fMoveToolbarAction;
    /**
     * Location the panel moved to because MATLAB's directory changed; the navigation listener
     * skips calling setCWD when the new location equals it, so a MATLAB cd does not loop back into
     * another cd. It stays set until the next directory change overwrites it or the catch clears
     * it.
     */
    private FileLocation fSuppressCdReaction;

    /**
     * Folder listing configuration; reassigned with the value returned by switchConfiguration
     * whenever a search begins.
     */
    private GroupingTableConfiguration<FileSystemEntry> fNonSearchConfiguration;
    /**
     * Search results configuration; reassigned with the value returned by switchConfiguration
     * whenever a search ends.
     */
    private GroupingTableConfiguration<FileSystemEntry> fSearchConfiguration;
    /**
     * Points to whichever of the two configurations above is active; isInSearchMode and the path
     * affordance's expansion provider lookup both read it.
     */
    private GroupingTableConfiguration<FileSystemEntry> fCurrentConfiguration;

    /**
     * Singleton reference; written by the constructor itself and again by createInstance after
     * construction.
     */
    private static Explorer sInstance = null;
    /**
     * Static so it can be set before any instance exists; getInstance refuses to build without it,
     * and the listeners and menu actions read this field when they run.
     */
    private static DesktopExplorerAdapter desktopExplorerAdapter = null;
    /**
     * Starts as an empty placeholder panel; switchToJSCFB replaces it with the JavaScript
     * container and switchToJavaCFB uses its parent to know whether it is still on screen.
     */
    private static JComponent jsContainerPanel = new JPanel();

    private final VirtualFileSystem fSystem;

    /**
     * Creates a new Explorer
     */
    private Explorer(final DesktopExplorerAdapter desktopExplorerAdapter) {
        // Assigned first so that any call to getInstance made while the rest of the constructor
        // runs sees a non-null instance instead of recursing into createInstance.
        sInstance = this;
        Explorer.desktopExplorerAdapter = desktopExplorerAdapter;

        setName(NAME);
        ExtensionRegistry extensions = ExplorerExtensionRegistry.getInstance();
        // The overlay puts the editor file system above the real file system, using the editor's
        // dirty predicate; every auto mounter from the extension registry is then added to the
        // virtual system.
        fSystem = new VirtualFileSystem(new OverlayFileSystem(RealFileSystem.getInstance(),
                EditorFileSystem.getInstance(), EditorFileSystem.getInstance().getDirtyPredicate()));
        for (AutoMounter mounter : extensions.getAutoMounters()) {
            fSystem.addAutoMounter(mounter);
        }
        // Starts at the native current directory and falls back to MATLAB's working directory if
        // that location is invalid.
        fContext = createNavigationContext(extensions, fSystem);

        // Set up source control before the table is built
        SourceControlManager.initSourceControlManager();

        // Register the configuration switch listener before other navigation listeners
        switchTableConfigurationOnSearchOrEnd();

        // The wait cursor is driven for this whole panel; the table and its header are registered
        // below so the cursor also shows over them.
        fWorkMonitor = buildWorkMonitor(this);
        fAddressBar = buildAddressBar(fContext, fWorkMonitor);
        // Both configurations are built up front from the same context, and the folder listing one
        // is the active one at start.
        fNonSearchConfiguration = buildTableConfiguration(fContext, false);
        fSearchConfiguration = buildTableConfiguration(fContext, true);
        fCurrentConfiguration = fNonSearchConfiguration;

        fTable = buildTable(fContext, fWorkMonitor, fNonSearchConfiguration);
        fTable.setAddedToClient(); // docked in a desktop client: a header drag rebuilds its columns
        fWorkMonitor.registerComponentForWaitCursor(fTable);
        fWorkMonitor.registerComponentForWaitCursor(fTable.getTableHeader());

        // Built only for its side effects of scheduling the first toggle and listening to the
        // preference; it must come after both configurations and fTable exist because its toggler
        // reads them.
        new PathAffordanceAdapter();

        // Needs the finished table, because key bindings are installed on it and the manager is
        // attached to it.
        fActionManager = buildActionManager(fTable);
        MJScrollPane tableScroller = buildTableScroller(fTable);
        tableScroller.setName("CFBScrollableFileList"); //$NON-NLS-1$
        // The scroller is wrapped in SplitPaneTop, which is both handed to source control and
        // placed as the top of the split pane.
        SplitPaneTop fTopPanel = new SplitPaneTop(tableScroller);

        // Called after buildActionManager
        SourceControlManager.setConfiguration(fNonSearchConfiguration,
                fTable, fTopPanel);

        // Check the initial location for source control
        SourceControlManager.checkForSourceControl(fContext.getLocation()
                .toFile());

        // One preferences object under the "Documents" key is shared by the split pane and the
        // detail viewer.
        ExplorerSplitPanePrefs prefs = new ExplorerSplitPanePrefs(
                "Documents");
        fSplitPane = new ExplorerSplitPane(prefs);
        // The viewer is given the split pane's component, so the split pane must exist before this
        // call.
        fDetailViewer = buildDetailViewer(fSplitPane.getComponent(), fTable,
                prefs);
        fSplitPane.setTop(fTopPanel);
        fSplitPane.setDetailViewer(fDetailViewer);
        // Manage fonts of the detail viewer and the table
        PrefUtils.manageFonts(fDetailViewer.getComponent(), I18N_NAME);
        PrefUtils.manageFonts(getTable(), I18N_NAME);

        // Enable Colors in detail viewer
        PrefUtils.manageTextColor(fDetailViewer.getComponent());
        PrefUtils.manageTextColor(getTable());

        PrefUtils.manageBackgroundColor(fDetailViewer.getComponent());
        PrefUtils.manageBackgroundColor(getTable());

        // These four register the remaining listeners: MATLAB cd to panel, panel navigation to
        // MATLAB cd, search box reset, and shutdown cleanup.
        navigateDocumentContextOnCd();
        cdOnDocumentContextNavigation();
        clearSearchBoxOnSearchEnd();
        stopFileSystemMonitoringOnShutdown();

        // The toolbar sits in NORTH and the split pane in CENTER; borrowToolbar removes the NORTH
        // child and returnToolbar puts it back in the same place.
        setLayout(new BorderLayout());
        fToolbar = new ExplorerToolbar(fActionManager,
                CUSTOMIZATION_PANEL_KEY, desktopExplorerAdapter);
        add(fToolbar.getComponent(), BorderLayout.NORTH);
        add(fSplitPane.getComponent(), BorderLayout.CENTER);

        // Each action is tagged with the matching DTMenuMergeTag name before the three are
        // registered as this client's context actions.
        Action copyAction = fActionManager.getAction(CoreActionID.COPY);
        Action pasteAction = fActionManager.getAction(CoreActionID.PASTE);
        Action deleteAction = fActionManager.getAction(CoreActionID.DELETE);

        ContextTargetingManager.setToolName(copyAction,
                DTMenuMergeTag.COPY.toString());
        ContextTargetingManager.setToolName(pasteAction,
                DTMenuMergeTag.PASTE.toString());
        ContextTargetingManager.setToolName(deleteAction,
                DTMenuMergeTag.DELETE.toString());
        setContextActions(new Action[] { copyAction, pasteAction, deleteAction });
        // Title updates coming from the address bar are forwarded to the client title, replacing
        // the resource title set a few lines below once the bar reports one.
        fAddressBar.addUpdateTitleListener(new TitleChangeListener() {
            public void updateTitle(String title) {
                Explorer.this.setTitle(title);
            }
        });
        // The focus policy is built now, while the toolbar is still inside this panel;
        // borrowToolbar and returnToolbar rebuild it.
        setupFocus();

        String title = ExplorerResources.getString("title");
        setShortTitle(title);
        setTitle(title);
        setClientName(NAME);

        // Determine initial high contrast state
        Explorer.sIsHighContrast = MJUtilities.isHighContrast();

        // Search is enabled only while the Current Directory client is open
        fAddressBar.setSearchEnabled(false);
        // Listening under NAME, the same string passed to setClientName and used by invoke when
        // adding the client.
        desktopExplorerAdapter.addClientListener(NAME, new DTClientAdapter() {
            @Override
            public void clientOpened(DTClientEvent e) {
                fAddressBar.setSearchEnabled(true);
            }

            @Override
            public void clientClosed(DTClientEvent e) {
                fAddressBar.setSearchEnabled(false);
            }
        });
    }

    /**
     * Builds the instance on first use through createInstance and, only on that path, also
     * switches to the JavaScript view when the feature is on and attaches the feature switch
     * listener. Without an adapter it throws IllegalStateException. If creation or the switch
     * throws, the exception is logged and whatever sInstance then holds is returned.
     */
    public static synchronized Explorer getInstance() {
        if (null == sInstance) {
            if (null == desktopExplorerAdapter) {
                throw new IllegalStateException(
                        "createInstance or setDesktopExplorerAdapter must be called before getInstance");
            }
            try {
                Explorer explorer = createInstance(desktopExplorerAdapter);
                if (EmbeddedJsCfb.isFeatureEnabled()) {
                    // sInstance and explorer refer to the same object here, since createInstance
                    // stores the new instance before returning it.
                    sInstance.switchToJSCFB();
                }
                sInstance.attachCFBSwitchSettingsListener();
                return explorer;
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        return sInstance;
    }

    /**
     * Package-private check used by createInstance to decide whether to build.
     */
    static synchronized boolean hasInstance(){
        return null != sInstance;
    }

    /**
     * Creates the explorer instance if none exists yet.
     * 
     * @return the file browser instance
     * 
     * @see #getInstance()
     */
    public static synchronized Explorer createInstance(
            final DesktopExplorerAdapter desktopExplorerAdapter) {
        // The adapter is replaced even when an instance already exists; code reading the static
        // field afterwards sees the new adapter.
        Explorer.desktopExplorerAdapter = desktopExplorerAdapter;
        if (hasInstance()) {
            return sInstance;
        } else {
            // The constructor also assigns sInstance; this assignment stores the completed object.
            sInstance = new Explorer(Explorer.desktopExplorerAdapter);
            return sInstance;
        }
    }

    /**
     * Lets callers provide the adapter without building anything, so that a later getInstance can
     * build the tool lazily.
     */
    public static synchronized void setDesktopExplorerAdapter(
            final DesktopExplorerAdapter desktopExplorerAdapter) {
        Explorer.desktopExplorerAdapter = desktopExplorerAdapter;
    }

    // ==========================================================================
    // Construction Helpers
    // ==========================================================================
    public static NavigationContext createNavigationContext(
            ExtensionRegistry extensions, VirtualFileSystem system) {
        // The native current directory is case-corrected before use; an invalid location there
        // sends construction to the MATLAB working directory instead.
        NavigationContext context;
        try {
            context = new NavigationContext(system, extensions,
                    new FileLocation(MLFileSystemUtils.getCaseCorrectFile(NativeCfb
                            .getCurrentDirectory())));
        } catch (InvalidLocationException x) {
            context = getNavigationContextUsingMatlabPath(extensions, system);
        }
        return context;
    }

    /*
     * Fallback that builds the context from MATLAB's current working directory.
     */
    private static NavigationContext getNavigationContextUsingMatlabPath(
            ExtensionRegistry extensions, VirtualFileSystem system) {
        // A failure here is not recoverable, so it is rethrown as IllegalStateException with the
        // cause attached.
        try {
            NavigationContext ctx = new NavigationContext(system, extensions,
                    new FileLocation(MLFileSystemUtils.getCaseCorrectFile(MatlabPath
                            .getCWD())));
            return ctx;
        } catch (InvalidLocationException x) {
            // should never happen!
            throw new IllegalStateException(
                    "User home directory is not a valid directory", x);
        }
    }

    /**
     * The viewer shows only the first selected entry and is cleared on every navigation, search
     * start and search end. For example, selecting three files shows whichever is first in the
     * selection list, and clearing the selection empties the viewer.
     */
    private static DetailViewer buildDetailViewer(MJSplitPane splitPane,
            final FileTable table, ExplorerSplitPanePrefs prefs) {
        final DetailViewer viewer = new DetailViewer(splitPane, table, prefs);
        viewer.getComponent().setName("DetailViewer"); //$NON-NLS-1$

        viewer.getComponent()
                .getAccessibleContext()
                .setAccessibleName(ExplorerResources.getString("title"));

        table.getContext().addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation argOldLocation,
                    FileLocation argNewLocation) {
                viewer.setFile(null);
            }

            public void searchStarted(SearchCriteria criteria) {
                viewer.setFile(null);
            }

            public void searchEnded() {
                viewer.setFile(null);
            }
        });

        table.addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {
            public void valueChanged(List<FileSystemEntry> argSelectedDocuments) {
                if (!argSelectedDocuments.isEmpty()) {
                    viewer.setFile(argSelectedDocuments.get(0));
                } else {
                    viewer.setFile(null);
                }
            }
        });

        return viewer;
    }

    /**
     * Builds either the folder or the search layout. The search variant has seven columns, adding
     * a location column before the type column, and each variant saves its grouping, sorting,
     * visibility, order, sizes and open or closed groups under its own set of preferences, so each
     * mode remembers its layout separately.
     */
    private static GroupingTableConfiguration<FileSystemEntry> buildTableConfiguration(
            NavigationContext context, boolean forSearchResults) {
        List<GroupingTablePair<FileSystemEntry>> pairs = new Vector<GroupingTablePair<FileSystemEntry>>();
        final FileSystemExpansionProvider expansionProvider = new FileSystemExpansionProvider(
                context);

        final GroupingTableColumn<FileSystemEntry> iconColumn = new IconColumn(
                expansionProvider).getColumn();
        final GroupingTableColumn<FileSystemEntry> nameColumn = new NameColumn(
                expansionProvider).getColumn();

        final GroupingTableColumn<FileSystemEntry> statusColumn = SourceControlManager
                .getStatusColumn();

        List<GroupingTableColumn<FileSystemEntry>> columns;
        final ExplorerTableConfigurationSerializer serializer;
        if (forSearchResults) {
            columns = Arrays.asList(iconColumn, nameColumn,
                    new SizeColumn(expansionProvider).getColumn(),
                    new DateColumn(expansionProvider).getColumn(), 
                    statusColumn,
                    new LocationColumn().getColumn(),
                    new TypeColumn(expansionProvider).getColumn());

            serializer = new ExplorerTableConfigurationSerializer(
                    ExplorerPrefs.LastSearchGroupColumn,
                    ExplorerPrefs.LastSearchGroupMode,
                    ExplorerPrefs.LastSearchSortColumn,
                    ExplorerPrefs.LastSearchSortDescending,
                    ExplorerPrefs.LastSearchVisibleColumns,
                    ExplorerPrefs.LastSearchColumnOrder,
                    ExplorerPrefs.LastSearchColumnSizes,
                    ExplorerPrefs.LastSearchOpenGroups,
                    ExplorerPrefs.LastSearchClosedGroups);
        } else {
            columns = Arrays.asList(iconColumn, nameColumn,
                    new SizeColumn(expansionProvider).getColumn(),
                    new DateColumn(expansionProvider).getColumn(), 
                    statusColumn,
                    new TypeColumn(expansionProvider).getColumn());
            // Only the folder configuration does this. A stored folder sort on the "status" column
            // is unset at user level, together with its descending flag, before the serializer
            // reads those preferences. A SettingException only prints a stack trace, and building
            // continues.
            try {
                // Reset a stored sort on the status column
                if (ExplorerPrefs.LastFolderSortColumn.get()
                        .equals("status")) {
                    ExplorerPrefs.LastFolderSortColumn.unset(SettingLevel.USER);
                    ExplorerPrefs.LastFolderSortDescending
                            .unset(SettingLevel.USER);
                }
            } catch (SettingException ex) {
                ex.printStackTrace();
            }
            serializer = new ExplorerTableConfigurationSerializer(
                    ExplorerPrefs.LastFolderGroupColumn,
                    ExplorerPrefs.LastFolderGroupMode,
                    ExplorerPrefs.LastFolderSortColumn,
                    ExplorerPrefs.LastFolderSortDescending,
                    ExplorerPrefs.LastFolderVisibleColumns,
                    ExplorerPrefs.LastFolderColumnOrder,
                    ExplorerPrefs.LastFolderColumnSizes,
                    ExplorerPrefs.LastFolderOpenGroups,
                    ExplorerPrefs.LastFolderClosedGroups);
        }

        // The icon column is paired with every other column: five pairs for the six folder columns
        // and six pairs for the seven search columns.
        for (GroupingTableColumn<FileSystemEntry> next : columns) {
            if (!next.equals(iconColumn)) {
                pairs.add(new GroupingTablePair<FileSystemEntry>(iconColumn,
                        next));
            }
        }

        // The single extra attribute is a description attribute, and the expansion provider is
        // registered so getFileSystemExpansionProvider can later find it by type.
        GroupingTableConfiguration<FileSystemEntry> configuration = new GroupingTableConfiguration<FileSystemEntry>(
                columns, nameColumn,
                Arrays.asList(new DescriptionAttribute(expansionProvider)),
                pairs, serializer, 2);
        configuration.addExpansionProvider(expansionProvider);
        // The icon column is fixed at a scaled width of 40, and the status column gets the same
        // scaled width unless its size is already fixed.
        configuration.setFixedColumnSize(iconColumn,
                ResolutionUtils.scaleSize(40));
        configuration.setColumnSizeIfNotFixed(statusColumn,
                ResolutionUtils.scaleSize(40)); // set the size of status column
        configuration.setPreSorter(new DirectoryVsFileSeparator());
        // The location affordance receives true for the folder configuration and false for search
        // results.
        configuration.addAffordance(new LocationAffordance(!forSearchResults));

        // Average width estimates per column
        configuration.setAverageWidthEstimate("name",
                ResolutionUtils.scaleSize(200));
        configuration.setAverageWidthEstimate("modified",
                ResolutionUtils.scaleSize(120));
        configuration.setAverageWidthEstimate("type",
                ResolutionUtils.scaleSize(120));
        configuration.setAverageWidthEstimate("size",
                ResolutionUtils.scaleSize(56));
        configuration.setAverageWidthEstimate("location",
                ResolutionUtils.scaleSize(270));
        configuration.setAverageWidthEstimate("description",
                ResolutionUtils.scaleSize(270));
        return configuration;
    }

    /**
     * One FileTransferHandler serves both as send and receive handler for file drag and drop, a
     * VariableTransferHandler is added as a second receiver, and the find runnable opens Find
     * Files.
     */
    private static FileTable buildTable(NavigationContext context,
            final WorkMonitor workMonitor,
            GroupingTableConfiguration<FileSystemEntry> defaultConfiguration) {
        final Runnable findInvoker = new Runnable() {
            public void run() {
                FindFilesLauncher.launch();
            }
        };
        FileTable table = new FileTable(context, workMonitor, findInvoker,
                defaultConfiguration);
        ListColorUtils.setupForList(table);
        table.setShowVerticalLines(true);
        final FileTransferHandler fileHandler = new FileTransferHandler(context);
        table.addSendHandler((SendHandler) fileHandler);
        table.addReceiveHandler((ReceiveHandler) fileHandler);
        table.addReceiveHandler(new VariableTransferHandler(context));
        table.setName("DocumentTable"); //$NON-NLS-1$

        // Scales whatever margin the table already has, so this must run only once per table; a
        // second call would scale the margin again.
        int scaled_left_margin = ResolutionUtils.scaleSize(table.getLeftMargin());
        table.setLeftMargin(scaled_left_margin);
        table.getAccessibleContext().setAccessibleName(
                ExplorerResources.getString("title"));
        return table;
    }

    /**
     * Key bindings are installed with WHEN_FOCUSED on the table for each provider that also
     * implements KeyBindingProvider, then the manager is built from the same provider list and
     * attached to the table.
     */
    private static ActionManager buildActionManager(FileTable table) {
        ExtensionRegistry extensions = ExplorerExtensionRegistry.getInstance();
        for (ActionProvider provider : extensions.getActionProviders()) {
            if (provider instanceof KeyBindingProvider) {
                ((KeyBindingProvider) provider).installKeyBindings(table,
                        JComponent.WHEN_FOCUSED);
            }
        }
        ActionManager manager = new ActionManager("Explorer", table,
                extensions.getActionProviders());
        table.setActionManager(manager);
        return manager;
    }

    /** Replace the action manager such that it gets a "fresh" copy of the extension registry */
    public static void refreshActionManager() {
        final Explorer explorer = Explorer.getInstance();
        explorer.setActionManager(buildActionManager(explorer.getTable()));
    }

    /**
     * Marks cached listings stale for the given path and for every visible row whose location has
     * the path as a prefix. For example, refreshing /a marks the list for /a and the lists of rows
     * /a/b and /a/b/c, but not /ab. If getEntry throws IOException it is logged and nothing is
     * repainted.
     */
    void refresh(Path path) {
        final FileTable fileTable = getTable();
        final File file = path.toFile();
        final FileLocation fileLocation = new FileLocation(file);
        final NavigationContext navigationContext = fileTable.getContext();
        final FileSystem fileSystem = navigationContext.getSystem();

        try {
            final FileSystemEntry fileSystemEntry = fileSystem
                    .getEntry(fileLocation);
            final UiFileList uiFileList = fileTable.getList(fileSystemEntry);
            if (uiFileList != null) {
                uiFileList.markStale(fileLocation, fileSystemEntry);
            }

            // Walks every row currently in the table, so expanded children under the path are
            // covered too.
            for (int i = 0; i < fileTable.getRowCount(); i++) {
                final FileSystemEntry entry = fileTable.get(i);
                final FileLocation entryLocation = entry.getLocation();
                if (entryLocation.hasPrefix(fileLocation)) {
                    final UiFileList childsUiFileList = fileTable
                            .getList(entry);
                    if (childsUiFileList != null) {
                        childsUiFileList.markStale(entryLocation, entry);
                    }
                }
            }
            // invokeLater queues the repaint on the event dispatch thread, so it runs after the
            // current event whichever thread called refresh.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Explorer.this.repaint();
                }
            });
        } catch (IOException e) {
            Log.logException(e);
        }
    }

    /**
     * Replace the action manager such that it gets a "fresh" copy of the extension registry
     *
     * @param actionManager
     */
    private void setActionManager(ActionManager actionManager) {
        fActionManager = actionManager;
    }

    /**
     * Classic Windows appearance keeps the stock bordered scroller. Everywhere else a subclass
     * discards any border set later, including one set by a look and feel update, and the viewport
     * border is cleared as well.
     */
    private static MJScrollPane buildTableScroller(final FileTable table) {
        if (PlatformInfo.isWindowsClassicAppearance()) {
            return new MJScrollPane(table);
        }

        MJScrollPane scroller = new MJScrollPane(table) {
            @Override
            public void setBorder(Border x) {
                super.setBorder(null);
            }
        };

        scroller.setBorder(null);
        scroller.setViewportBorder(null);
        if (PlatformInfo.isMacintosh()) {
            // On the Mac the corner above the vertical scrollbar is filled with a transparent
            // header cell renderer, rendered with a null table, empty value and row -1, wrapped in
            // a panel.
            Component corner = new JTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(null, "", false, false, -1,
                            0);
            ((JComponent) corner).setOpaque(false);
            MJPanel wrapper = new MJPanel(new BorderLayout(0, 0));
            wrapper.add(corner, BorderLayout.CENTER);
            scroller.setCorner(MJScrollPane.UPPER_RIGHT_CORNER, wrapper);
        }
        return scroller;
    }

    /**
     * Each monitor change sets the wait cursor or the default cursor on the component and repaints
     * it.
     */
    private static WorkMonitor buildWorkMonitor(
            final Component waitCursorComponent) {
        final WorkMonitor monitor = new WorkMonitor();
        monitor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (monitor.shouldUseWaitCursor()) {
                    waitCursorComponent.setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                } else {
                    waitCursorComponent.setCursor(Cursor.getDefaultCursor());
                }
                waitCursorComponent.repaint();
            }
        });
        return monitor;
    }

    /**
     * Returns the first expansion provider of type FileSystemExpansionProvider in the
     * configuration, or null when there is none.
     */
    private static FileSystemExpansionProvider getFileSystemExpansionProvider(
            GroupingTableConfiguration<FileSystemEntry> configuration) {
        for (ExpansionProvider<FileSystemEntry> provider : configuration
                .getExpansionProviders()) {
            if (provider instanceof FileSystemExpansionProvider) {
                return (FileSystemExpansionProvider) provider;
            }
        }
        return null;
    }

    /**
     * canClose does the shutdown work, stopping passive file system monitoring and releasing
     * MATLAB-accessible entries, and always returns true so it never blocks MATLAB from closing;
     * close does nothing.
     */
    private void stopFileSystemMonitoringOnShutdown() {
        desktopExplorerAdapter.addMatlabThreadCloser(new DTWindowCloser() {
            public boolean canClose() {
                RealFileSystem.stopPassiveMonitoring();
                MLFileSystemUtils.releaseAllMatlabAccessibleEntries();
                return true;
            }

            public void close() {
            }
        });
    }

    /**
     * Show the explorer clients
     */
    public static void invoke() {
        // Runs on the event dispatch thread; getInstance may build the tool there before it is
        // added as a client under NAME.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                Explorer explorer = Explorer.sInstance;
                desktopExplorerAdapter.addClient(getInstance(), NAME);
            }
        });
    }

    /**
     * Sets the file browser title
     * 
     * @param title
     *            the title of the file browser
     */
    public void setTitle(String title) {
        // Public override that only delegates; the address bar's title listener calls it.
        super.setTitle(title);
    }

    /**
     * History is stored in the ExplorerPrefs History preference, capped by HistorySize. The popup
     * customizer appends a help item, the shared move toolbar action and a customize item to the
     * address bar's popup menu.
     */
    private AddressBar buildAddressBar(final NavigationContext context,
            final WorkMonitor monitor) {
        NavigationHistory history = new NavigationHistory(context,
                ExplorerPrefs.History, ExplorerPrefs.HistorySize);
        final AddressBar addressBar = new AddressBar(context, history, monitor,
                Arrays.asList(AddressBarMode.values()),
                new PopupMenuCustomizer() {
                    public void customize(JPopupMenu popupMenu) {
                        popupMenu.addSeparator();
                        popupMenu
                                .add(new MJAbstractAction(ExplorerResources
                                        .getString("csh.addressbar")) {

                                    public void actionPerformed(ActionEvent e) {
                                        MLHelpServices
                                                .cshDisplayTopic(
                                                        Explorer.getInstance(),
                                                        MLHelpServices
                                                                .getMapfileName(
                                                                        "matlab",
                                                                        "env_csh"),
                                                        "matlab_env_filebrowser_navigation");
                                    }
                                });
                        popupMenu.addSeparator();
                        // The same MoveToolbarAction instance appears in every popup, so its label
                        // reflects the last borrowToolbar or returnToolbar call.
                        popupMenu.add(getMoveToolbarAction());

                        popupMenu.add(new MJAbstractAction(ExplorerResources
                                .getString("toolbar.popup.customize")) {
                            public void actionPerformed(ActionEvent e) {
                                // fToolbar is read when the item is chosen, not when the bar is
                                // built, which matters because buildAddressBar runs in the
                                // constructor before fToolbar is assigned.
                                desktopExplorerAdapter.showToolBarCustomizationPanel(fToolbar.getCustomizationPanelKey());
                            }
                        });
                    }
                });
        // Leaving search mode while the context is still searching ends the search; an
        // InvalidLocationException from endSearch is ignored.
        addressBar.addStateChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!addressBar.getMode().equals(AddressBarMode.SEARCH_MODE)
                        && context.isSearching()) {
                    try {
                        context.endSearch();
                    } catch (InvalidLocationException ile) {
                        /* this should never occur */
                    }
                }
            }
        });
        // Search text changes pass through this request filter, whose runnable moves to the event
        // dispatch thread to build criteria and apply them.
        final RequestFilter searchFilter = new RequestFilter(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Null text leaves criteria null, which ends the search. Text that
                        // SearchCriteria rejects with PatternSyntaxException shows a warning
                        // dialog quoting the text, for example 'a[', and also leaves criteria
                        // null, so an invalid pattern ends the search.
                        SearchCriteria criteria = null;
                        if (addressBar.getSearchText() != null) {
                            try {
                                criteria = new SearchCriteria(
                                        addressBar.getSearchText());
                            } catch (PatternSyntaxException e) {
                                MJOptionPane
                                        .showMessageDialog(
                                                SwingUtilities
                                                        .getRoot(Explorer
                                                                .sInstance),
                                                MessageFormat.format(
                                                        ExplorerResources
                                                                .getString("search.error.message"),
                                                        "'"
                                                                + addressBar
                                                                        .getSearchText()
                                                                + "'"),
                                                ExplorerResources
                                                        .getString("search.error.title"),
                                                MJOptionPane.WARNING_MESSAGE);
                            }
                        }
                        setSearchCriteria(criteria);
                    }
                });
            }
        }, 500);
        searchFilter.setName("CDB Search Request Filter");
        // Every text change cancels requests that have not run yet before filing a new one, so a
        // burst of changes leads to one criteria update for the latest text.
        addressBar.addSearchTextListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                searchFilter.cancelPendingRequests();
                searchFilter.request();
            }
        });
        addressBar.getComponent().setName("AddressBar"); //$NON-NLS-1$
        addressBar.getComponent()
                .getAccessibleContext()
                .setAccessibleName(ExplorerResources.getString("title"));
        return addressBar;
    }

    /**
     * Get a lazily-initialized property of the tool
     * 
     * @param property
     *            <code>DTProperty</code> defining the requested property.
     * @return the requested property, or <code>null</code> if no value has been
     *         provided for the defined property.
     */
    public Object getLazyProperty(DTProperty property) {
        // A new menu is built on each request for CONTEXT_MENU, so it reflects the current action
        // manager and column state; any other property yields null.
        if (property.equals(DTProperty.CONTEXT_MENU)) {
            JMenu itemPopupMenu = new MJMenu();
            // Add "Create New ..." menu
            final MJMenu newFileMenu = new MJMenu(ExplorerResources.getString("tooltip.newfile"));
            newFileMenu.setName("menu.newfile");
            ActionMenuBuilder builder = new ActionMenuBuilder(itemPopupMenu);
            builder.populateMenu(fTable, fActionManager, newFileMenu);
            return itemPopupMenu;
        }
        return null;

    }

    /**
     * Get the detail viewer for ui automation
     */
    public DetailViewer getDetailViewer() {
        return fDetailViewer;
    }

    /**
     * Wraps a possibly null menu; each add method does nothing when no menu was given.
     */
    private class ActionMenuBuilder {
        private JMenu iMenu;

        ActionMenuBuilder(JMenu menu) {
            iMenu = menu;
        }

        void add(JMenuItem item) {
            if (iMenu != null) {
                iMenu.add(item);
            }
        }

        void add(Action action) {
            if (iMenu != null) {
                iMenu.add(action);
            }
        }

        void addSeparator() {
            if (iMenu != null) {
                iMenu.addSeparator();
            }
        }

        /**
         * Fills the menu in this order: a "new" submenu with the new folder option followed by the
         * new file options, a separator, the comparison tool and Find Files actions, another
         * separator, then the show, sort and group column menus. The new file options are read
         * from fTable, which is the same table passed in by getLazyProperty.
         */
        void populateMenu(FileTable table, ActionManager actionManager, MJMenu newFileMenu) {
            // Add menu items specific to file browser (New Folder, New File)            
            newFileMenu.add(MenuUtils.getNewFolderOption(table));
            
            // Add the new file options
            final List<MJAbstractAction> newActions = MenuUtils.getNewFileOptions(fTable);
            for (MJAbstractAction action: newActions) {
                newFileMenu.add(action);
            }

            if (newFileMenu != null) {
                this.add(newFileMenu);
            }
            this.addSeparator();

            add(desktopExplorerAdapter.getLaunchComparisonToolAction());
            add(actionManager.getAction(CoreActionID.FIND_FILES));
            this.addSeparator();
            // Column show, sort and group menus
            final ColumnActions<FileSystemEntry> actions = table
                    .getColumnActions();
            // The group, sort and show menus are created fresh from the table's column actions but
            // are added in show, sort, group order.
            MJMenu groupByMenu = actions.createGroupingMenu();
            MJMenu sortByMenu = actions.createSortingMenu();
            MJMenu showMenu = actions.createShowMenu();
            this.add(showMenu);
            this.add(sortByMenu);
            this.add(groupByMenu);
        }
    }

    /**
     * Toggles whether the folder bar sits below the toolstrip through the adapter, reading the
     * current setting at construction to pick the initial label.
     */
    private class MoveToolbarAction extends MJAbstractAction {

        MoveToolbarAction() {
            super("");

            final boolean isBelowToolstrip = desktopExplorerAdapter
                    .isCurrentFolderBarBelowToolstrip();
            updateLabel(isBelowToolstrip);
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Writes the negation of the current setting; the label is not changed here, because
            // borrowToolbar and returnToolbar set it when the toolbar actually moves.
            final boolean isBelowToolstrip = desktopExplorerAdapter
                    .isCurrentFolderBarBelowToolstrip();
            desktopExplorerAdapter
                    .setCurrentFolderBarBelowToolstrip(!isBelowToolstrip);
        }

        /**
         * A true argument selects the "move back in" text and false selects the "move below
         * toolstrip" text.
         */
        private void updateLabel(final boolean isBelowToolstrip) {
            setName(ExplorerResources
                    .getString(isBelowToolstrip ? "toolbar.popup.moveBackIn"
                            : "toolbar.popup.moveBelowToolstrip"));
        }
    }

    /**
     * Keeps a path affordance in step with the PathAffordanceEnabled preference. When enabled, a
     * new affordance is added to both stored configurations and to whatever configuration the
     * table currently holds; when disabled, an existing one is removed from all three and
     * disposed. A SettingException is rethrown as RuntimeException.
     */
    private class PathAffordanceAdapter {
        private PathAffordance pathAffordance;

        PathAffordanceAdapter() {
            final Runnable toggler = new Runnable() {
                public void run() {
                    try {
                        if (ExplorerPrefs.PathAffordanceEnabled.get()) {
                            pathAffordance = new PathAffordance(
                                    MatlabPathModel.getInstance(),
                                    new FileSystemExpansionProviderProvider() {
                                        public FileSystemExpansionProvider get() {
                                            // Resolved on each call against fCurrentConfiguration,
                                            // so the affordance follows the active configuration
                                            // across search switches.
                                            return getFileSystemExpansionProvider(fCurrentConfiguration);
                                        }
                                    });
                            fNonSearchConfiguration.addAffordance(pathAffordance);
                            fSearchConfiguration.addAffordance(pathAffordance);
                            fTable.getConfiguration().addAffordance(
                                    pathAffordance);
                        } else if (pathAffordance != null) {
                            fNonSearchConfiguration.removeAffordance(pathAffordance);
                            fSearchConfiguration.removeAffordance(pathAffordance);
                            fTable.getConfiguration().removeAffordance(
                                    pathAffordance);
                            pathAffordance.dispose();
                        }
                    } catch (SettingException e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            // The first toggle is deferred with invokeLater, so it runs on the event dispatch
            // thread after the constructor returns; later preference changes run it there as well.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    toggler.run();
                }
            });

            try {
                ExplorerPrefs.PathAffordanceEnabled
                        .addListener(new SettingAdapter() {
                            public void settingChanged(SettingChangeEvent e) {
                                MJUtilities.runOnEventDispatchThread(toggler);
                            }
                        });
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * On the event dispatch thread the JavaScript panel is replaced by the table's default
     * component in the same parent, and only if the panel still has a parent; otherwise nothing
     * changes.
     */
    private void switchToJavaCFB() {
        // UI Ops for JS CFB to Java CFB switch
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final JComponent jsContainerPanel = Explorer.jsContainerPanel;

                // Only swap while the JS container is still attached
                final boolean isJsContainerPanelNotDisposed = jsContainerPanel.getParent() != null;

                // Replace the JS UI container with the Java table component.
                if(isJsContainerPanelNotDisposed) {
                    final Container parentContainer = jsContainerPanel.getParent();
                    parentContainer.remove(jsContainerPanel);
                    parentContainer.add(Explorer.sInstance.fTable.getDefaultComponent());
                }
            }
        });
    }

    /**
     * When the switch turns on, it calls switchToJSCFB and logs any exception; when it turns off,
     * it calls switchToJavaCFB. It is attached only from the creation path in getInstance.
     */
    private void attachCFBSwitchSettingsListener() {
        // Attach feature switch listener
        final FeatureSwitchListener jsCfbFeatureSwitchListener = new FeatureSwitchListener() {
            @Override
            public void handle(final boolean isJsCfbSwitchOn) {
                if(isJsCfbSwitchOn){
                    try {
                        sInstance.switchToJSCFB();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                } else {
                    sInstance.switchToJavaCFB();
                }
            }
        };

        EmbeddedJsCfb.addFeatureSwitchListener(jsCfbFeatureSwitchListener);
    }

    /**
     * The JavaScript container is created on the calling thread and stored in the static field
     * before the swap, so a creation failure propagates to the caller with nothing swapped, and
     * switchToJavaCFB later finds this new panel. The swap itself runs later on the event dispatch
     * thread, inside fTable's parent.
     */
    public void switchToJSCFB() throws Exception {
        // Load the JS CFB UI container.
        jsContainerPanel = JavaScriptCurrentFolderInstance.createJSContainerPanel();
        SwingUtilities.invokeLater(new Runnable() {
            /**
             * Replace the Java table component with the JS UI container.
             */
            @Override
            public void run() {
                final Container parentContainer = sInstance.fTable.getParent();
                parentContainer.remove(sInstance.fTable.getDefaultComponent());
                parentContainer.add(jsContainerPanel);
            }
        });
    }

    // ==========================================================================
    // DTClient Implementation
    // ==========================================================================

    /** {@inheritDoc} */
    @Override
    public void requestFocus() {
        // Focus requests on the client are redirected to the table.
        fTable.requestFocus();
    }

    /** {@inheritDoc} */
    @Override
    public boolean requestFocusInWindow() {
        // Reports true whether or not the table actually gains focus.
        fTable.requestFocus();
        return true;
    }

    /**
     * Removes the toolbar component from the Current Folder and returns it,
     * so that a containing panel can place it elsewhere. The focus traversal
     * policy is rebuilt without the toolbar.
     *
     * @return the toolbar
     */
    public JToolBar borrowToolbar() {
        // After removal the label switches to the "move back in" text, and setupFocus rebuilds the
        // traversal cycle, now checking whether the address bar is still inside this panel.
        remove(fToolbar.getComponent());
        ((MoveToolbarAction) getMoveToolbarAction()).updateLabel(true);
        setupFocus();

        // Force the UI to update to account for toolbar removal
        revalidate();
        repaint();

        return fToolbar.getComponent();
    }

    /**
     * Returns ownership of the Current Folder's toolbar component to the
     * Current Folder and rebuilds its focus traversal policy.
     */
    public void returnToolbar() {
        // Re-adds the toolbar in NORTH and restores the "move below toolstrip" label before
        // rebuilding focus.
        add(fToolbar.getComponent(), BorderLayout.NORTH);
        ((MoveToolbarAction) getMoveToolbarAction()).updateLabel(false);
        setupFocus();

        // Force the layout to update to account for toolbar reinsertion
        revalidate();
        repaint();
    }

    /**
     * Get the folder bar (Current Folder toolbar) for a toolstrip
     * 
     * @return the folder bar
     */
    public ExplorerToolbar getToolbar() {
        return fToolbar;
    }

    /**
     * This panel is made a focus cycle root. Both variants start from the table and step through
     * the detail viewer's button and component; the address bar is included only when it is a
     * descendant of this panel, for example while the toolbar is not borrowed.
     */
    private void setupFocus() {
        setFocusCycleRoot(true);
        FocusTraversalPolicyBuilder builder;
        if (SwingUtilities.isDescendingFrom(fAddressBar.getComponent(), this)) {
            builder = new FocusTraversalPolicyBuilder(fTable,
                    fAddressBar.getComponent());
            builder.addNextStep(fDetailViewer.getButton());
            builder.addNextStep(fDetailViewer.getComponent());
            builder.addNextStep(fAddressBar.getComponent());
        } else {
            builder = new FocusTraversalPolicyBuilder(fTable,
                    fDetailViewer.getComponent());
            builder.addNextStep(fDetailViewer.getButton());
            builder.addNextStep(fDetailViewer.getComponent());
        }

        setFocusTraversalPolicy(builder.getPolicy());
    }

    /**
     * When the context moves, MATLAB's working directory is changed to match, unless the move was
     * caused by MATLAB itself, as recorded in fSuppressCdReaction, or the directory already equals
     * the new location. For example, opening folder y while MATLAB is in /x calls setCWD with /x/y
     * and an observer for the context.
     */
    private void cdOnDocumentContextNavigation() {
        fContext.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation argOldLocation,
                    FileLocation argNewLocation) {
                final FileLocation suppress = fSuppressCdReaction;
                if (suppress != null && suppress.equals(argNewLocation)) {
                    return;
                }
                // java.io.File equality compares abstract pathnames, so a location that already
                // matches the working directory does not trigger a redundant cd.
                File file = new File(argNewLocation.toString());
                // get value first, then convert to file
                // avoid the case MatlabPath.getCWD() =null
                if (MatlabPath.getCWD() == null
                        || !file.equals(new File(MatlabPath.getCWD()))) {
                    MatlabPath.setCWD(file.getAbsolutePath(),
                            new MatlabCdOperationObserver(fContext));
                }
            }

            public void searchStarted(SearchCriteria criteria) {
            }

            public void searchEnded() {
            }
        });
    }

    /**
     * Reacts only to CWD_CHANGE commands and ignores a null or empty working directory; the
     * directory is case-corrected and followed only if it exists on disk, after which source
     * control is checked for it.
     */
    private void navigateDocumentContextOnCd() {
        MatlabPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!e.getActionCommand().equals("CWD_CHANGE")) {
                    return;
                }
                // check null first, then do 'eqauls'. Avoid null problem
                if (MatlabPath.getCWD() == null || MatlabPath.getCWD().isEmpty()) {
                    // Do nothing.
                } else {
                    try {
                        FileLocation directory = new FileLocation(MLFileSystemUtils.getCaseCorrectFile(MatlabPath
                                .getCWD()));
                        File file = directory.toFile();
                        if (file.exists()) {
                            // Set before setLocation so that, when the navigation listener sees
                            // this location, it does not call setCWD back into MATLAB.
                            fSuppressCdReaction = directory;
                            fContext.setLocation(directory);
                            SourceControlManager.checkForSourceControl(file);
                        }
                    } catch (InvalidLocationException ile) {
                        /* this should never occur */
                        fSuppressCdReaction = null;
                    }
                }
            }
        });
    }

    /*
     * This method is to clear the search box and end search when another
     * navigation event occurs.
     */
    private void clearSearchBoxOnSearchEnd() {
        // Any navigation returns the address bar to its default mode; a search ending changes the
        // mode only if the bar is still in search mode.
        fContext.addNavigationListener(new NavigationListener() {

            public void searchStarted(SearchCriteria criteria) {
            }

            public void navigationChange(FileLocation oldLocation,
                    FileLocation newLocation) {
                fAddressBar.setMode(fAddressBar.getDefaultMode());
            }

            public void searchEnded() {
                if (fAddressBar.getMode().equals(AddressBarMode.SEARCH_MODE)) {
                    fAddressBar.setMode(fAddressBar.getDefaultMode());
                }
            }
        });
    }

    /**
     * Switch between two separate configurations when participating in
     * searches so that we can retain sort and group settings among searches
     * and still have a separate configuration when not participating in
     * searches.
     */
    private void switchTableConfigurationOnSearchOrEnd() {
        // A navigation is treated as a search end. A search start switches to the search
        // configuration only if that configuration is not already active, so refining a search
        // keeps its layout. For example, searching "foo" switches to search, typing "food" keeps
        // it, and opening a folder switches back. Each switch happens on the event dispatch
        // thread, stores the value returned by switchConfiguration, rescales width estimates and
        // then updates fCurrentConfiguration.
        fContext.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation,
                    FileLocation newLocation) {
                searchEnded();
            }

            public void searchStarted(SearchCriteria criteria) {
                if (isInSearchMode()) {
                    return;
                }
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fNonSearchConfiguration = fTable.getConfiguration()
                                .switchConfiguration(fSearchConfiguration);
                        fTable.updateWidthEstimateScaleFactor();
                        fCurrentConfiguration = fSearchConfiguration;
                    }
                });
            }

            public void searchEnded() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        if (!fCurrentConfiguration
                                .equals(fNonSearchConfiguration)) {
                            fSearchConfiguration = fTable.getConfiguration()
                                    .switchConfiguration(
                                            fNonSearchConfiguration);
                            fTable.updateWidthEstimateScaleFactor();
                            fCurrentConfiguration = fNonSearchConfiguration;
                        }
                    }
                });
            }
        });
    }

    /**
     * @return true when this document's configuration corresponds to the
     *         configuration of its file system search results
     */
    public boolean isInSearchMode() {
        // Compares with equals against the stored search configuration reference, which is updated
        // on every switch.
        return fCurrentConfiguration.equals(fSearchConfiguration);
    }

    /** {@inheritDoc} */
    @Override
    public void doLayout() {
        // Runs on every layout pass, so fSplitPane.initialize is queued again after each one, not
        // only the first.
        super.doLayout();

        // Initialize the split pane after this layout pass
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSplitPane.initialize();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void paint(final Graphics g) {
        super.paint(g);

        // Check that the high contrast setting has not changed and ensure
        // that any toolbar icons currently displayed are updated.
        final boolean isHighContrast = MJUtilities.isHighContrast();
        // The static cache is updated before fixing icons, so the refresh happens once per change
        // and not on every paint.
        if (Explorer.sIsHighContrast != isHighContrast) {
            Explorer.sIsHighContrast = isHighContrast;
            ToolbarUtils.fixLook(fToolbar.getComponent());
        }
    }
    
    // ==========================================================================
    // (Sub)component accessors
    // ==========================================================================

    public AddressBar getAddressBar() {
        return fAddressBar;
    }
    
    /**
     * Null ends any search; other criteria start a search from the current location. An
     * InvalidLocationException from either call is rethrown as IllegalStateException.
     */
    public void setSearchCriteria(SearchCriteria criteria) {
        try {
            if (criteria == null) {
                fContext.endSearch();
            } else {
                // The predicate accepts every entry, so only the criteria restrict the results.
                fContext.search(criteria, new Predicate<FileSystemEntry>() {
                    public boolean accept(FileSystemEntry file) {
                        return true;
                    }
                });
            }
        } catch (InvalidLocationException x) {
            // this should never happen!
            throw new IllegalStateException(x);
        }
    }
    
    public FileTable getTable() {
        return fTable;
    }
    
    public NavigationContext getContext(){
        return fContext;
    }

    public WorkMonitor getWorkMonitor(){
        return fWorkMonitor;
    }
    
    /**
     * Created on first use; borrowToolbar and returnToolbar cast the result back to
     * MoveToolbarAction to update its label.
     */
    Action getMoveToolbarAction() {
        if (fMoveToolbarAction == null) {
            fMoveToolbarAction = new MoveToolbarAction();
        }
        
        return fMoveToolbarAction;
    }
}
