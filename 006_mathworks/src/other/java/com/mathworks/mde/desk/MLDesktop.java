/*
 * Builds and runs the engine's desktop. It is a lazily created singleton subclass of Desktop that
 * lays out the docked tools from bundled XML. It creates its frames, menu bar and toolbar through
 * factory overrides, and supplies the cached Swing actions those menus use. When initMainFrame is
 * called off the event thread, it hands itself to Initializer, which re-enters it on the event
 * dispatch thread to build the frame; afterwards the instance listens for execution events.
 * stateChanged turns those events into status text and holds graphics-busy states behind a
 * one-shot timer whose expiry calls actionPerformed.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.Support;
import com.mathworks.mde.cmdwin.CmdWinMLIF;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.updates.UpdateCheck;
import com.mathworks.mlservices.MLCommandHistoryServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktop;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLayoutLibrary;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * <b>This is a non-published internal class.</b>
 * The MATLAB-specific implementation of
 * <code>Desktop</code>.  It implements the menu action listeners corresponding
 * to MATLAB's menu structure.
 * It also monitors and displays the MATLAB engine status.
 * @see Desktop
 */

public class MLDesktop extends Desktop 
                       implements ActionListener, MLExecutionListener, MatlabDesktop {

    /* Matlab reference. */
    private Matlab fMatlab = new Matlab();

    /** Status of MATLAB, an index into sMatlabStatusText.
     *  0 - Waiting for MATLAB
     */
    private int fMatlabStatus = 0;
    /**
     * Status index that stateChanged holds back while the busy timer is pending. actionPerformed
     * copies it into fMatlabStatus when the timer fires, so it must always be a valid index into
     * sMatlabStatusText.
     */
    private int fPendingStatus;
    
    /** Whether graphics is busy, as last reported by MATLAB. */
    private boolean fHgIsBusy;

    /** Flag indicating when a busy timer is pending. */
    private boolean fBusyTimerPending;
    
    /** Set while the main frame is being created. */
    private boolean fIsCreatingMainFrame;
    /**
     * When true, selectionPermitted refuses selection for any figure client added or shown while
     * an editor-group client is selected, whatever the figure's location.
     */
    private boolean fRetainEditorFocus;
    
    /** Flag indicating whether MATLAB has a compiler license. */
    private boolean fHasCompilerLicense;
    
    /** Timer that determines when the busy state will become apparent
     *  in the UI.
     */
    private Timer fBusyTimer;

    /** DropTargetListener used when the user drags a file over the Desktop. */
    DropTargetListener fDropListener;
    
    /** Look up table of help actions specific to each component. */
    private Map fComponentHelpActionTable = new Hashtable();    
   
    /** File menu actions */
    private Action fNewMFileAction;
    /**
     * Every action field below starts as null and is filled by its getter on first use, so the
     * same Action instance is shared by every menu bar and toolbar that asks for it. stateChanged
     * checks several of these for null because they may not exist yet when startup completes.
     */
    private Action fNewFigureAction;
    private Action fNewVariableAction;
    private Action fNewModelAction;
    private Action fNewGUIAction;
    private Action fOpenAction;
    private Action fCloseDesktopAction;
    private Action fImportAction;
    private Action fSaveWorkspaceAction;
    private Action fSetPathAction;
    private Action fPreferencesAction;
    private Action fQuitAction;
 
    /** Edit menu actions */
    private Action fPasteSpecialAction;
    private Action fFindFilesAction;
    private Action fClearCommandAction;
    private Action fClearHistoryAction;
    private Action fClearWorkspaceAction;
    
    /** Web menu actions */
    private Action fVisitWebSiteAction;
    /**
     * Each web action is a WebAction built with a resource key, one of the WEB_ constants and a
     * menu merge tag; see the getVisit methods.
     */
    private Action fVisitMatlabCentralAction;
    private Action fVisitFileExchangeAction;
    private Action fVisitNewsGroupsAction;
    private Action fVisitNewslettersAction;
    private Action fVisitNewProductsAction;
    private Action fVisitLoginAction;
    private Action fVisitPasscodesAction;
    private Action fVisitTrialsAction;
    private Action fVisitStudentFAQAction;
    private Action fVisitStudentCenterAction;
    private Action fVisitStoreAction;
    private Action fVisitTechSupportAction;
    private Action fVisitTrainingAction;
    
    /** Help menu actions */
    private Action fFullHelpAction;
    /**
     * Built by HelpProductPageAction with the product name "matlab" and a platform-dependent
     * accelerator; see getMatlabHelpAction.
     */
    private Action fMatlabHelpAction;
    private Action fDesktopHelpAction;
    // The component Help actions are different in each docked document.
    private Action fCheckForUpdatesAction;
    private Action fDemosAction;
    private Action fStudentActivationAction;
    private Action fTermsOfUseAction;
    private Action fPatentsAction;
    private Action fAboutAction;

    /** Toolbar actions */
    private Action fLaunchSimulinkAction;
    private Action fLaunchGuideAction;
    private Action fLaunchProfilerAction;
    private Action fShowHelpAction;
    
    /** Resource bundle for the desktop strings. */
    static ResourceBundle sMLRes = 
        ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Holds the single instance that getInstance creates. It is package-visible, so classes in
     * this package can read it directly, but only getInstance assigns it.
     */
    static MLDesktop sInstance;

    /** String used by menu actions, popups, and the title bar */
    private static final String MATLAB = "MATLAB";
    
    /** Key used by user preferences to prompt for MATLAB shutdown confirmation. */
    private static final String EXIT_CONFIRM = "MatlabExitConfirm";

    /** Only show busy if time exceeds {@link #BUSY_DELAY}. */
    private static final int BUSY_DELAY = 250; // ms

    /** MATLAB status strings.  Status numbers match the index into this
     *  string array.
     */
    private static final String[] sMatlabStatusText = {
        sMLRes.getString("status.WaitingForMATLAB"),
        sMLRes.getString("status.Idle"),
        sMLRes.getString("status.IdleAndProfiling"),
        sMLRes.getString("status.Busy"),
        sMLRes.getString("status.BusyAndProfiling"),
        sMLRes.getString("status.Paused"),
        sMLRes.getString("status.AtBreak"),
        sMLRes.getString("status.AwaitingInput"),
        sMLRes.getString("status.CompletingBlock"),
        sMLRes.getString("status.Busy"),
    };

    /** Information about MATLAB's docked documents. */
    
    /** The list of class names. */
    private static final String[] sClassTable = {
        "com.mathworks.mde.cmdwin.CmdWin",
        "com.mathworks.mde.cmdhist.CmdHistoryWindow",
        "com.mathworks.mde.filebrowser.FileBrowser",
        "com.mathworks.mde.workspace.WorkspaceBrowser",
        "com.mathworks.mde.help.HelpBrowser",
        "com.mathworks.mde.profiler.Profiler",
        "com.mathworks.mde.editor.EditorViewContainer",
        "com.mathworks.mde.array.ArrayEditor",
        "com.mathworks.hg.peer.FigurePeer",
        "com.mathworks.mde.webbrowser.WebBrowser"
    };

    /* Indices for class list entries. */
    private static final int COMMAND_WINDOW     = 0;
    /**
     * These indices address the parallel tables sClassTable, sNameTable and sHelpData, so all
     * three arrays must keep the same order and length. For example, index 7 is the ArrayEditor
     * class, the "Array Editor" name and the array editor help topic. Indices below
     * SINGLETON_COUNT are the tools showSingleton and closeSingleton accept.
     */
    private static final int COMMAND_HISTORY    = 1;
    private static final int FILE_BROWSER       = 2;
    private static final int WORKSPACE_BROWSER  = 3;
    private static final int HELP_BROWSER       = 4;
    private static final int PROFILER           = 5;
    private static final int EDITOR             = 6;
    private static final int ARRAY_EDITOR       = 7;
    private static final int FIGURE             = 8;
    private static final int WEB_BROWSER        = 9;
    
    /** The number of entries in sClassTable that correspond to singletons
     *  documents.
     */
    private static final int SINGLETON_COUNT = 6;
    
    /** MATLAB singleton names.  Used to register the singletons with the Desktop.
     * 
     */
    private static final String[] sNameTable = {
        "Command Window",
        "Command History", 
        "Current Directory",
        "Workspace",
        "Help",
        "Profiler",
        "Editor/Debugger",
        "Array Editor",
        null,
        "Web"
    };
    
    /* Help data for components. */
    private static final String[][] sHelpData = {
        { "Command Window",          "matlab_env", "matlabenvironment_commands" },
        { "Command History",         "matlab_env", "matlabenvironment_commandhistory" },
        { "Current Directory Browser", "matlab_env", "matlabenvironment_filebrowser" },
        { "Workspace Browser",       "matlab_env", "matlabenvironment_workspacebrowser" }, 
        { "Help Browser",            "matlab_env", "matlabenvironment_helpbrowser" },
        { "Profiler",                "matlab_env", "measuring_performance" },
        { "M-file Editor",           "matlab_env", "matlabenvironment_editordebugger" },
        { "Array Editor",            "matlab_env", "matlabenvironment_arrayeditor" },
        { "Figures",                 null,         null },
        { "Web Browser",             null,         null }
    };

    /* The list of group names. */
    private static final String[] sGroupNames = { 
        "Editor",
        "Figures",
        "Web Browser",
        "Array Editor"
    };  
    
    /**
     * Indices into sGroupNames. Each one is also a position in sGroupToClientName, which maps a
     * group to the class-table index of its documents.
     */
    private static final int EDITOR_GROUP       = 0;
    private static final int FIGURES_GROUP      = 1;
    private static final int WEB_BROWSER_GROUP  = 2;
    private static final int ARRAY_EDITOR_GROUP = 3;
    /**
     * Maps a group index to a class-table index. For example, WEB_BROWSER_GROUP (2) maps to
     * WEB_BROWSER (9), so PreferencesAction can turn a selected group name into the name used for
     * its preferences tab.
     */
    private static final int[] sGroupToClientName = { 
        EDITOR,
        FIGURE,
        WEB_BROWSER,
        ARRAY_EDITOR,
    };

    /** Standard Layouts. */
    private static final int DEFAULT_LAYOUT = 0;
    /**
     * The values 0, 1 and 2 follow the order of the first three factory layouts registered in
     * getLayoutLibrary; setDefaultLayout and its siblings pass them to restoreLayout.
     */
    private static final int COMMAND_ONLY_LAYOUT = 1;
    private static final int COMMAND_AND_HISTORY_LAYOUT = 2;

    /** Common URLs for actions. */
    static final String WEB_STORE = "http://www.vendor.example/pl_store";
    /**
     * Page addresses that WebAction opens through the engine's web command with the "-browser"
     * option. The products and login entries are picked per edition in their getters.
     */
    static final String WEB_SUPPORT = "http://www.vendor.example/pl_support";
    static final String WEB_TRAINING = "http://www.vendor.example/pl_training";

    static final String WEB_LOGIN = "http://www.vendor.example/pl_accesslogin";
    static final String WEB_PASSCODES = "http://www.vendor.example/pl_passcode";
    static final String WEB_TRIALS = "http://www.vendor.example/pl_trials";

    static final String WEB_MATLAB_CENTRAL = "http://www.vendor.example/pl_mlc";
    static final String WEB_FILE_EXCHANGE = "http://www.vendor.example/pl_fileexchange";
    static final String WEB_NEWSREADER = "http://www.vendor.example/pl_newsreader";

    static final String WEB_MATHWORKS = "http://www.vendor.example/pl_homepage";
    static final String WEB_PRODUCTS = "http://www.vendor.example/pl_products";
    static final String WEB_NEWSLETTERS = "http://www.vendor.example/pl_newsletters";

    static final String WEB_STUDENT_PRODUCTS = "http://www.vendor.example/pl_studentversion";
    static final String WEB_STUDENT_FAQ = "http://www.vendor.example/pl_studentfaq";
    static final String WEB_STUDENT_CENTER = "http://www.vendor.example/pl_studentcenter";

    /**
     * This is private for singleton protection.
     */
    private MLDesktop() {
        // The desktop name becomes the localized student prefix plus "MATLAB" in the student
        // edition and plain "MATLAB" otherwise. getTitle and getInitFile both start from this
        // name.
        super(Matlab.isStudentVersion() ? (sMLRes.getString("StudentVersion") + " " + MATLAB) : MATLAB, false);
        fDocumentContainment = 2;
    }

    /**
     * Instantiate on first get
     */
    public static synchronized MLDesktop getInstance() {
        // Synchronized lazy creation, so concurrent first callers still share one instance. The
        // constructor is private, so this is the only way to obtain the desktop.
        if (sInstance == null) {
            sInstance = new MLDesktop();
        }
        return sInstance;
    }

    /** 
     * Does the MATLAB-specific desktop initialization and creates the
     * main frame.
     */
    public void initMainFrame(boolean splash, boolean restoreLayout, boolean minimize) {

        // A second call after the frame exists does nothing. This also stops the re-entrant call
        // from Initializer from rebuilding a frame made by an earlier start.
        if (fMainFrame != null)
            return;

        // Building the frame must happen on the event dispatch thread. Callers on any other thread
        // take the else branch, which pushes this same method onto that thread and then finishes
        // startup from the calling thread.
        if (SwingUtilities.isEventDispatchThread()) {
            
            // One-shot timer whose expiry calls this object's actionPerformed. It exists only
            // after this branch has run, so setBusyDelay, getBusyDelay and stateChanged rely on
            // initMainFrame having run first; the execution listener is registered later in the
            // else branch.
            fBusyTimer = new Timer(BUSY_DELAY, this);
            fBusyTimer.setRepeats(false);

            // The bundled initial layout supplies the group and singleton definitions before the
            // superclass builds the frame. Any failure here, including a missing resource, is
            // caught and only printed, and startup carries on without them.
            URL url = MLDesktop.class.getResource("resources/InitialLayout.xml");
            InputStream is;
            try {
                is = url.openStream();
                SimpleElement iLayout = parseLayout(is);
                is.close();
                // The same parsed element feeds both calls, so groups and singletons come from one
                // layout file.
                addGroups(iLayout);
                addSingletons(iLayout);
            }
            catch (Exception e) {
                System.out.println(sRes.getString("error.ReadingConfigFile"));
            }
            
            // Key presses in the Figures group's empty area go to the command window's key
            // handler, so typing with no figure docked still reaches the command line. The check
            // covers the case where the layout did not define the group.
            DTGroup fig = getGroup(sGroupNames[FIGURES_GROUP]);
            if (fig != null) {
                fig.addEmptyKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        CmdWinMLIF.processKeyFromC(e);
                    }
                });
            }
            // Don't auto show the main frame.
            fAutoShowMain = false;
            // fAutoShowMain was cleared just above, so the superclass builds the frame without
            // showing it. The frames are shown later by the executor in the else branch, after the
            // splash screen has stopped.
            super.initMainFrame(splash, restoreLayout, minimize);

            if (fMainFrame != null) {
                // close figure group if there are no figures.
                if (fig != null && isGroupShowing(sGroupNames[FIGURES_GROUP])) {
                    // A restored layout may show the Figures group even though no figures exist
                    // yet. The empty group is closed so it does not occupy space in the main
                    // frame.
                    if (fig.getDocumentCount() == 0) {
                        closeGroup(sGroupNames[FIGURES_GROUP]);
                    }
                }
                // The main frame uses the same lazily created drop listener that addGroup attaches
                // to each group.
                fMainFrame.addDropTargetListener(getDropListener());
            }
        }
        else {
            // Run the initialization on the event dispatch thread.
            Runnable initialization = new Initializer(false, restoreLayout, minimize);
            // Read once here, off the event thread, before the frame is built; OpenAction reads it
            // later through hasCompilerLicense to decide whether to offer the deployment project
            // filter.
            fHasCompilerLicense = MLLicenseChecker.hasLicense("Compiler");
            // On Windows, when the desktop was not the requested start mode, the work goes through
            // SynchronousInvokeUtility's queue instead of invokeAndWait. The same rule is repeated
            // for the frame-showing step below.
            if (!startedWithMainFrame() && PlatformInfo.isWindows()) {
                SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                    initialization));
            }
            else {
                try {
                    // Blocks until Initializer has run. An exception thrown inside it arrives
                    // wrapped in InvocationTargetException and is unwrapped for the startup error
                    // dialog; an interruption is ignored.
                    SwingUtilities.invokeAndWait(initialization);
                } catch (InterruptedException e) {
                    // Interrupted while waiting for the initialization
                } catch (InvocationTargetException e) {
                    // indicates that initMainFrame got an exception
                    reportStartupError(e.getTargetException());
                }
            }
            
            // Stop the splash screen
            if (splash)
                stopSplash();
            
            // The main frame was not created
            if (fMainFrame == null)
                return;
            
            // Make sure the CW is selected
            Runnable executor = new Runnable() {
                // Shows every frame, then gives the command window client focus without activating
                // its frame. Any exception goes to reportStartupError, which may end the process.
                public void run() {
                    try {
                        showFrames();
                        showClientWithoutActivatingFrame(getDTClient(sNameTable[COMMAND_WINDOW]));
                    } catch (Exception e) {
                        reportStartupError(e);
                    }
                }
            };

            // Uses the same thread choice as the initialization step, so the frames are shown
            // through the same mechanism that built them.
            if (!startedWithMainFrame() && PlatformInfo.isWindows()) {
                SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                    executor));
            }
            else {
                try {
                    SwingUtilities.invokeAndWait(executor);
                } catch (InterruptedException e) {
                    // Interrupted while waiting for the frames to be shown
                } catch (InvocationTargetException e) {
                    // indicates that showing the frames got an exception
                    reportStartupError(e.getTargetException());
                }
            }
            
            // Add ourselves as a listener to status changes
            MLExecuteServices.addMLExecutionListener(this);

            // Put the pref to Show Confirmation Dialog
            ConfirmationDialogPrefsPanel.addDialogItem
                (sNameTable[COMMAND_WINDOW], sMLRes.getString("message.ClearCWPref"), CmdWinPrefs.getShowClearConfirmationPrefKey(), true);

            // Registers the general quit confirmation under EXIT_CONFIRM, the same key QueryClose
            // passes to the optional dialog, so the preference panel and the quit prompt share one
            // setting.
            ConfirmationDialogPrefsPanel.addDialogItem
                (sMLRes.getString("message.General"), sMLRes.getString("message.QuitPref"), EXIT_CONFIRM, false);

            // Let MATLAB know the desktop is up.
            MLExecuteServices.notifyDesktopComplete();
        }
    }

    /** Locate the locally stored startup configuration file. */
    protected File getInitFile(boolean makeDir) {
        // The student edition swaps fDTName to a fixed name only for the superclass lookup, giving
        // it a separate init file from the standard edition. The saved name is put back so titles
        // and other uses still see the normal name.
        File file;
        if (Matlab.isStudentVersion()) {
            String savedName = fDTName;
            fDTName = "StudentMATLAB";
            file = super.getInitFile(makeDir);
            fDTName = savedName;
        }
        else {
            file = super.getInitFile(makeDir);
        }
        return file;
    }

    /**
     * In headless mode it returns at once: nothing is printed, no dialog appears and
     * abortMainFrameInit is not called. Otherwise it prints the stack trace, shows a dialog and
     * then aborts initialization.
     */
    private void reportStartupError(Throwable e) {
        // Don't display any dialogs if we're in headless mode
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
            
        // Also, print the stack trace
        e.printStackTrace();
        
        // Build and display the message from the exception
        StackTraceElement[] elements = e.getStackTrace();
        String errorMessage = sRes.getString("error.ErrorStartingDesktop");
        // The dialog content is the exception followed by each stack frame. For example, a trace
        // of three frames yields a four-element array: the exception at index 0 and frames at
        // indices 1 to 3.
        final Object[] message = new Object[elements.length + 1];
        message[0] = e;
        for (int i = 0; i < elements.length; i++) {
            message[i + 1] = elements[i];
        }
        MJOptionPane.showMessageDialog(null, message, errorMessage, MJOptionPane.ERROR_MESSAGE);
        // Ends the process only when the desktop was the requested start mode, since without a
        // frame that session has nothing to show.
        abortMainFrameInit();
    }

    /**
     * Runnable that carries initMainFrame's arguments onto the event dispatch thread. The caller
     * always passes false for splash, so the splash screen is stopped only by the outer call.
     */
    class Initializer implements Runnable
    {
        boolean fSplash;
        boolean fRestoreLayout;
        boolean fMinimize;

        Initializer(boolean splash, boolean restoreLayout, boolean minimize) {
            fSplash = splash;
            fRestoreLayout = restoreLayout;
            fMinimize = minimize;
        }

        public void run() 
        {
            try {
                // When the system property mathworks.ErrorUponStartup is exactly "true", an
                // exception is thrown so that the startup error path runs.
                if ("true".equals(System.getProperty("mathworks.ErrorUponStartup"))) {
                    throw new Exception("Test Exception");
                }
                initMainFrame(fSplash, fRestoreLayout, fMinimize);
            } catch (Exception e) {
                reportStartupError(e);
            }
        }
    }

    /**
     * Calls System.exit(1) only when the desktop was the requested start mode; otherwise the
     * failure leaves the engine running without a main frame.
     */
    protected void abortMainFrameInit() {
        if (startedWithMainFrame())
            System.exit(1);
    }
    
    /**
     * Delegates to Support.wasLevelRequestedDesktop. This flag picks the close path in
     * attemptClose, the thread mechanism in initMainFrame and whether abortMainFrameInit exits.
     */
    boolean startedWithMainFrame() {
        return Support.wasLevelRequestedDesktop();
    }

    /**
     * Returning false means the superclass must not require a main frame; initMainFrame returns
     * early when none was created.
     */
    protected boolean mustHaveMainFrame() {
        return false;
    }
    
    boolean hasCompilerLicense() {
        return fHasCompilerLicense;
    }
    
    public void setRetainEditorFocus(boolean retainEditorFocus) {
        fRetainEditorFocus = retainEditorFocus;
    }
    
    public boolean isDockedMinMaxEnabled() {
        return true;
    }
    
    /**
     * Only a request to select is checked. The existing client for the component is looked up so
     * selectionPermitted can read its group; for a component not yet registered, the lookup gives
     * null and selection is permitted.
     */
    public void addClient(Component clientComponent,
                          String name,
                          boolean showIt,
                          DTLocation location,
                          boolean select,
                          DTClientListener listener) {
        if (select) {
            DTClient client = (DTClient) fComponentToClientMap.get(clientComponent);
            select = selectionPermitted(client, location);
        }
        super.addClient(clientComponent, name, showIt, location, select, listener);
    }
    
    /**
     * Same rule as addClient, applied to the newGroup flag: it is cleared whenever
     * selectionPermitted refuses.
     */
    public void showClient(Component clientComponent,
                           DTLocation location,
                           boolean newGroup) {
        if (newGroup) {
            DTClient client = (DTClient) fComponentToClientMap.get(clientComponent);
            newGroup = selectionPermitted(client, location);
        }
        super.showClient(clientComponent, location, newGroup);            
    }

    /**
     * Refuses only one case: a Figures-group client while the selected client is in the Editor
     * group. Then it returns false if fRetainEditorFocus is set. Otherwise, with a location, it
     * returns true only for an undocked one; with no location, it returns true only if shouldDock
     * says the figure will not dock. Every other combination, including no selected client,
     * returns true.
     */
    private boolean selectionPermitted(DTClient client, DTLocation location) {
        if (client != null && sGroupNames[FIGURES_GROUP].equals(client.getGroupName())) {
            DTClient selectedClient = getSelectedClient();
            if (selectedClient != null) {
                if (sGroupNames[EDITOR_GROUP].equals(selectedClient.getGroupName())) {
                    if (fRetainEditorFocus)
                        return false;
                    if (location != null) {
                        return !location.isDocked();
                    }
                    return !shouldDock(client);
                }
            }
        }
        return true;
    }

    protected boolean ownsWindowRegistry() {
        return true;
    }

    /** Direct close and quit messages to an appropriate handler. */
    public void attemptClose() {
        if (startedWithMainFrame())
            attemptDesktopClose();
        else
            attemptMainFrameClose();
    }
    
    /**
     * Quits MATLAB by evaluating the builtin exit once MATLAB is ready.
     */
    private void attemptDesktopClose() {
        // Exit is requested through the engine's builtin function once the engine is ready, with
        // zero outputs. Any failure is swallowed, so a failed exit simply leaves everything
        // running.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                Object[] parms = { "exit" };
                try {
                    Matlab.mtFevalConsoleOutput("builtin", parms, 0);
                } catch (Exception ex) {
                    // Ignore failures evaluating exit
                }
            }
        });
    }
    
    /**
     * With a main frame, the user is asked through QueryClose and the superclass check runs only
     * on a YES reply. Without a frame, the superclass decides alone.
     */
    public boolean canClose() {
        if (hasMainFrame()) {
            QueryClose reply = new QueryClose();
            if (SwingUtilities.isEventDispatchThread()) {
                reply.run();
            }
            else {
                SwingUtilities.invokeLater(reply);
                // Off the event thread, the dialog is queued and this thread polls every 50 ms
                // until it is done. Pending events are pumped through FactoryUtils on each pass;
                // if that call returns true, the close is refused immediately without waiting for
                // the reply.
                while (!reply.isDone()) {
                    if (FactoryUtils.processPendingEvents()) {
                        return false;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        // Ignore exceptions during sleep
                    }
                }
            }
            // The dialog is built with OK_CANCEL_OPTION, and OK has the same value as YES_OPTION
            // in the option pane constants, so OK counts as a yes.
            if (reply.getReply() == MJOptionPane.YES_OPTION) {
                return super.canClose();
            }
            else {
                return false;
            }
        }
        else {
            return super.canClose();
        }
    }
    
    /**
     * Runs the quit confirmation on the event thread and stores the answer. The reply defaults to
     * YES and is only meaningful once isDone returns true.
     */
    private class QueryClose implements Runnable {
        private int iReply = MJOptionPane.YES_OPTION;
        /**
         * Volatile because the flag is written on the event thread and polled by canClose on
         * another thread.
         */
        private volatile boolean iDone = false;
        public void run() {
            iReply = Dialogs.showOptionalConfirmDialog(
                        fMainFrame,
                        sMLRes.getString("message.QuitMatlab"),
                        MATLAB,
                        MJOptionPane.OK_CANCEL_OPTION,
                        MJOptionPane.WARNING_MESSAGE,
                        EXIT_CONFIRM,
                        0,
                        false);
            iDone = true;
        }
        public boolean isDone() {
            return iDone;
        }
        public int getReply() {
            return iReply;
        }
    }
    
    /** Perform actions on close up. */
    public void close() {
        // Command history is saved after the superclass close completes.
        super.close();
        MLCommandHistoryServices.save();
    }
    
    /** Close the main frame and remove the MATLAB listener. */
    public void closeMainFrame(boolean willBeQuick) {
        // Removing the listener here stops stateChanged from updating a status bar whose frame is
        // gone.
        super.closeMainFrame(willBeQuick);
        MLExecuteServices.removeMLExecutionListener(this);
    }
    
    /** Add the specified group. */
    protected void addGroup(DTGroup group) {
        // Every group shares the one lazily created drop listener, so dropping onto a docked or
        // undocked group is handled the same way as dropping onto the main frame.
        super.addGroup(group);
        group.addDropTargetListener(getDropListener());      
    }
    
    /** Apply the default layout. */
    public void setDefaultDesktop() {
        // Restores the same bundled layout that initMainFrame reads at startup. Only IOException
        // is caught; it is printed and the current layout stays as it is.
        URL url = MLDesktop.class.getResource("resources/InitialLayout.xml");
        InputStream is;
        try {
            is = url.openStream();
            restoreLayout(is);
            is.close();
        }
        catch (IOException e) {
            System.out.println(sRes.getString("error.ReadingConfigFile"));
        }
    }

    /** Get the layout library, filling with factory layouts if the
     *  library is new.
     */
    protected DTLayoutLibrary getLayoutLibrary() {

        // Checked before calling the superclass, which creates the library when the field is null.
        // The four factory layouts are therefore added only by the call that created the library,
        // never again.
        boolean newLibrary = (fLayoutLibrary == null);
        DTLayoutLibrary library = super.getLayoutLibrary();

        // If the library is new, reload it with MATLAB default layouts.
        if (newLibrary) {
            library.addFactoryLayout(sMLRes.getString("menuitem.Default"),
                              MLDesktop.class.getResource("resources/DefaultLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.CommandWindowOnly"),
                              MLDesktop.class.getResource("resources/CommandOnlyLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.HistoryAndCommand"),
                              MLDesktop.class.getResource("resources/HistoryAndCommandLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.AllTabbed"),
                              MLDesktop.class.getResource("resources/AllTabbedLayout.xml"));
        }
        return library;
    }

    /** Disposes MATLAB's splash screen. */
    protected void stopSplash() {
        // The native splash screen is stopped only on Windows; on other platforms this call does
        // nothing.
        if (PlatformInfo.isWindows()) {
            NativeMatlab.nativeKillSplashScreen();
        }
    }

    /** Factory for creating this client's main frame. */
    protected DTMultipleClientFrame createMainFrame() {
        // While the frame is being constructed, isMatlabReady reports false. Actions such as
        // PreferencesAction that the new frame's menus create are therefore built disabled until
        // startup completes.
        fIsCreatingMainFrame = true;
        DTMultipleClientFrame mainFrame = new MLMainFrame(this, getTitle());
        fIsCreatingMainFrame = false;
        return mainFrame;
    }

    /**
     * The title is the desktop name, two spaces, and the engine version with its fourth
     * dot-separated field removed. Setting mathworks.VersionOnTitle.enable to "false" (any case)
     * turns this off, and if the native version call throws, the plain name is used.
     */
    private String getTitle()
    {        
        String title = fDTName;

        if (!"false".equalsIgnoreCase(System.getProperty("mathworks.VersionOnTitle.enable")))
        {
            try
            {
                StringBuffer sb = new StringBuffer(NativeMatlab.GetMatlabVersion());
                // Scans until just past the third dot, or to the end if there are fewer than three
                // dots, in which case the version text is used unchanged.
                int nth = 0;
                int ichar = 0;
                while (ichar < sb.length() && nth < 3)
                {
                    if (sb.charAt(ichar) == '.')
                        ++nth;
                    ++ichar;
                }
                // Drop the fourth version field
                if (nth == 3)
                {
                    int istart = ichar - 1;
                    while (ichar < sb.length() && !Character.isWhitespace(sb.charAt(ichar)))
                        ichar++;
                    int iend = ichar;
                    sb.delete(istart, iend);
                }
                // For a name "N" and a version "1.2.3 (X)", the title becomes "N  1.2.3 (X)".
                title = fDTName + "  " + sb.toString(); // Spaces separate the version from the name
            }
            catch (Exception ex)
            {
                // Don't let it kill us if nativeMatlab fails to GetMatlabVersion
                title = fDTName;
            }
        }

        return title;
    }
    
    /** Factory for creating undocked client frames. */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new MLMultipleClientFrame(this, group.getTitle(),
                group.getIcon(),group, false);
    }
    
    /** Factory for creating the menubar. */
    protected DTMenuBar createMenuBar(DTFrame frame, 
            DTClient client, DTGroup group) {
        return new MLMenuBar(this, frame, client, group);
    }

    /** Factory for creating the toolbar. */
    protected DTToolBar createToolBar(DTFrame frame) {
        return new MLToolBar(this, frame);
    }

    /** Set the busy delay. */
    public void setBusyDelay(int delay) {
        // Changes how long a graphics-busy state must last before it appears in the status bar;
        // the default is BUSY_DELAY (250 ms). Like getBusyDelay, it needs the timer created by
        // initMainFrame on the event thread.
        fBusyTimer.setDelay(delay);
    }

    /** Get the busy delay. */
    public int getBusyDelay(){
        return fBusyTimer.getDelay();
    }

    /** Deal with 'ChangeEvents' from the engine.  Determine the state of MATLAB
     *  and set the status message in the statusbar appropriately.
     */
    public synchronized void stateChanged(ChangeEvent e) {

        // Synchronized with actionPerformed, because both read and write fMatlabStatus,
        // fPendingStatus and fBusyTimerPending, and the timer fires on the event thread while
        // events arrive on another.
        MLExecutionEvent event = (MLExecutionEvent) e;
        int newStatus = event.getInterpretedStatus();

        // Until the engine reports status 10, every event is dropped and the status stays at
        // "waiting". Status 10 moves it to 1, sets the status texts and enables the actions that
        // were created disabled while isMatlabReady was false.
        if (fMatlabStatus == 0) {
            
            /*
             *  If we haven't started, skip everything up to the startup
             *  complete status (10).
             */
            if (newStatus != 10) {
                return;
            }
            
            /*
             *  If we are in startup mode and notified of startup complete,
             *  update the UI to reflect this state - enabling all appropriate
             *  menu actions.
             */
            fMatlabStatus = 1;
            // Both fields now agree at 1, so a timer expiry before any new event would show the
            // same idle text.
            fPendingStatus = fMatlabStatus;
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
            setStatusText(sMLRes.getString("status.Ready"));
            
            // Enable appropriate actions now that MATLAB is up.
            if (fPreferencesAction != null) {
                fPreferencesAction.setEnabled(true);
            }
            if (fCheckForUpdatesAction != null) {
                fCheckForUpdatesAction.setEnabled(true);
            }
            if (fStudentActivationAction != null) {
                fStudentActivationAction.setEnabled(true);
            }
            if (fTermsOfUseAction != null) {
                fTermsOfUseAction.setEnabled(true);
            }
            if (fPatentsAction != null) {
                fPatentsAction.setEnabled(true);
            }
            if (fAboutAction != null) {
                fAboutAction.setEnabled(true);
            }

            // Runs once, on the startup-complete event, after the UI has been switched to the
            // ready state.
            StartupClassLoader.loadAllClasses();
            return;
        }
        
        // Ignore status 9.
        if (newStatus == 9) {
            return;
        }
        
        // Example: with status 1 shown, an event with graphics busy and status 3 starts the timer
        // and caches 3. If 250 ms pass, actionPerformed shows status 3. If an event with busy
        // cleared and status 1 comes first, the timer is stopped, and because 1 equals the shown
        // status nothing changes, so the busy text never appears.
        boolean previousHgState = fHgIsBusy;

        fHgIsBusy = event.getHGBusy();

        // If graphics just became busy, start the timer.
        // If graphics is no longer busy while the timer is pending, stop the timer.
        if (fHgIsBusy && !previousHgState && !fBusyTimerPending) {
            // Set the busy delay timer
            fBusyTimerPending = true;
            fBusyTimer.start();
        }
        else if (!fHgIsBusy && fBusyTimerPending) {
            fBusyTimerPending = false;
            fBusyTimer.stop();
        }

        // If the status has changed, update GUI.
        if (newStatus != fMatlabStatus) {

            // If an out-of-bounds status is encountered, assume IDLE.
            if (newStatus >= sMatlabStatusText.length) {
                // Any status at or above the table length (10 entries) is shown as idle, so an
                // unknown code cannot index past sMatlabStatusText.
                newStatus = 1;
            }
        
            // If a graphics action is currently being performed, cache the status
            // and set it when the timer expires.
            if (fHgIsBusy && fBusyTimerPending) {
                // While the timer is pending, the newest status replaces any earlier cached one,
                // so only the last status before expiry is shown.
                fPendingStatus = newStatus;
            }
            else {
                fMatlabStatus = newStatus;
                // fMatlabStatus is changed under the lock, but the label is updated later on the
                // event thread. The queued runnable reads the field when it runs, so several
                // queued updates all show the latest value.
                SwingUtilities.invokeLater(fDoMatlabStatus);
            }
        }
    }

    /**
     * Does nothing before the main frame exists. The cast relies on createMainFrame always
     * producing an MLMainFrame.
     */
    public void setMatlabMessage(String message) {
        if (fMainFrame != null) {
            ((MLMainFrame)fMainFrame).setMatlabStatusText(message);
        }
    }
    
    /** Action performed when the timer goes off, indicating that the
     *  busy delay timeout has been reached.
     */
    public synchronized void actionPerformed(ActionEvent evt) {
        // The pending check means a timer stopped by stateChanged, or an expiry that races with
        // such a stop, does not apply a stale cached status. The status text is set here directly
        // because the timer already runs on the event thread.
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            fMatlabStatus = fPendingStatus;
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
        } 
    }

 // Public singleton manipulation methods
    
    /** Show the Commmand Window. */
    public void showCommandWindow() {
        // The show and close methods below take only the six singleton indices, since
        // showSingleton and closeSingleton ignore anything at or above SINGLETON_COUNT.
        showSingleton(COMMAND_WINDOW);
    }
    
    /** Show the Command History. */
    public void showCommandHistory() {
        showSingleton(COMMAND_HISTORY);
    }
    
    /** Show the File Browser. */
    public void showFileBrowser() {
        showSingleton(FILE_BROWSER);
    }
    
    /** Show the Workspace Browser. */
    public void showWorkspaceBrowser() {
        showSingleton(WORKSPACE_BROWSER);
    }
    
    /** Show the Help Browser. */
    public void showHelpBrowser() {
        showSingleton(HELP_BROWSER);
    }

    /** Show the Profiler. */
    public void showProfiler() {
        showSingleton(PROFILER);
    }

    /** Close the Commmand Window. */
    public void closeCommandWindow() {
        closeSingleton(COMMAND_WINDOW);
    }

    /** Close the Command History. */
    public void closeCommandHistory() {
        closeSingleton(COMMAND_HISTORY);
    }
    
    /** Close the File Browser. */
    public void closeFileBrowser() {
        closeSingleton(FILE_BROWSER);
    }
    
    /** Close the Workspace Browser. */
    public void closeWorkspaceBrowser() {
        closeSingleton(WORKSPACE_BROWSER);
    }

    /** Close the Help Browser. */
    public void closeHelpBrowser() {
        closeSingleton(HELP_BROWSER);
    }

    /** Close the Profiler. */
    public void closeProfiler() {
        closeSingleton(PROFILER);
    }
    
    // Private helper methods
    
    /** Helper method for showing singletons. */
    private void showSingleton(int classIndex) {
        // Out-of-range indices are ignored silently. For example, EDITOR (6) is not a singleton,
        // so showSingleton(6) does nothing.
        if (classIndex >= 0 && classIndex < SINGLETON_COUNT)
            showClient(sNameTable[classIndex]);
    }
        
    /** Helper method for closing singletons. */
    private void closeSingleton(int classIndex) {
        if (classIndex >= 0 && classIndex < SINGLETON_COUNT)
            closeClient(sNameTable[classIndex]);
    }

    /** Commmand Window docked at top level. */
    public void setDefaultLayout() {
        // These restore factory layouts by index rather than by file.
        restoreLayout(DEFAULT_LAYOUT);
    }

    /** Command Window only. */
    public void setCommandOnlyLayout() {
        restoreLayout(COMMAND_ONLY_LAYOUT);
    }

    /** Command Window with Command History. */
    public void setCommandAndHistoryLayout() {
        restoreLayout(COMMAND_AND_HISTORY_LAYOUT);
    }
    
    /** Window handle of the Command Window's frame, or 0 if it has none. */
    public static long getCommandWindowHWND() {
        // Returns 0 when the command window client has no enclosing frame; AboutAction treats a 0
        // handle in the same way.
        MJFrame frame = MJFrame.getFrame(getInstance().getClient(sNameTable[COMMAND_WINDOW]));
        return (frame != null) ? frame.getHWnd() : 0;
    }
    
 // Public helper methods
    
    /** Get the first index of the class name in the class list.
     *  @param className The class whose index is desired.
     *  @return The class index (0-based), or -1
     */
    private int getClassIndex(String className) {
        // Linear search that returns the first match. For "com.mathworks.mde.array.ArrayEditor" it
        // returns 7; for an unlisted class it returns -1. className must not be null, because
        // equals is called on it.
        int index = 0;
        while (index < sClassTable.length &&
                !className.equals(sClassTable[index]))
            index++;
        return (index < sClassTable.length) ? index : -1;
    }
    
    /**
     * Created once and shared by the main frame and all groups. It wraps this desktop's engine
     * reference.
     */
    public DropTargetListener getDropListener() {
        if (fDropListener == null) {
            fDropListener = new MatlabDropTargetListener(fMatlab);
        }
        return fDropListener;
    }
    
 // Menu Action helpers
    
    /**
     * Whether the menu bar of the client's undocked frame includes the
     * debug menu; the Help browser's does not.
     */
    boolean includeDebugMenuWhenUndocked(DTClient client) {
        // Compared by identity with the registered Help browser client. If no such client is
        // registered, the lookup gives null and every non-null client gets the debug menu.
        DTClient helpClient = getDTClient(sNameTable[HELP_BROWSER]);
        return client != helpClient;
    }
    
    /**
     * True when the engine has reported startup complete. It is also true when no main frame
     * exists and none is being built, so actions created without a frame start enabled.
     */
    private boolean isMatlabReady() {
        return (!hasMainFrame() && !fIsCreatingMainFrame) || (fMatlabStatus != 0);
    }
    
 // File Menu CWActions
    
    Action getNewMFileAction() {
        // This getter and the ones below create their action on first call and return the cached
        // instance afterwards.
        if (fNewMFileAction == null) {
            fNewMFileAction = new NewMFileAction();
        }
        return fNewMFileAction;
    }
    
    Action getNewFigureAction() {
        if (fNewFigureAction == null) {
            fNewFigureAction = new NewFigureAction();
        }
        return fNewFigureAction;
    }

    public Action getNewVariableAction() {
        if (fNewVariableAction == null) {
            fNewVariableAction = new NewVariableAction();
        }
        return fNewVariableAction;
    }
    
    Action getNewModelAction() {
        if (fNewModelAction == null) {
            fNewModelAction = new NewModelAction();
        }
        return fNewModelAction;
    }

    Action getNewGUIAction() {
        if (fNewGUIAction == null) {
            fNewGUIAction = new NewGUIAction();
        }
        return fNewGUIAction;
    }

    Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = new OpenAction();
        }
        return fOpenAction;
    }

    Action getCloseDesktopAction() {
        if (fCloseDesktopAction == null) {
            fCloseDesktopAction = new CloseDesktopAction();
        }
        return fCloseDesktopAction;
    }
    
    Action getImportAction() {
        if (fImportAction == null) {
            fImportAction = new ImportAction();
        }
        return fImportAction;
    }
    
    public Action getSaveWorkspaceAction() {
        if (fSaveWorkspaceAction == null) {
            fSaveWorkspaceAction = new SaveWorkspaceAction();
        }
        return fSaveWorkspaceAction;
    }
    
    Action getSetPathAction() {
        if (fSetPathAction == null) {
            fSetPathAction = new SetPathAction();
        }
        return fSetPathAction;
    }
    
    Action getPreferencesAction() {
        if (fPreferencesAction == null) {
            fPreferencesAction = new PreferencesAction();
        }
        return fPreferencesAction;
    }
    
    Action getQuitAction() {
        if (fQuitAction == null) {
            fQuitAction = new QuitAction();
        }
        return fQuitAction;
    }
    
 // Edit Menu CWActions
    
    Action getPasteSpecialAction() {
        if (fPasteSpecialAction == null) {
            fPasteSpecialAction = new PasteSpecialAction();
        }
        return fPasteSpecialAction;
    }
    
    Action getFindFilesAction() {
        if (fFindFilesAction == null) {
            fFindFilesAction = new FindFilesAction();
        }
        return fFindFilesAction;
    }
	
    public Action getClearCommandAction() {
        if (fClearCommandAction == null) {
            fClearCommandAction = new ClearCommandAction();
        }
        return fClearCommandAction;
    }
    
    public Action getClearHistoryAction() {
        if (fClearHistoryAction == null) {
            fClearHistoryAction = new ClearHistoryAction();
        }
        return fClearHistoryAction;
    }

    public Action getClearWorkspaceAction() {
        if (fClearWorkspaceAction == null) {
            fClearWorkspaceAction = new ClearWorkspaceAction();
        }
        return fClearWorkspaceAction;
    }

 // Web Menu CWActions
    
    Action getVisitWebSiteAction() {
        // The first argument is both the resource key suffix for the menu text ("menuitem." plus
        // the name) and the component name.
        if (fVisitWebSiteAction == null) {
            fVisitWebSiteAction = new WebAction("TheMathWorksWebSite", WEB_MATHWORKS,
                                                MLMenuMergeTag.WEB_SITE);
        }
        return fVisitWebSiteAction;
    }
    
    Action getVisitMatlabCentralAction() {
        if (fVisitMatlabCentralAction == null) {
            fVisitMatlabCentralAction = new WebAction("MATLABCentral", WEB_MATLAB_CENTRAL,
                                                      MLMenuMergeTag.MATLAB_CENTRAL);
        }
        return fVisitMatlabCentralAction;
    }
    
    Action getVisitFileExchangeAction() {
        if (fVisitFileExchangeAction == null) {
            fVisitFileExchangeAction = new WebAction("MATLABFileExchange", WEB_FILE_EXCHANGE,
                                                     MLMenuMergeTag.FILE_EXCHANGE);
        }
        return fVisitFileExchangeAction;
    }

    Action getVisitNewsGroupsAction() {
        if (fVisitNewsGroupsAction == null) {
            fVisitNewsGroupsAction = new WebAction("MATLABNewsgroupAccess", WEB_NEWSREADER,
                                                   MLMenuMergeTag.NEWS_GROUPS);
        }
        return fVisitNewsGroupsAction;
    }
    
    Action getVisitNewslettersAction() {
        if (fVisitNewslettersAction == null) {
            fVisitNewslettersAction = new WebAction("Newsletters", WEB_NEWSLETTERS,
                                                    MLMenuMergeTag.NEWSLETTERS);
        }
        return fVisitNewslettersAction;
    }

    Action getVisitNewProductsAction() {
        if (fVisitNewProductsAction == null) {
            // The student edition links to the student products page instead of the standard
            // products page.
            fVisitNewProductsAction = new WebAction("Products", (Matlab.isStudentVersion() ? WEB_STUDENT_PRODUCTS : WEB_PRODUCTS), 
                                                        MLMenuMergeTag.PRODUCTS);
        }
        return fVisitNewProductsAction;
    }
    
    Action getVisitLoginAction() {
        if (fVisitLoginAction == null) {
            // Only the label key changes between editions; the target page is the same.
            fVisitLoginAction = new WebAction((Matlab.isStudentVersion() ? "StudentLogin" : "Login"), WEB_LOGIN,
                                              MLMenuMergeTag.ACCOUNT);
        }
        return fVisitLoginAction;
    }
    
    Action getVisitPasscodesAction() {
        if (fVisitPasscodesAction == null) {
            fVisitPasscodesAction = new WebAction("Passcodes", WEB_PASSCODES,
                                                  MLMenuMergeTag.ACCOUNT);
        }
        return fVisitPasscodesAction;
    }
    
    Action getVisitTrialsAction() {
        if (fVisitTrialsAction == null) {
            fVisitTrialsAction = new WebAction("Trials", WEB_TRIALS,
                                               MLMenuMergeTag.ACCOUNT);
        }
        return fVisitTrialsAction;
    }    
    
    Action getVisitStudentFAQAction() {
        if (fVisitStudentFAQAction == null) {
            fVisitStudentFAQAction = new WebAction("StudentFAQ", WEB_STUDENT_FAQ,
                                                   MLMenuMergeTag.STUDENT_FAQ);
        }
        return fVisitStudentFAQAction;
    }
    
    Action getVisitStudentCenterAction() {
        if (fVisitStudentCenterAction == null) {
            fVisitStudentCenterAction = new WebAction("StudentCenter", WEB_STUDENT_CENTER,
                                                      MLMenuMergeTag.STUDENT_CENTER);
        }
        return fVisitStudentCenterAction;
    }
    
    Action getVisitStoreAction() {
        if (fVisitStoreAction == null) {
            fVisitStoreAction = new WebAction("WebStore", WEB_STORE, MLMenuMergeTag.WEB_STORE);
        }
        return fVisitStoreAction;
    }

    Action getVisitTechSupportAction() {
        if (fVisitTechSupportAction == null) {
            fVisitTechSupportAction = new WebAction("Support", WEB_SUPPORT,
                    MLMenuMergeTag.SUPPORT);
        }
        return fVisitTechSupportAction;
    }

    Action getVisitTrainingAction() {
        if (fVisitTrainingAction == null) {
            fVisitTrainingAction = new WebAction("Training", WEB_TRAINING, 
                    MLMenuMergeTag.TRAINING);
        }
        return fVisitTrainingAction;
    }
    
 // Help Menu CWActions
    
    Action getFullHelpAction() {
        // A null product name is passed to showProductPage, which here stands for the whole
        // product family page rather than a single product.
        if (fFullHelpAction == null) {
            fFullHelpAction = new HelpProductPageAction("FullProductFamilyHelp",
                    null, null, MLMenuMergeTag.FULL_HELP);
        }
        return fFullHelpAction;
    }
    
    Action getMatlabHelpAction() {
        if (fMatlabHelpAction == null) {
            fMatlabHelpAction = new HelpProductPageAction("MATLABHelp",
                    null, "matlab", MLMenuMergeTag.MATLAB_HELP);
            
            // Macintosh uses shift plus the menu shortcut key plus slash; every other platform
            // uses F1 without modifiers.
            KeyStroke ks = (PlatformInfo.isMacintosh()) ?
                    KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.SHIFT_MASK | MJAbstractAction.MENU_SHORTCUT_KEY_MASK) :
                    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
            
            fMatlabHelpAction.putValue(Action.ACCELERATOR_KEY, ks);
    	}
    	return fMatlabHelpAction;
	}

	Action getDesktopHelpAction() {
	    if (fDesktopHelpAction == null) {
			// No format argument is given, so the menu text is the resource string as it stands.
			fDesktopHelpAction = new HelpTopicAction("UsingtheDesktop", null,
	                        "matlab_env", "matlabenvironment_desktop",
	                        MLMenuMergeTag.DESKTOP_HELP);
	    }
	    return fDesktopHelpAction;
	}
	
    /** Get the Help browser action for the specified client.  Actions are
     *  created as they are first needed and then cached for future reference.
     *  @param client The client whose help action is needed.
     *  @return The requested help action.
     */
    Action getComponentHelpAction(DTClient client) {

        // Returns null for a null client, for a client with no component, for a class missing from
        // sClassTable, and for rows with no help map file. For example, figures and web browsers
        // get no component help item. Only successful lookups are cached by class name, so those
        // null cases are recomputed on every call.
        if (client == null) {
            return null;
        }
        Action helpAction = null;
        if (client.getComponent() != null) {
            String className = client.getComponentClassName();
            helpAction = (Action) fComponentHelpActionTable.get(className);
            // Create and cache a new help action for this component type
            // if an action has not already been created.
            if (helpAction == null) {
                int index = getClassIndex(className);
                // sHelpData rows line up with sClassTable, so the row index found for the class
                // gives the display name, the map file and the topic.
                if ((index != -1) && sHelpData[index][1] != null) {
                    helpAction = new HelpTopicAction("UsingThis",
                            					sHelpData[index][0],
                            					sHelpData[index][1],
                            					sHelpData[index][2],
                            					MLMenuMergeTag.COMPONENT_HELP);        
                    fComponentHelpActionTable.put(className, helpAction);
                }
            }
        }
        return helpAction;        
    }

    Action getCheckForUpdatesAction() {
        if (fCheckForUpdatesAction == null) {
            fCheckForUpdatesAction = new CheckForUpdatesAction();
        }
        return fCheckForUpdatesAction;
    }
    
    Action getDemosAction() {
        if (fDemosAction == null) {
            // Unlike the other help actions, DemosAction takes its resource key and merge tag as
            // arguments.
            fDemosAction = new DemosAction("Demos", 
                                            MLMenuMergeTag.DEMOS);
        }
        return fDemosAction;
    }

    Action getStudentActivationAction() {
        if (fStudentActivationAction == null) {
            fStudentActivationAction = new StudentActivationAction();
        }
        return fStudentActivationAction;
    }

    Action getTermsOfUseAction() {
        if (fTermsOfUseAction == null) {
            fTermsOfUseAction = new TermsOfUseAction();
        }
        return fTermsOfUseAction;
    }
    
    Action getPatentsAction() {
        if (fPatentsAction == null) {
            fPatentsAction = new PatentsAction();
        }
        return fPatentsAction;
    }

    Action getAboutAction() {
        if (fAboutAction == null) {
            fAboutAction = new AboutAction();
        }
        return fAboutAction;    
    }

    
    /** Toolbar Actions */
    Action getShowHelpAction() {
        if (fShowHelpAction == null) {
            fShowHelpAction = new ShowHelpAction();
        }
        return fShowHelpAction;
    }

    /** Get the launch simulink action.  Create the action the first time. */
    Action getLaunchSimulinkAction() {
        if (fLaunchSimulinkAction == null) {
            fLaunchSimulinkAction = new LaunchSimulinkAction();
        }
        return fLaunchSimulinkAction;    
    }
    
    /** Get the launch guide action.  Create the action the first time. */
    Action getLaunchGuideAction() {
        if (fLaunchGuideAction == null) {
            fLaunchGuideAction = new LaunchGuideAction();
        }
        return fLaunchGuideAction;    
    }
    
    /** Get the launch profiler action.  Create the action the first time. */
    Action getLaunchProfilerAction() {
        if (fLaunchProfilerAction == null) {
            fLaunchProfilerAction = new LaunchProfilerAction();
        }
        return fLaunchProfilerAction;    
    }

// Menu Actions
  
    class NewMFileAction extends AbstractNewAction {
        
        /**
         * The accelerator is the platform menu shortcut key plus N.
         */
        NewMFileAction() {
            putValue(ACCELERATOR_KEY, 
                    KeyStroke.getKeyStroke(KeyEvent.VK_N, MENU_SHORTCUT_KEY_MASK));
            setName(sMLRes.getString("menuitem.Mfile"));
            setComponentName("Mfile");
            setTip(sMLRes.getString("toolbar.NewMFile"));
            MLMenuMergeTag.NEW_MFILE.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Each action that evaluates a command sends the command text to the engine, which
            // echoes it to the console, rather than doing the work in Java.
            fMatlab.evalConsoleOutput("edit");
        }
    }
    
    class NewFigureAction extends MJAbstractAction {
        
        NewFigureAction() {
            super(sMLRes.getString("menuitem.Figure"));
            setComponentName("Figure");
            MLMenuMergeTag.NEW_FIGURE.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("figure");
        }
    }

    class NewVariableAction extends MJAbstractAction {
        
        NewVariableAction() {
            setName(sMLRes.getString("menuitem.Variable"));
            setComponentName("Variable");
            MLMenuMergeTag.NEW_VARIABLE.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.createVariable();
            showWorkspaceBrowser();
        }
    }

    class NewModelAction extends MJAbstractAction {
        
        NewModelAction() {
            super(sMLRes.getString("menuitem.Model"));
            setComponentName("Model");
            MLMenuMergeTag.NEW_MODEL.setTag(this);
            // Enabled once at construction; the availability check is not repeated later.
            setEnabled(Matlab.isSimulinkAvailable());
        }
        
        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("open_system(new_system);");
        }
    }

    class NewGUIAction extends MJAbstractAction {
        
        NewGUIAction() {
            super(sMLRes.getString("menuitem.GUI"));
            setComponentName("GUI");
            MLMenuMergeTag.NEW_GUI.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("guide");
        }
    }

    /** Define the menu action for docked and undocked frames. */
    class OpenAction extends AbstractOpenAction implements ChangeListener {

        /**
         * Holds the chooser from the latest actionPerformed so stateChanged can read its state and
         * selection. A new chooser is made on every open.
         */
        MJFileChooserPerPlatform fChooser;
        
        OpenAction() {
            setTip(sMLRes.getString("toolbar.OpenFile"));
            MLMenuMergeTag.OPEN.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            // The dialog starts in the engine's current directory.
            fChooser = new MJFileChooserPerPlatform(new File(MatlabPath.getCWD()));
            fChooser.setMultiSelectionEnabled(true);
            fChooser.setFileMustExist(true);
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getFigFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRptFileFilter());
            // The deployment project filter is offered only when the compiler license was detected
            // during startup.
            if (hasCompilerLicense()) {
                fChooser.addChoosableFileFilter(FileExtensionFilter.getDeploymentProjectFilter());
            }
            fChooser.showOpenDialog(getFrame(e), this);
        }
            
        public void stateChanged(ChangeEvent e) {
            // State 0: the selection was approved
            if (fChooser.getState() == 0) {
                // Each chosen file is opened separately, in selection order.
                File[] files = fChooser.getSelectedFiles();
                for (int i = 0; i != files.length; i++) {
                    // The path is placed inside a single-quoted literal in a uiopen call. For a
                    // path containing a quote, StringUtils.quoteSingleQuotes escapes it so the
                    // literal is not cut short.
                    fMatlab.evalConsoleOutput("uiopen('"
                            + StringUtils.quoteSingleQuotes(files[i].toString()) 
                            + "', true);");
                }
            }
        }
    }
    
    class CloseDesktopAction extends MJAbstractAction {

        CloseDesktopAction() {
            super(sMLRes.getString("menuitem.CloseDesktop"));
            setComponentName("CloseDesktop");
        }
        
        public void actionPerformed(ActionEvent e) {
            // Closes only the main frame through the superclass. This differs from QuitAction,
            // which asks the engine to exit.
            attemptMainFrameClose();
        }
    }

    class ImportAction extends MJAbstractAction {

        ImportAction() {
            super(sMLRes.getString("menuitem.ImportData"));
            setComponentName("ImportData");
            MLMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(getFrame(e));
        }
    }
    
    /**
     * Static because it needs nothing from the desktop instance; the workspace save is done by
     * WorkspaceCommands using the frame of the triggering event.
     */
    static class SaveWorkspaceAction extends MJAbstractAction {

        SaveWorkspaceAction() {
            super(sMLRes.getString("menuitem.SaveWorkspaceAs"));
            setComponentName("SaveWorkspaceAs");
            putValue(ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.SAVE_WORKSPACE.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getFrame(e));
        }
    }

    class SetPathAction extends MJAbstractAction {

        SetPathAction() {
            super(sMLRes.getString("menuitem.SetPath"));
            setComponentName("SetPath");
            MLMenuMergeTag.SET_PATH.setTag(this); 
        }
        
        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("pathtool;");
        }
    }
    
    class PreferencesAction extends MJAbstractAction {

        PreferencesAction() {
            super(sMLRes.getString("menuitem.Preferences"));
            setComponentName("Preferences");
            MLMenuMergeTag.PREFERENCES.setTag(this); 
            // Starts disabled when created before startup completes; stateChanged enables it on
            // the startup-complete event.
            setEnabled(isMatlabReady());
        }
        
        public void actionPerformed(ActionEvent e) {
            // The preferences dialog opens on the tab for the focused tool when one can be found.
            // The selected client's class decides it; with no selected client, the selected group
            // is used.
            String tabName = null;
            
            DTClient selClient = (DTClient) getSelectedClient();
            if (selClient == null) {
                String group = getSelectedGroup();
                // Example: with no client selected and the group "Figures" selected, i is 1, which
                // maps to FIGURE (8). sNameTable[8] is null, so the default dialog opens.
                for (int i = 0; group != null && i < sGroupNames.length; i++) {
                    if (sGroupNames[i].equals(group)) {
                        tabName = sNameTable[sGroupToClientName[i]];
                        break;
                    }
                }
            } else {
                String className = selClient.getComponentClassName();
                if (className != null) {
                    int index = getClassIndex(className);
                    if (index != -1) {
                        tabName = sNameTable[index];
                    }
                }
            }
            
            // A null tab name falls back to the dialog's default page.
            if (tabName == null) {
	            MLPrefsDialogServices.showPrefsDialog();
            } else {
                MLPrefsDialogServices.showPrefsDialog(tabName);
            }
        }
    }

    class QuitAction extends MJAbstractAction {
        
        QuitAction() {
            super(sMLRes.getString("menuitem.ExitMATLAB"));
            setComponentName("ExitMATLAB");
            putValue(ACCELERATOR_KEY, 
                    KeyStroke.getKeyStroke(KeyEvent.VK_Q, MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.EXIT.setTag(this); 
        }
        
        public void actionPerformed(ActionEvent e) {
            // Quitting always goes through the engine's exit, even when the desktop is not the
            // requested start mode.
            attemptDesktopClose();
        }
    }
    
    class PasteSpecialAction extends MJAbstractAction {
        PasteSpecialAction() {
            super(sMLRes.getString("menuitem.PasteSpecial"));
            setComponentName("PasteSpecial");
            MLMenuMergeTag.PASTE_SPECIAL.setTag(this); 
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("uiimport('-pastespecial')"); 
        }
    }
    
    class FindFilesAction extends MJAbstractAction {
        FindFilesAction() {
            super(sMLRes.getString("menuitem.FindFiles"));
            setComponentName("FindFiles");
            MLMenuMergeTag.FIND_FILES.setTag(this); 
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            // The wait cursor covers the synchronous FindFiles call and is cleared right after it
            // returns. The help and update actions below use the same pattern.
            MJUtilities.setGlobalWaitCursor(frame);
            FindFiles.invoke();
            MJUtilities.clearGlobalCursor(frame);
        }
    }

    class ClearCommandAction extends MJAbstractAction {

        ClearCommandAction() {
            super(sMLRes.getString("menuitem.ClearCommandWindow"));
            setComponentName("ClearCommandWindow");
            MLMenuMergeTag.CLEAR_COMMAND.setTag(this); 
        }

        public void actionPerformed(ActionEvent event) {
            // The confirmation is optional and keyed by the command window's clear preference, the
            // same key registered in initMainFrame. It uses OK/Cancel, and OK has the same value
            // as YES_OPTION.
            int result = Dialogs.showOptionalConfirmDialog(
                    getFrame(event),
                    sMLRes.getString("message.ClearCommandWindow"),
                    MATLAB,
                    MJOptionPane.OK_CANCEL_OPTION,
                    MJOptionPane.WARNING_MESSAGE,
                    CmdWinPrefs.getShowClearConfirmationPrefKey(),
                    0,
                    true);

            // clc is sent only after an OK; Cancel or closing the dialog leaves the window as it
            // is.
            if (result == MJOptionPane.YES_OPTION) {
                fMatlab.evalConsoleOutput("clc");
            }
        }
    }
    
    static class ClearHistoryAction extends MJAbstractAction {

        ClearHistoryAction() {
            super(sMLRes.getString("menuitem.ClearCommandHistory"));
            setComponentName("ClearCommandHistory");
            MLMenuMergeTag.CLEAR_HISTORY.setTag(this); 
        }

        public void actionPerformed(ActionEvent event) {
            // Always asks, with yes/no buttons, before removing the whole history.
            int result = MJOptionPane.showConfirmDialog(
                    getFrame(event),
                    sMLRes.getString("message.DeleteEntireHistory"),
                    MATLAB,
                    MJOptionPane.YES_NO_OPTION, 
                    MJOptionPane.WARNING_MESSAGE);
            
            if (result == MJOptionPane.YES_OPTION) {
                MLCommandHistoryServices.removeAll();
            }
        }
    }
    
    class ClearWorkspaceAction extends MJAbstractAction {

        ClearWorkspaceAction() {
            super(sMLRes.getString("menuitem.ClearWorkspace"));
            setComponentName("ClearWorkspace");
            MLMenuMergeTag.CLEAR_WORKSPACE.setTag(this); 
        }

        public void actionPerformed(ActionEvent event) {
        	// The true flag and the event's frame are handed to WorkspaceCommands, which does the
        	// clearing.
        	WorkspaceCommands.clearAllVariables(true, getFrame(event));
        }
    }
    
    class WebAction extends MJAbstractAction {
        String fURL;

        WebAction(String name, String url, MLMenuMergeTag menuTag) {
            super(sMLRes.getString("menuitem." + name));
            setComponentName(name);
            menuTag.setTag(this);
            fURL = url;
        }
        
        /**
         * Calls the engine's web function with the page address and "-browser", with zero outputs
         * and no completion observer.
         */
        public void actionPerformed(ActionEvent e) {
            Object[] parms = new Object[2];
            parms[0] = fURL;
            parms[1] = "-browser";
            fMatlab.fevalConsoleOutput("web", parms, 0, (CompletionObserver) null);
        }
    }
    
    class HelpTopicAction extends MJAbstractAction {

    	String fMapFilename;
    	String fTopic;
    	
        HelpTopicAction(String name, String parm, String mapfilename,
                String topic, MLMenuMergeTag menuTag) {
            // When parm is given, the resource string is a MessageFormat pattern with the
            // parameter put in place of its first placeholder. For example, getComponentHelpAction
            // passes a display name such as "Profiler" for the UsingThis label.
            String actName = sMLRes.getString("menuitem." + name);
            if (parm != null) {
                actName = MessageFormat.format(actName, parm);
            }
            setName(actName);
            setComponentName(name);
            menuTag.setTag(this);
            fMapFilename = mapfilename;
            fTopic = topic;
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
            // The map file name is resolved through MLHelpServices for the "matlab" product before
            // the topic is shown.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", fMapFilename), fTopic);
            MJUtilities.clearGlobalCursor(frame);
        }
    }
    
    class HelpProductPageAction extends MJAbstractAction {
        private String fProductName;
        
        HelpProductPageAction(String name, String parm, String prodName,
                MLMenuMergeTag menuTag) {
            String actName = sMLRes.getString("menuitem." + name);
            if (parm != null) {
                actName = MessageFormat.format(actName, parm);
            }
            setName(actName);
            setComponentName(name);
            menuTag.setTag(this);
            // Stored for showProductPage; it may be null, as in getFullHelpAction.
            fProductName = prodName;
        }
        
        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
    	    MLHelpServices.showProductPage(fProductName);
            MJUtilities.clearGlobalCursor(frame);
        }
    }
    
	class CheckForUpdatesAction extends MJAbstractAction {
	    CheckForUpdatesAction() {
	        super(sMLRes.getString("menuitem.CheckForUpdates"));
	        setComponentName("CheckForUpdates");
	        MLMenuMergeTag.CHECK_UPDATES.setTag(this);
            // Starts disabled before startup completes; see stateChanged.
            setEnabled(isMatlabReady());
	    }
	    
	    public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
	        UpdateCheck.invoke(frame);
            MJUtilities.clearGlobalCursor(frame);
	    }
	}
	
	class DemosAction extends MJAbstractAction {
	    DemosAction(String name, MLMenuMergeTag menuTag) {
	        setName(sMLRes.getString("menuitem." + name));
	        setComponentName(name);
	        menuTag.setTag(this);
	    }
	    
	    public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
            MLHelpServices.showDemos();
            MJUtilities.clearGlobalCursor(frame);
	    }
	}
	
    class StudentActivationAction extends MJAbstractAction {
        
        StudentActivationAction() {
            super(sMLRes.getString("menuitem.CheckActivationStatus"));
            setComponentName("StudentActivation");
            MLMenuMergeTag.CHECK_ACTIVATION.setTag(this); 
            setEnabled(isMatlabReady());
        }
        
        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("StudentActivationStatus");
        }
        
    }

	class TermsOfUseAction extends MJAbstractAction {
	    
	    TermsOfUseAction() {
	        super(sMLRes.getString("menuitem.TermsOfUse"));
	        setComponentName("TermsOfUse");
	        MLMenuMergeTag.TERMS_OF_USE.setTag(this); 
            setEnabled(isMatlabReady());
	    }
	    
	    public void actionPerformed(ActionEvent e) {
		    Object[] parms = new Object[1];
            // Builds the path from the install root, the platform file separator and the file
            // name, then opens it with the engine's web function.
            parms[0] = Matlab.matlabRoot() + System.getProperty("file.separator") + "license.txt";
	        fMatlab.fevalConsoleOutput("web", parms, 0, (CompletionObserver) null);   
	    }
	}
	
	class PatentsAction extends MJAbstractAction {
	    
	    PatentsAction() {
	        super(sMLRes.getString("menuitem.Patents"));
	        setComponentName("Patents");
	        MLMenuMergeTag.PATENTS.setTag(this); 
            setEnabled(isMatlabReady());
	    }
	    
	    public void actionPerformed(ActionEvent e) {
	        Object[] parms = new Object[1];
	        parms[0] = Matlab.matlabRoot() + System.getProperty("file.separator") + "patents.txt";
	        fMatlab.fevalConsoleOutput("web", parms, 0, (CompletionObserver) null);
	    }
	}
	
    class AboutAction extends MJAbstractAction {
        
        AboutAction() {
            super(sMLRes.getString("menuitem.AboutMATLAB"));
            setComponentName("AboutMATLAB");
            MLMenuMergeTag.ABOUT.setTag(this); 
            setEnabled(isMatlabReady());
        }
    
        public void actionPerformed(ActionEvent e) {
            // With a native window handle from an MJFrame, the about box is shown against that
            // window at once. Otherwise, doAboutBox shows it with handle 0 once the engine is
            // ready.
            long handle = 0;
            Frame aboutBoxFrame = getFrame(e);
            if (aboutBoxFrame instanceof MJFrame) {
                handle = ((MJFrame) aboutBoxFrame).getHWnd();
            }
            if (handle != 0) {
                NativeMatlab.nativeDisplayAboutBox(handle);
            } else {
                // No native window handle; show the about box once MATLAB is ready.
                Matlab.whenMatlabReady(new doAboutBox());
            }
        }
    }

    /**
     * Static so it carries no desktop reference; it passes 0 because no window handle was
     * available.
     */
    static class doAboutBox implements Runnable {
        public void run() {
            NativeMatlab.nativeDisplayAboutBox(0);
        }
    }
    
    /**
     * One shared runnable queued by stateChanged. It reads fMatlabStatus when it runs, not when it
     * is queued.
     */
    private doMatlabStatus fDoMatlabStatus = new doMatlabStatus();
    private class doMatlabStatus implements Runnable {
        public void run() {
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
        }
    }
    
// Toolbar Actions    
    
    static class ShowHelpAction extends MJAbstractAction {

        ShowHelpAction() {
            super(sMLRes.getString("toolbar.Help"));
            // The icon is shown only on the toolbar button; each toolbar action loads its image as
            // a class-path resource.
            setButtonOnlyIcon(new ImageIcon(this.getClass().
                getResource("/com/mathworks/mwswing/resources/help.gif")));
            setComponentName("Help");
        }

        public void actionPerformed(ActionEvent e) {
            MLHelpServices.invoke();
        }
    }

    class LaunchSimulinkAction extends MJAbstractAction {

        public LaunchSimulinkAction() {
            super(sMLRes.getString("toolbar.Simulink"));
            setButtonOnlyIcon(new ImageIcon(this.getClass().
                getResource("/com/mathworks/mwswing/resources/simulinkicon.gif")));
            setComponentName("Simulink");
            // Enabled once at construction, using the same availability check as NewModelAction.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
            // The wait cursor stays until the command finishes; LaunchObserver clears it, so no
            // clear follows here.
            fMatlab.evalConsoleOutput("simulink", new LaunchObserver(frame));
        }
    }

    class LaunchGuideAction extends MJAbstractAction {

        public LaunchGuideAction() {
            super(sMLRes.getString("toolbar.Guide"));
            setButtonOnlyIcon(new ImageIcon(this.getClass().
                getResource("/com/mathworks/mde/desk/resources/guide.gif")));
            setComponentName("Profiler");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
            fMatlab.evalConsoleOutput("guide", new LaunchObserver(frame));
        }
    }

    class LaunchProfilerAction extends MJAbstractAction {

        public LaunchProfilerAction() {
            super(sMLRes.getString("toolbar.Profiler"));
            setButtonOnlyIcon(new ImageIcon(this.getClass().
                getResource("/com/mathworks/mwswing/resources/profiler.gif")));
            setComponentName("Guide");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            MJUtilities.setGlobalWaitCursor(frame);
            // The profiler opens synchronously, so the wait cursor is cleared at once instead of
            // through LaunchObserver.
            showProfiler();
            MJUtilities.clearGlobalCursor(frame);
        }
    }
    
    /*
        Clears the wait cursor once the MATLAB command has completed.
     */
    private static class LaunchObserver implements CompletionObserver, Runnable {
        Frame fFrame;
        LaunchObserver(Frame frame) {
            fFrame = frame;
        }
        
        /**
         * completed may be called off the event thread, so clearing the cursor is queued onto that
         * thread. The exit status and output are ignored, so the cursor is cleared whether or not
         * the command succeeded.
         */
        public void completed(int exitStatus, Object capturedOutput) {
            SwingUtilities.invokeLater(this);
        }
        
        public void run() {
            MJUtilities.clearGlobalCursor(fFrame);
        }
    }
}
