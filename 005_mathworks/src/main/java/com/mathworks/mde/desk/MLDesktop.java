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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * The MATLAB desktop implementation of {@link com.mathworks.mwswing.desk.Desktop}.
 */
public class MLDesktop
    extends Desktop
    implements ActionListener,
               MLExecutionListener,
               MatlabDesktop
{
    /**
     * All actions evaluate their MATLAB commands through this one instance, and the drop listener
     * is built with it.
     */
    private Matlab fMatlab = new Matlab();

    /**
     * MATLAB's status, which starts off waiting for matlab 
     */
    private int fMatlabStatus = 0;

    /**
     * Temporary variable used to preserve MATLAB status while HG is busy
     */
    private int fPendingStatus;

    /**
     * Tracks if HG is busy
     */ 
    private boolean fHgIsBusy;

    /**
     * Whether we have a pending status update.  This status change will be deferred 
     * until the HG Busy state has been in effect for BUSY_DELAY milliseconds 
     */
    private boolean fBusyTimerPending;

    /**
     * Whether we are currently in the process of constructing a new main frame. 
     */
    private boolean fIsCreatingMainFrame;

    /**
     * When true, the Editor retains focus when a figure window appears.
     */
    private boolean fRetainEditorFocus;

    /**
     * True if this MATLAB desktop has compiler gui license
     */
    private boolean fHasCompilerLicense;

    /**
     * Used to indicate when HG is busy for a significant amount of time.  
     */
    private Timer fBusyTimer;

    /**
     * Top Level Drag and Drop Target Implementation
     */
    DropTargetListener fDropListener;

    /**
     * We only create one action per component (class), and share it for both the main menu and the client menu 
     */
    private Map fComponentHelpActionTable = new Hashtable();

    private Action fNewMFileAction;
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
    private Action fPasteSpecialAction;
    private Action fFindFilesAction;
    private Action fClearCommandAction;
    private Action fClearHistoryAction;
    private Action fClearWorkspaceAction;
    private Action fVisitWebSiteAction;
    private Action fVisitMatlabCentralAction;
    private Action fVisitFileExchangeAction;
    private Action fVisitNewsGroupsAction;
    private Action fVisitNewslettersAction;
    private Action fVisitNewProductsAction;
    private Action fVisitLoginAction;
    private Action fVisitPasscodesAction;
    private Action fVisitTrialsAction;
    private Action fVisitStudentCenterAction;
    private Action fVisitStoreAction;
    private Action fVisitTechSupportAction;
    private Action fVisitTrainingAction;
    private Action fVisitStudentFAQAction;
    private Action fFullHelpAction;
    private Action fMatlabHelpAction;
    private Action fDesktopHelpAction;
    private Action fCheckForUpdatesAction;
    private Action fDemosAction;
    private Action fStudentActivationAction;
    private Action fTermsOfUseAction;
    private Action fPatentsAction;
    private Action fAboutAction;
    private Action fLaunchSimulinkAction;
    private Action fLaunchGuideAction;
    private Action fLaunchProfilerAction;
    private Action fShowHelpAction;

    /**
     * Static fields initialize in textual order, so this bundle must stay above sMatlabStatusText,
     * which reads from it.
     */
    static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    /**
     * The singleton desktop instance
     */
    static MLDesktop sInstance;

    // Private Constants
    private static final String MATLAB= "MATLAB"; //$NON-NLS-1$
    /**
     * This preference key is shared by QueryClose and the confirmation preferences panel.
     */
    private static final String EXIT_CONFIRM= "MatlabExitConfirm"; //$NON-NLS-1$

    /**
     * The time to wait in milliseconds before indicating to the user that HG is busy 
     */
    private static final int BUSY_DELAY = 250; //milliseconds

    /**
     * The default message to appear in the matlab status part of the status bar
     */
    private static final String[] sMatlabStatusText = new String[] {
        sMLRes.getString("status.WaitingForMATLAB"), //$NON-NLS-1$
        sMLRes.getString("status.Idle"),             //$NON-NLS-1$
        sMLRes.getString("status.IdleAndProfiling"), //$NON-NLS-1$
        sMLRes.getString("status.Busy"),             //$NON-NLS-1$
        sMLRes.getString("status.BusyAndProfiling"), //$NON-NLS-1$
        sMLRes.getString("status.Paused"),           //$NON-NLS-1$
        sMLRes.getString("status.AtBreak"),          //$NON-NLS-1$
        sMLRes.getString("status.AwaitingInput"),    //$NON-NLS-1$
        sMLRes.getString("status.CompletingBlock"),  //$NON-NLS-1$
        sMLRes.getString("status.Busy"),             //$NON-NLS-1$            
    };

    /**
     * Class names of all the important clients.  Some are singleton clients and have
     * specific keys (e.g. COMMAND_WINDOW == 0).  Other classes will correspond to names in
     * <code>sNameTable</code> for naming multi-instance clients. 
     * 
     * The order of sClassTable and sNameTable should correspond to each other
     */
    private static final String[] sClassTable = new String[] {
        "com.mathworks.mde.cmdwin.CmdWin", //$NON-NLS-1$
        "com.mathworks.mde.cmdhist.CmdHistoryWindow", //$NON-NLS-1$
        "com.mathworks.mde.filebrowser.FileBrowser", //$NON-NLS-1$
        "com.mathworks.mde.workspace.WorkspaceBrowser", //$NON-NLS-1$
        "com.mathworks.mde.help.HelpBrowser", //$NON-NLS-1$
        "com.mathworks.mde.profiler.Profiler", //$NON-NLS-1$
        "com.mathworks.mde.editor.EditorViewContainer", //$NON-NLS-1$
        "com.mathworks.mde.array.ArrayEditor", //$NON-NLS-1$
        "com.mathworks.hg.peer.FigurePeer", //$NON-NLS-1$
        "com.mathworks.mde.webbrowser.WebBrowser", //$NON-NLS-1$
    };

    /**
     * Used for access to the sClassTable array.
     * Note: the first SINGLETON_COUNT entries are the singletons.
     */
    private static final int COMMAND_WINDOW = 0;
    private static final int COMMAND_HISTORY= 1;
    private static final int FILE_BROWSER = 2;
    private static final int WORKSPACE_BROWSER= 3;
    private static final int HELP_BROWSER = 4;
    private static final int PROFILER = 5;
    private static final int EDITOR = 6;
    private static final int ARRAY_EDITOR = 7;
    private static final int FIGURE = 8;
    private static final int WEB_BROWSER = 9;
    /**
     * Command Window through Profiler (indices 0 to 5) are the singletons. EDITOR (6) and above
     * name multi-instance clients.
     */
    private static final int SINGLETON_COUNT = 6;

    /**
     * Names of all the important clients.  Some are singleton names; others indicate
     * briefly the purpose of a given class of multiclients.  These names should correspond to
     * the names in <code>sClassTable</code> for naming the DTClients.
     */
    private static final String[] sNameTable = new String[]
    {
        "Command Window",            //$NON-NLS-1$
        "Command History",           //$NON-NLS-1$
        "Current Directory",         //$NON-NLS-1$
        "Workspace",                 //$NON-NLS-1$
        "Help",                      //$NON-NLS-1$
        "Profiler",                  //$NON-NLS-1$
        "Editor/Debugger",            //$NON-NLS-1$
        "Array Editor",              //$NON-NLS-1$
        null,                        // figures have no fixed name
        "Web",                       //$NON-NLS-1$
    };

    /**
     * Help mapping data for the important clients and components
     */
    private static final String[][] sHelpData = new String[][]
    {
        {"Command Window",               "matlab_env",    "matlabenvironment_commands"},         //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
        {"Command History",              "matlab_env",    "matlabenvironment_commandhistory"},   //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
        {"Current Directory Browser",    "matlab_env",    "matlabenvironment_filebrowser"},      //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
        {"Workspace Browser",            "matlab_env",    "matlabenvironment_workspacebrowser"}, //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        {"Help Browser",                 "matlab_env",    "matlabenvironment_helpbrowser"},      //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
        {"Profiler",                     "matlab_env",    "measuring_performance"},              //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        {"M-file Editor",                "matlab_env",    "matlabenvironment_editordebugger"},   //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
        {"Array Editor",                 "matlab_env",    "matlabenvironment_arrayeditor"},      //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        {"Figures",                      null,            null},                                 //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        {"Web Browser",                  null,            null},                                 //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
    };

    /**
     * The document groups of this Desktop 
     */
    private static final String[] sGroupNames = new String[]
    {
        "Editor",
        "Figures",
        "Web Browser",
        "Array Editor",
    };

    /**
     * These index both sGroupNames and the parallel sGroupToClientName, so the order of the two
     * arrays must match.
     */
    private static final int EDITOR_GROUP = 0;
    private static final int FIGURES_GROUP = 1;
    private static final int WEB_BROWSER_GROUP = 2;
    private static final int ARRAY_EDITOR_GROUP = 3;

    /**
     * A parallel list to the sGroupNames which identifies the client which is the "anchor client"
     * of each group.  Used for determining the defaults to select when a preferences dialog is
     * invoked while a group is selected.
     */
    private static final int[] sGroupToClientName =
    {
        EDITOR,        // anchor of 'Editor' group is the 'Editor' client.
        FIGURE,        // anchor of 'Figures' group is a Figure client.
        WEB_BROWSER,   // anchor of 'Web Browser' group is the 'Web Browser' client.
        ARRAY_EDITOR,  // anchor of the 'Array Editor' group is the 'Array Editor' client.
    };

    // Named values identify pre-defined layouts available to the users but not created interactively.
    private static final int DEFAULT_LAYOUT = 0;
    /**
     * The values 0 to 2 match the order in which getLayoutLibrary adds the first three factory
     * layouts.
     */
    private static final int COMMAND_ONLY_LAYOUT = 1;
    private static final int COMMAND_AND_HISTORY_LAYOUT = 2;

    // Constants used for navigating to web sites.
    static final String WEB_STORE= "http://www.vendor.example/pl_store"; //$NON-NLS-1$
    static final String WEB_TRAINING= "http://www.vendor.example/pl_training"; //$NON-NLS-1$
    static final String WEB_STUDENT_FAQ= "http://www.vendor.example/pl_studentfaq"; //$NON-NLS-1$
    static final String WEB_SUPPORT= "http://www.vendor.example/pl_support"; //$NON-NLS-1$
    static final String WEB_LOGIN= "http://www.vendor.example/pl_accesslogin"; //$NON-NLS-1$
    static final String WEB_PASSCODES= "http://www.vendor.example/pl_passcode"; //$NON-NLS-1$
    static final String WEB_TRIALS= "http://www.vendor.example/pl_trials"; //$NON-NLS-1$
    static final String WEB_MATLAB_CENTRAL= "http://www.vendor.example/pl_mlc"; //$NON-NLS-1$
    static final String WEB_FILE_EXCHANGE= "http://www.vendor.example/pl_fileexchange"; //$NON-NLS-1$
    static final String WEB_NEWSREADER= "http://www.vendor.example/pl_newsreader"; //$NON-NLS-1$
    static final String WEB_MATHWORKS= "http://www.vendor.example/pl_homepage"; //$NON-NLS-1$
    static final String WEB_PRODUCTS= "http://www.vendor.example/pl_products"; //$NON-NLS-1$
    static final String WEB_NEWSLETTERS= "http://www.vendor.example/pl_newsletters"; //$NON-NLS-1$
    static final String WEB_STUDENT_PRODUCTS= "http://www.vendor.example/pl_studentversion"; //$NON-NLS-1$
    static final String WEB_STUDENT_CENTER= "http://www.vendor.example/pl_studentcenter"; //$NON-NLS-1$

    /**
     * This one runnable is reused for every status update and reads fMatlabStatus only when it
     * runs.
     */
    private doMatlabStatus fDoMatlabStatus = new doMatlabStatus();

    /**
     * Construct the desktop.
     */
    private MLDesktop()
    {
        // Student version titles get the localized StudentVersion prefix before MATLAB.
        super((Matlab.isStudentVersion()? 
               (sMLRes.getString("StudentVersion") + " " + MATLAB)  //$NON-NLS-1$ //$NON-NLS-2$
               : MATLAB ),
              false);
        fDocumentContainment = 2;
    }

    /**
     * Get an instance of the desktop singleton.  
     *
     * @return the instance
     */
    public static synchronized MLDesktop getInstanceNoCreate() { return sInstance; }

    public static synchronized MLDesktop getInstance()
    {
        // getInstance is synchronized, so concurrent first calls create only one desktop.
        if (sInstance == null)
            sInstance= new MLDesktop();
        return sInstance;
    }

    /**
     * The main create method for the Desktop.  Once the main frame exists, further calls do nothing.
     * It initializes groups, singleton clients, the main frame, and the initial positioning and docking
     * of the desktop clients.
     *
     * @param showSplash if true then the splash screen is stopped after the main frame is created
     * @param restoreLayout whether the previous desktop layout is restored
     * @param minimize whether the desktop is minimized
     */
    public void initMainFrame (final boolean showSplash,
                               final boolean restoreLayout,
                               final boolean minimize)
    {
        // Just a quick check as we begin this MainFrame creation.
        if (Matlab.isRuntimeVersion())
        {
            // The desktop refuses to start in the Runtime Server version before any state is
            // touched.
            throw new IllegalStateException("Cannot launch MATLAB Desktop from Runtime Server."); //$NON-NLS-1$
        }

        // Tighten up the API so that we don't have to handle re-entrant calls for the main frame.
        if (fMainFrame != null)
        {
            // This also ends a later call early once a frame exists, so nothing below is
            // registered twice for the same frame.
            return;
        }

        // This method runs in two passes. Called off the event dispatch thread, it checks the
        // license, re-enters itself on the EDT through Initializer to build the frame, then shows
        // the frames and registers listeners. The EDT pass only builds the frame. A caller that
        // starts on the EDT gets only that pass, so it gets no execution listener, no confirmation
        // items and no desktop-complete notification.
        if (SwingUtilities.isEventDispatchThread())
        {
            // The busy timer notifies this object once HG has been busy for BUSY_DELAY milliseconds.
            fBusyTimer = new Timer(BUSY_DELAY, this);
            // The timer is one-shot: each start() in stateChanged gives at most one firing after
            // BUSY_DELAY milliseconds.
            fBusyTimer.setRepeats(false);

            // If the resource is missing, initResource is null. The resulting exception is caught
            // below like any read or parse failure.
            URL initResource = MLDesktop.class.getResource("resources/InitialLayout.xml"); //$NON-NLS-1$
            try
            {
                InputStream layoutStream = initResource.openStream();

                // The parsing is done by the superclass.
                final SimpleElement layout = parseLayout(layoutStream);
                layoutStream.close();

                // Reestablish these initial groups.
                addGroups(layout);

                // Recreate information about _ALL_ of the singleton clients, regardless of whether they
                // are visible at the moment.
                addSingletons(layout);
            }
            catch (Exception e)
            {
                // Startup continues without the groups and singletons from the layout file.
                System.out.println (sRes.getString("error.ReadingConfigFile")); //$NON-NLS-1$
            }

            // Keys typed into the empty Figures group are passed on to the command window.
            DTGroup cmdWinGroup = getGroup(sGroupNames[FIGURES_GROUP]);

            // The Figures group can be absent, for example when the layout file failed to load.
            if (cmdWinGroup != null)
            {
                cmdWinGroup.addEmptyKeyListener(new KeyAdapter()
                {
                    public void keyPressed(KeyEvent ev)
                    {
                        CmdWinMLIF.processKeyFromC(ev);
                    }
                });
            }

            // The main frame is not shown automatically; the frames are shown once initialization is done.
            fAutoShowMain = false;
            // fAutoShowMain is cleared before the superclass builds the frame, so the frame stays
            // hidden until the outer pass runs showFrames.
            super.initMainFrame(showSplash, restoreLayout, minimize);

            if (fMainFrame != null)
            {
                // Don't leave an empty Figures group showing.
                if (cmdWinGroup != null && isGroupShowing(sGroupNames[FIGURES_GROUP]) && cmdWinGroup.getDocumentCount() == 0)
                {
                    closeGroup(sGroupNames[FIGURES_GROUP]);
                }
                // The drop listener is attached only when a frame was actually built.
                fMainFrame.addDropTargetListener(getDropListener());
            }
        }
        else
        {
            // The license check runs here, before the EDT pass builds the frame.
            // fHasCompilerLicense stays false when ML_COMPILER_GUI is unset.
            if (PlatformInfo.getVersion() >= 6)
            {
                // The license is checked here, off the event dispatch thread.
                if (System.getenv("ML_COMPILER_GUI") != null)
                {
                   fHasCompilerLicense = MLLicenseChecker.hasLicense("Compiler");
                }
            }

            // Create the main frame on the event dispatch thread.
            try
            {
                // The splash flag is passed as false so the EDT pass never stops the splash; this
                // thread stops it after the attempt. An interrupt is swallowed and falls through
                // to the fMainFrame check.
                SwingUtilities.invokeAndWait(new Initializer(false, restoreLayout, minimize));
            }
            catch (InterruptedException ex)
            {
            }
            catch (InvocationTargetException ex)
            {
                reportStartupError(ex.getTargetException());
            }

            if (showSplash)
            {
                // The splash is stopped even when frame creation failed.
                stopSplash();
            }

            // If creating the main frame failed, there is nothing more to do.
            if (fMainFrame == null)
            {
                // Without a frame, no listener is added, no preference items are registered and
                // notifyDesktopComplete is not sent.
                return;
            }

            // Show the frames and the command window.
            Runnable showFrames = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        showFrames();
                        
                        // The command window is shown without activating its frame.
                        showClientWithoutActivatingFrame(getDTClient(sNameTable[COMMAND_WINDOW]));
                    }
                    catch (Exception ex)
                    {
                        reportStartupError(ex);
                    }
                }
            };
            
            // When the desktop is opened on Windows in a session started without it, showFrames
            // goes through SynchronousInvokeUtility. Otherwise this thread blocks in invokeAndWait
            // until the frames are shown.
            if (!startedWithMainFrame() && PlatformInfo.isWindows())
            {
                SynchronousInvokeUtility.queueSynchronousEvent(
                    new SynchronousInvokeUtility.SynchronousEventAdapter(showFrames));
            }
            else
            {
                try
                {
                    SwingUtilities.invokeAndWait(showFrames);
                }
                catch (InterruptedException ex)
                {
                    // do nothing
                }
                catch (InvocationTargetException ex)
                {
                    reportStartupError(ex.getTargetException());
                }
            }

            // add us as a listener so the busy timer starts when HG is busy 
            MLExecuteServices.addMLExecutionListener(this);

            // Add the items that can be set from the confirmation prefs panel.
            ConfirmationDialogPrefsPanel.addDialogItem(sNameTable[COMMAND_WINDOW], sMLRes.getString("message.ClearCWPref"), CmdWinPrefs.getShowClearConfirmationPrefKey(), true); //$NON-NLS-1$
            // EXIT_CONFIRM is the key QueryClose passes to its dialog, and the Command Window item
            // uses the key ClearCommandAction checks. This makes the panel control both dialogs.
            ConfirmationDialogPrefsPanel.addDialogItem(sMLRes.getString("message.General"), sMLRes.getString("message.QuitPref"), EXIT_CONFIRM, false); //$NON-NLS-1$ //$NON-NLS-2$

            // Notify MATLAB when the MATLAB desktop has been completely initialized.
            MLExecuteServices.notifyDesktopComplete();
        }
    }

    /**
     * Returns the initialization file.  The student version uses a different desktop name
     * to locate its initialization file.
     */
    protected java.io.File getInitFile(boolean makePersistent)
    {
        java.io.File initFile = null;

        if (Matlab.isStudentVersion())
        {
            // fDTName is swapped only for the super call, so the student version finds its init
            // file under "StudentMATLAB" while the desktop keeps its own name.
            String cachedName = fDTName;
            fDTName = "StudentMATLAB";    //$NON-NLS-1$

            initFile = super.getInitFile(makePersistent);

            // Restore the desktop name.
            fDTName = cachedName;
        }
        else
        {
            initFile = super.getInitFile(makePersistent);
        }

        return initFile;
    }

    /**
     * Reports an error that occurred while starting the desktop.
     */
    private void reportStartupError(Throwable ex)
    {
        // In a headless session nothing is printed, no dialog appears and startup is not aborted.
        if (GraphicsEnvironment.isHeadless())
        {
            return;
        }

        ex.printStackTrace();

        // No dialog is shown when running as the automated build user.
        String sysUserName = System.getProperties().getProperty("user.name");
        // For the user named autobuild, the trace is printed but no dialog or abort follows.
        if (sysUserName != null && sysUserName.equals("autobuild"))
        {
            return;
        }

        MJOptionPane.showMessageDialog(null,
                                       ex.getStackTrace(),
                                       sRes.getString("error.ErrorStartingDesktop"), //$NON-NLS-1$
                                       JOptionPane.ERROR_MESSAGE);

        // This exits the process only when MATLAB was started with the desktop; otherwise startup
        // just stops.
        abortMainFrameInit();
    }

    /**
     * When an error occurs during Desktop initialization, MATLAB exits if it was started with the desktop.
     */
    protected void abortMainFrameInit()
    {
        // Exit status 1 is used for a failed desktop startup.
        if (startedWithMainFrame())
        {
            System.exit(1);
        }
    }

    /**
     * Returns true if MATLAB was started with the desktop.
     */
    boolean startedWithMainFrame()
    {
        return Support.useDesktop();
    }

    /**
     * Returns true if this MATLAB desktop has compiler gui license
     */
    boolean hasCompilerLicense()
    {
        return fHasCompilerLicense;
    }

    /**
     * Changes the flag for retaining editor focus when a figure appears.
     */
    public void setRetainEditorFocus(boolean flag)
    {
        fRetainEditorFocus= flag;
    }

    /**
     * Overriden so that the editor focus can be retained, if permitted by the internal
     * editor retention flag.
     */
    public void addClient(Component client, String key, boolean select, DTLocation location, boolean setLastClient, DTClientListener optListener)
    {
        // If selectable still on input, try to restrict it.
        if (setLastClient)
        {
            // The client is found only if this component was added before. For a new component it
            // is null, and selection stays permitted.
            DTClient lastUndocked = (DTClient) fComponentToClientMap.get(client);

            setLastClient = selectionPermitted(lastUndocked, location);
        }

        super.addClient(client, key, select, location, setLastClient, optListener);
    }

    /**
     * Overriden so that the editor focus can be retained, if permitted by the internal
     * editor retention flag.
     */
    public void showClient(Component client, DTLocation location, boolean setLastClient)
    {
        // If selectable still on input, try to restrict it.
        if (setLastClient)
        {
            DTClient lastUndocked = (DTClient) fComponentToClientMap.get(client);
            // Same rule as in addClient.
            setLastClient = selectionPermitted(lastUndocked, location);
        }

        super.showClient(client, location, setLastClient);
    }

    /**
     * Determines, based on the client affected, the location used for showing the client, and the current client,
     * whether or not the client may be selected.
     */
    private boolean selectionPermitted(DTClient lastUndocked, DTLocation location)
    {
        // Only figures may be kept from being selected.
        if ((lastUndocked != null) && sGroupNames[FIGURES_GROUP].equals(lastUndocked.getGroupName()))
        {
            // Selection is refused only when the client is in the Figures group, the selected
            // client is in the Editor group, and either fRetainEditorFocus is set or the figure
            // ends up docked. A null location leaves the docking decision to shouldDock.
            DTClient lastClient = getSelectedClient();

            // If the editor is currently selected, then we have some more tests to perform.
            if ((lastClient != null) && sGroupNames[EDITOR_GROUP].equals(lastClient.getGroupName()))
            {
                if (fRetainEditorFocus)
                {
                    return false;
                }

                // A docked figure must not take the focus from the Editor.
                if ((location == null) && shouldDock(lastUndocked))
                {
                    return false;
                }
                else if ((location != null) && location.isDocked())
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * This desktop owns the window registry.
     */
    protected boolean ownsWindowRegistry()
    {
        return true;
    }

    /**
     * Exits MATLAB if it was started with the desktop; otherwise only the main frame is closed.
     */
    public void attemptClose()
    {
        if (startedWithMainFrame())
        {
            attemptDesktopClose();
        }
        else
        {
            attemptMainFrameClose();
        }
    }

    private void attemptDesktopClose()
    {
        // The exit waits until MATLAB is ready. Exceptions are swallowed, so a failed exit leaves
        // the desktop open.
        Matlab.whenMatlabReady(new Runnable()
        {
            public void run()
            {
                // Call the builtin exit
                Object[] args = new Object[1];
                args[0] = "exit";  //$NON-NLS-1$
                try
                {
                    // Calling through builtin runs MATLAB's built-in exit even when an exit
                    // function on the path shadows it.
                    Matlab.mtFevalConsoleOutput("builtin", args, 0);  //$NON-NLS-1$
                }
                catch (Exception ex)
                {
                }
            }
        });
    }

    /**
     * Called to check if the desktop can close.  If the main frame exists, the user is asked to confirm.
     */
    public boolean canClose()
    {
        if (hasMainFrame())
        {
            // Without a main frame there is no prompt; the decision is left to super.canClose.
            QueryClose queryClose = new QueryClose();

            // Off the EDT, show the query on the EDT and wait for the reply while processing pending events.
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(queryClose);
                // The reply is polled every 50 ms while pending events are processed. If
                // processPendingEvents returns true, the close is vetoed without waiting for the
                // reply.
                while (!queryClose.isDone())
                {
                    if (FactoryUtils.processPendingEvents())
                    {
                        return false;
                    }

                    try
                    {
                        // An interrupt is swallowed and polling continues.
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e){} 
                }
            }
            else
            {
                queryClose.run();
            }

            // Even if the user happens to say Yes, we must test the super implementation and veto
            // the exit if we are blocked from that action.
            int reply = queryClose.getReply();
            // The dialog uses OK_CANCEL_OPTION. JOptionPane.OK_OPTION and YES_OPTION are both 0,
            // so OK counts as yes here.
            if (reply == JOptionPane.YES_OPTION)
            {
                boolean desktopCanClose = super.canClose();
                return desktopCanClose;
            }
        }
        else
        {
            return super.canClose();
        }

        // Any reply other than OK, including Cancel or a closed dialog, vetoes the close.
        return false;
    }

    /**
     * Called to close the desktop.  This saves command history.
     */
    public void close()
    {
        // History is saved only after the superclass close has finished.
        super.close();

        // Now cache the history file
        MLCommandHistoryServices.save();
    }

    /**
     * Close the main frame.  Also removes the desktop as an ML Execution listener.
     */
    public void closeMainFrame(boolean updateStructureOnly)
    {
        super.closeMainFrame(updateStructureOnly);

        // This pairs with addMLExecutionListener in initMainFrame, so a closed frame receives no
        // more status events.
        MLExecuteServices.removeMLExecutionListener(this);
    }

    /**
     * Adds a group to the desktop.
     */
    protected void addGroup(DTGroup newGroup)
    {
        // Every group added here becomes a drop target using the one shared listener.
        super.addGroup(newGroup);

        // allow the group to be a drop target
        newGroup.addDropTargetListener(getDropListener());
    }

    /**
     * Places this desktop in the default (original) configuration by reading the initial layout file.
     */
    public void setDefaultDesktop()
    {
        URL initialLayout = MLDesktop.class.getResource("resources/InitialLayout.xml"); //$NON-NLS-1$
        try
        {
            InputStream initialLayoutStream = initialLayout.openStream();

            restoreLayout(initialLayoutStream);

            initialLayoutStream.close();
        }
        catch (IOException e)
        {
            System.out.println (sRes.getString("error.ReadingConfigFile")); //$NON-NLS-1$
        }
    }

    /**
     * Get all the layouts and add a couple of pre-defined, factory ones.
     *
     * @returns the library containing all layouts for this desktop
     */
    protected DTLayoutLibrary getLayoutLibrary()
    {
        // Only add these the first time the layout library is created.
        boolean loadFactoryDefaults = (fLayoutLibrary == null); 
        // fLayoutLibrary is checked before the super call because that call creates it. The four
        // factory layouts are therefore added only on the first call.
        DTLayoutLibrary layoutLib = super.getLayoutLibrary();

        if (loadFactoryDefaults)
        {
            layoutLib.addFactoryLayout(sMLRes.getString("menuitem.Default"), MLDesktop.class.getResource("resources/DefaultLayout.xml")); //$NON-NLS-1$
            layoutLib.addFactoryLayout(sMLRes.getString("menuitem.CommandWindowOnly"), MLDesktop.class.getResource("resources/CommandOnlyLayout.xml")); //$NON-NLS-1$
            layoutLib.addFactoryLayout(sMLRes.getString("menuitem.HistoryAndCommand"), MLDesktop.class.getResource("resources/HistoryAndCommandLayout.xml")); //$NON-NLS-1$
            layoutLib.addFactoryLayout(sMLRes.getString("menuitem.AllTabbed"), MLDesktop.class.getResource("resources/AllTabbedLayout.xml")); //$NON-NLS-1$
        }

        return layoutLib;
    }

    /**
     * Removes the native splash screen on Windows.
     */
    protected void stopSplash()
    {
        if (PlatformInfo.isWindows())
        {
            NativeMatlab.nativeKillSplashScreen();
        }
    }

    /**
     * Creates the MATLAB main frame.
     */
    protected DTMultipleClientFrame createMainFrame()
    {
        fIsCreatingMainFrame = true;
        // fIsCreatingMainFrame is true only while MLMainFrame is constructed. Actions built during
        // construction therefore see isMatlabReady() as false and start disabled until MATLAB
        // reports ready.
        MLMainFrame frame = new MLMainFrame(this, fDTName);
        fIsCreatingMainFrame = false;
        return frame;
    }

    /**
     * Builds MATLAB specific frame to hold undocked group.
     *
     * @param group the group which will be hosted in the frame
     * @returns the frame which will host the undocked group
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group)
    {
        return new MLMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
    }

    /**
     * Create the menu bar.
     *
     * @param parent the frame of the menu bar
     * @param sel the client
     * @param group the group
     * @return the menu bar
     */
    protected DTMenuBar createMenuBar(DTFrame parent, DTClient sel, DTGroup group)
    {
        return new MLMenuBar(this, parent, sel, group);
    }

    /**
     * Create the toolbar.
     *
     * @param parent the frame of the toolbar
     * @return the toolbar
     */
    protected DTToolBar createToolBar(DTFrame parent)
    {
        return new MLToolBar(this, parent);
    }

    /**
     * Set the amount of time it takes for the Busy indicator to flicker on during busy operations
     */
    public void setBusyDelay(int newBusyDelay)
    {
        // This requires initMainFrame to have run its EDT pass, since fBusyTimer is null before
        // that.
        fBusyTimer.setDelay(newBusyDelay);
    }

    /**
     * Get the amount of time it takes for the Busy indicator to flicker on during busy operations
     */
    public int getBusyDelay()
    {
        return fBusyTimer.getDelay();
    }

    /**
     * Called when MATLAB's execution state changes.  Updates the MATLAB status, deferring
     * the update while HG is busy.
     *
     * @param stateChange specifies what happened to MATLAB just now
     */
    public synchronized void stateChanged(ChangeEvent stateChange)
    {
        // The cast requires every event delivered to this listener to be an MLExecutionEvent.
        MLExecutionEvent status = (MLExecutionEvent) stateChange;
        int newStatus = status.getInterpretedStatus();

        // Status 0 is the waiting state, shown by the first entry of sMatlabStatusText. Every
        // event is dropped here except the one that moves the desktop to Idle.
        if (fMatlabStatus == 0)
        {
            // Only this notification moves us out of the waiting state.
            if (newStatus == 10)
            {
                // Index 1 of sMatlabStatusText is the Idle text. fPendingStatus is set as well, so
                // a busy timer firing before any other change still shows Idle.
                fMatlabStatus = 1;

                fPendingStatus = fMatlabStatus;
                setMatlabMessage(sMatlabStatusText[fMatlabStatus]);

                // Put the ready message on the status bar.
                setStatusText(sMLRes.getString("status.Ready")); //$NON-NLS-1$

                // Enable the actions that need MATLAB to be ready.
                if (fPreferencesAction != null)
                {
                    // These actions were built disabled while isMatlabReady returned false, and
                    // this is the one place that enables them.
                    fPreferencesAction.setEnabled(true);
                }

                if (fCheckForUpdatesAction != null)
                {
                    fCheckForUpdatesAction.setEnabled(true);
                }

                if (fStudentActivationAction != null)
                {
                    fStudentActivationAction.setEnabled(true);
                }

                if (fTermsOfUseAction != null)
                {
                    fTermsOfUseAction.setEnabled(true);
                }

                if (fPatentsAction != null)
                {
                    fPatentsAction.setEnabled(true);
                }

                if (fAboutAction != null)
                {
                    fAboutAction.setEnabled(true);
                }

                // This runs only on the single transition out of the waiting state.
                StartupClassLoader.loadAllClasses();
            }

            // Until we hear from MATLAB in a very particular way, we ignore these notifications coming in.
            return;
        }

        // This status is ignored.
        else if (newStatus == 9)
        {
            return;
        }

        // Start the busy timer when HG becomes busy; stop it when HG is no longer busy.
        boolean wasHgBusy = fHgIsBusy;
        // wasHgBusy is read before the update so that the timer starts only when HG goes from not
        // busy to busy, not on every event while HG stays busy.
        fHgIsBusy = status.getHGBusy();
        if (!fHgIsBusy && fBusyTimerPending)
        {
            fBusyTimerPending = false;
            // Stopping the timer drops whatever fPendingStatus held. Since fHgIsBusy is now false,
            // the status of this event is applied directly below.
            fBusyTimer.stop();
        }
        else if (fHgIsBusy && !wasHgBusy && !fBusyTimerPending)
        {
            fBusyTimerPending = true;

            // Status changes are deferred until the timer goes off.
            fBusyTimer.start();
        }

        if (newStatus != fMatlabStatus)
        {
            // An unknown status is treated as idle.
            if (newStatus >= sMatlabStatusText.length)
            {
                // sMatlabStatusText has 10 entries, so only statuses 0 to 9 have text of their
                // own. A status of 10 or more is stored and shown as Idle (index 1); for example,
                // 12 becomes 1.
                newStatus = 1;
            }

            // While the busy timer runs, status changes are held back so that HG busy periods
            // shorter than the delay (250 ms by default) don't make the status text flicker. Only
            // the latest held status survives.
            if (fHgIsBusy && fBusyTimerPending)  
            {
                // remember the new status for use when the timer goes off 
                fPendingStatus = newStatus; 
            }
            else
            {
                // defer the actual update to the desktop thread
                fMatlabStatus = newStatus;

                // fDoMatlabStatus reads fMatlabStatus when it runs, not when it is queued, so
                // several queued updates all show the latest value.
                SwingUtilities.invokeLater(fDoMatlabStatus);
            }
        }
    }

    /**
     * Sets the MATLAB message to the indicated string.
     */
    public void setMatlabMessage(String message)
    {
        // Before the main frame exists, the message is dropped. The cast relies on createMainFrame
        // always returning an MLMainFrame.
        if (fMainFrame != null)
        {
            ((MLMainFrame) fMainFrame).setMatlabStatusText(message);
        }
    }

    /**
     * Called when the busy timer goes off; displays MATLAB's last known status.
     * 
     * @param e the timer event
     */
    public synchronized void actionPerformed(ActionEvent e) 
    {
        // The flag check makes a firing do nothing once stateChanged has already cleared
        // fBusyTimerPending.
        if (fBusyTimerPending)
        {
            fBusyTimerPending = false;

            // get the most recently stored status
            fMatlabStatus = fPendingStatus; 

            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
        }
    }

    /**
     * Show the command window, similar to showClient(COMMAND_WINDOW)
     */
    public void showCommandWindow()
    {
        showSingleton(COMMAND_WINDOW);
    }

    /**
     * Show the command history, similar to showClient(COMMAND_HISTORY)
     */
    public void showCommandHistory()
    {
        showSingleton(COMMAND_HISTORY);
    }

    /**
     * Show the file browser, similar to showClient(FILE_BROWSER)
     */
    public void showFileBrowser()
    {
        showSingleton(FILE_BROWSER);
    }

    /**
     * Show the workspace browser, similar to showClient(WORKSPACE_BROWSER)
     */
    public void showWorkspaceBrowser()
    {
        showSingleton(WORKSPACE_BROWSER);
    }

    /**
     * Show the help browser, similar to showClient(HELP_BROWSER)
     */
    public void showHelpBrowser()
    {
        showSingleton(HELP_BROWSER);
    }

    /**
     * Show the profiler, similar to showClient(PROFILER)
     */
    public void showProfiler()
    {
        showSingleton(PROFILER);
    }

    /**
     * Close the command window,
     */
    public void closeCommandWindow()
    {
        closeSingleton(COMMAND_WINDOW);
    }

    /**
     * Close the command history,
     */
    public void closeCommandHistory()
    {
        closeSingleton(COMMAND_HISTORY);
    }

    /**
     * Close the file browser
     */
    public void closeFileBrowser()
    {
        closeSingleton(FILE_BROWSER);
    }

    /**
     * Close the workspace browser
     */
    public void closeWorkspaceBrowser()
    {
        closeSingleton(WORKSPACE_BROWSER);
    }

    /**
     * Close the help browser.
     */
    public void closeHelpBrowser()
    {
        closeSingleton(HELP_BROWSER);
    }

    /**
     * Close the profiler
     */
    public void closeProfiler()
    {
        closeSingleton(PROFILER);
    }

    /**
     * Shows one of the singletons.
     *
     * @param classIndex the index into sClassTable and sNameTable specifying which singleton to show
     */
    private void showSingleton(int classIndex)
    {
        // Only indices 0 to 5 (below SINGLETON_COUNT) are accepted; any other value is ignored.
        if ( (classIndex >= 0) && (classIndex < SINGLETON_COUNT) )
        {
            showClient(sNameTable[classIndex]);
        }
    }

    /**
     * Closes one of the singletons.
     *
     * @param classIndex the index into sClassTable and sNameTable specifying which singleton to close
     */
    private void closeSingleton(int classIndex)
    {
        if ( (classIndex >= 0) && (classIndex < SINGLETON_COUNT) )
        {
            closeClient(sNameTable[classIndex]);
        }
    }

    public void setDefaultLayout()
    {
        restoreLayout(DEFAULT_LAYOUT);
    }

    /**
     * Request that the entire desktop become the command window.
     */
    public void setCommandOnlyLayout()
    {
        restoreLayout(COMMAND_ONLY_LAYOUT);
    }

    /**
     * Replace the layout of the desktop with a large command window and history window.
     */
    public void setCommandAndHistoryLayout()
    {
        restoreLayout(COMMAND_AND_HISTORY_LAYOUT);
    }

    /**
     * Obtain the handle of the frame of the command window, an HWND on a Windows platform.
     */
    public static long getCommandWindowHWND()
    {
        // The result is 0 when the command window has no frame.
        MJFrame commandWindowFrame = MJFrame.getFrame(getInstance().getClient(sNameTable[COMMAND_WINDOW]));

        if (commandWindowFrame != null)
        {
            return commandWindowFrame.getHWnd();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Get the index into sClassTable/sNameTable for the class name specified.
     *
     * @param className the class name of the client to search for in the table
     * @returns -1 if the class is not in the above arrays, otherwise returns index.
     */
    private int getClassIndex(String className)
    {
        int i = 0;

        // className must not be null, since equals is called on it. The first match wins; for
        // example, "com.mathworks.mde.help.HelpBrowser" gives 4, and an unknown class gives -1.
        while ( (i < sClassTable.length) && (!className.equals(sClassTable[i])) )
        {
            ++i;
        }

        return (i < sClassTable.length) ? i : -1;
    }

    /**
     * Returns the shared drop target listener of the desktop.
     */
    public DropTargetListener getDropListener()
    {
        if (fDropListener == null)
        {
            // The listener is created on first use, and the main frame and all groups share it.
            fDropListener = new MatlabDropTargetListener(fMatlab);
        }

        return fDropListener;
    }

    /**
     * The debug menu is included for undocked clients other than the help browser.
     */
    boolean includeDebugMenuWhenUndocked(DTClient client)
    {
        // The comparison is by identity with the Help client.
        return (client != getDTClient(sNameTable[HELP_BROWSER]));
    }

    /**
     * Returns false while the main frame is being set up and MATLAB has not yet reported
     * that it is ready.
     */
    private boolean isMatlabReady()
    {
        // This is true when there is no main frame and none is being built, or once the status has
        // left 0. It is false only while a main frame exists or is being built and MATLAB is still
        // waiting.
        return ( (!hasMainFrame()) && (!fIsCreatingMainFrame) ) || (fMatlabStatus != 0);
    }    

    /**
     * Create and return the shared instance of NewMFileAction.
     *
     * @return New MFile Action
     */
    Action getNewMFileAction()
    {
        // Like the getters below, this creates the action on first request. The same instance then
        // serves every menu and toolbar that asks for it.
        if (fNewMFileAction == null)
        {
            fNewMFileAction = new NewMFileAction();
        }

        return fNewMFileAction;
    }

    /**
     * Create and return the shared instance of NewFigureAction.
     *
     * @return New Figure Action
     */
    Action getNewFigureAction()
    {
        if (fNewFigureAction == null)
        {
            fNewFigureAction = new NewFigureAction();
        }

        return fNewFigureAction;
    }

    /**
     * Create and return the shared instance of NewVariableAction.
     *
     * @return New Variable Action
     */
    public Action getNewVariableAction()
    {
        if (fNewVariableAction == null)
        {
            fNewVariableAction = new NewVariableAction();
        }

        return fNewVariableAction;
    }

    /**
     * Create and return the shared instance of NewModelAction.
     *
     * @return New Model Action
     */
    Action getNewModelAction()
    {
        if (fNewModelAction == null)
        {
            fNewModelAction = new NewModelAction();
        }

        return fNewModelAction;
    }

    /**
     * Create and return the shared instance of NewGUIAction.
     *
     * @return New GUI Action
     */
    Action getNewGUIAction()
    {
        if (fNewGUIAction == null)
        {
            fNewGUIAction = new NewGUIAction();
        }

        return fNewGUIAction;
    }

    /**
     * Create and return the shared instance of OpenAction.
     *
     * @return Open Action
     */
    Action getOpenAction()
    {
        if (fOpenAction == null)
        {
            fOpenAction = new OpenAction();
        }

        return fOpenAction;
    }

    /**
     * Create and return the shared instance of CloseDesktopAction.
     *
     * @return Close Desktop Action
     */
    Action getCloseDesktopAction()
    {
        if (fCloseDesktopAction == null)
        {
            fCloseDesktopAction = new CloseDesktopAction();
        }

        return fCloseDesktopAction;
    }

    /**
     * Create and return the shared instance of ImportAction.
     *
     * @return Import Action
     */
    Action getImportAction()
    {
        if (fImportAction == null)
        {
            fImportAction = new ImportAction();
        }

        return fImportAction;
    }

    /**
     * Create and return the shared instance of SaveWorkspaceAction.
     *
     * @return Save Workspace Action
     */
    public Action getSaveWorkspaceAction()
    {
        if (fSaveWorkspaceAction == null)
        {
            fSaveWorkspaceAction = new SaveWorkspaceAction();
        }

        return fSaveWorkspaceAction;
    }

    /**
     * Create and return the shared instance of SetPathAction.
     *
     * @return Set Path Action
     */
    Action getSetPathAction()
    {
        if (fSetPathAction == null)
        {
            fSetPathAction = new SetPathAction();
        }

        return fSetPathAction;
    }

    /**
     * Create and return the shared instance of PreferencesAction.
     *
     * @return Preferences Action
     */
    Action getPreferencesAction()
    {
        if (fPreferencesAction == null)
        {
            fPreferencesAction = new PreferencesAction();
        }

        return fPreferencesAction;
    }

    /**
     * Create and return the shared instance of QuitAction.
     *
     * @return Quit Action
     */
    Action getQuitAction()
    {
        if (fQuitAction == null)
        {
            fQuitAction = new QuitAction();
        }

        return fQuitAction;
    }

    /**
     * Create and return the shared instance of PasteSpecialAction.
     *
     * @return Paste Special Action
     */
    Action getPasteSpecialAction()
    {
        if (fPasteSpecialAction == null)
        {
            fPasteSpecialAction = new PasteSpecialAction();
        }

        return fPasteSpecialAction;
    }

    /**
     * Create and return the shared instance of FindFilesAction.
     *
     * @return Find Files Action
     */
    Action getFindFilesAction()
    {
        if (fFindFilesAction == null)
        {
            fFindFilesAction = new FindFilesAction();
        }

        return fFindFilesAction;
    }

    /**
     * Create and return the shared instance of ClearCommandAction.
     *
     * @return Clear Command Action
     */
    public Action getClearCommandAction()
    {
        if (fClearCommandAction == null)
        {
            fClearCommandAction = new ClearCommandAction();
        }

        return fClearCommandAction;
    }

    /**
     * Create and return the shared instance of ClearHistoryAction.
     *
     * @return Clear History Action
     */
    public Action getClearHistoryAction()
    {
        if (fClearHistoryAction == null)
        {
            fClearHistoryAction = new ClearHistoryAction();
        }

        return fClearHistoryAction;
    }

    /**
     * Create and return the shared instance of ClearWorkspaceAction.
     *
     * @return Clear Workspace Action
     */
    public Action getClearWorkspaceAction()
    {
        if (fClearWorkspaceAction == null)
        {
            fClearWorkspaceAction = new ClearWorkspaceAction();
        }

        return fClearWorkspaceAction;
    }

    /**
     * Create and return the shared instance of VisitWebSiteAction.
     *
     * @return Visit Web Site Action
     */
    Action getVisitWebSiteAction()
    {
        if (fVisitWebSiteAction == null)
        {
            fVisitWebSiteAction = new WebAction("TheMathWorksWebSite",  //$NON-NLS-1$
                                                WEB_MATHWORKS,
                                                MLMenuMergeTag.WEB_SITE);
        }

        return fVisitWebSiteAction;
    }

    /**
     * Create and return the shared instance of VisitMatlabCentralAction.
     *
     * @return Visit MATLAB Central Action
     */
    Action getVisitMatlabCentralAction()
    {
        if (fVisitMatlabCentralAction == null)
        {
            fVisitMatlabCentralAction= new WebAction("MATLABCentral",  //$NON-NLS-1$
                                                      WEB_MATLAB_CENTRAL,
                                                      MLMenuMergeTag.MATLAB_CENTRAL);
        }

        return fVisitMatlabCentralAction;
    }

    /**
     * Create and return the shared instance of VisitFileExchangeAction.
     *
     * @return Visit File Exchange Action
     */
    Action getVisitFileExchangeAction()
    {
        if (fVisitFileExchangeAction == null)
        {
            fVisitFileExchangeAction = new WebAction("MATLABFileExchange",  //$NON-NLS-1$
                                                      WEB_FILE_EXCHANGE,
                                                      MLMenuMergeTag.FILE_EXCHANGE);
        }

        return fVisitFileExchangeAction;
    }

    /**
     * Create and return the shared instance of VisitNewsgroupsAction.
     *
     * @return Visit Newsgroups Action
     */
    Action getVisitNewsGroupsAction()
    {
        if (fVisitNewsGroupsAction == null)
        {
            fVisitNewsGroupsAction = new WebAction("MATLABNewsgroupAccess",  //$NON-NLS-1$
                                                    WEB_NEWSREADER,
                                                    MLMenuMergeTag.NEWS_GROUPS);
        }

        return fVisitNewsGroupsAction;
    }

    /**
     * Create and return the shared instance of VisitNewslettersAction.
     *
     * @return Visit Newsletters Action
     */
    Action getVisitNewslettersAction()
    {
        if (fVisitNewslettersAction == null)
        {
            fVisitNewslettersAction = new WebAction("Newsletters",  //$NON-NLS-1$
                                                     WEB_NEWSLETTERS,
                                                     MLMenuMergeTag.NEWSLETTERS);
        }

        return fVisitNewslettersAction;
    }

    /**
     * Create and return the shared instance of VisitNewProductsAction.
     *
     * @return Visit New Products Action
     */
    Action getVisitNewProductsAction()
    {
        if (fVisitNewProductsAction == null)
        {
            // The student or regular products URL is chosen once, when the action is first
            // created.
            fVisitNewProductsAction = new WebAction("Products",  //$NON-NLS-1$
                                                     Matlab.isStudentVersion()? WEB_STUDENT_PRODUCTS : WEB_PRODUCTS,
                                                     MLMenuMergeTag.PRODUCTS);
        }

        return fVisitNewProductsAction;
    }

    /**
     * Create and return the shared instance of VisitLoginAction.
     *
     * @return Visit Login Action
     */
    Action getVisitLoginAction()
    {
        if (fVisitLoginAction == null)
        {
            // Login, Passcodes and Trials all carry the ACCOUNT merge tag.
            fVisitLoginAction = new WebAction("Login",  //$NON-NLS-1$
                                               WEB_LOGIN,
                                               MLMenuMergeTag.ACCOUNT);
        }

        return fVisitLoginAction;
    }

    /**
     * Create and return the shared instance of VisitPasscodesAction.
     *
     * @return Visit Passcodes Action
     */
    Action getVisitPasscodesAction()
    {
        if (fVisitPasscodesAction == null)
        {
            fVisitPasscodesAction = new WebAction("Passcodes",  //$NON-NLS-1$
                                                   WEB_PASSCODES,
                                                   MLMenuMergeTag.ACCOUNT);
        }

        return fVisitPasscodesAction;
    }

    /**
     * Create and return the shared instance of VisitTrialsAction.
     *
     * @return Visit Trials Action
     */
    Action getVisitTrialsAction()
    {
        if (fVisitTrialsAction == null)
        {
            fVisitTrialsAction= new WebAction("Trials",  //$NON-NLS-1$
                                               WEB_TRIALS,
                                               MLMenuMergeTag.ACCOUNT);
        }

        return fVisitTrialsAction;
    }

    /**
     * Create and return the shared instance of VisitStudentCenterAction.
     *
     * @return Visit Student Center Action
     */
    Action getVisitStudentCenterAction()
    {
        if (fVisitStudentCenterAction == null)
        {
            fVisitStudentCenterAction= new WebAction("StudentCenter",  //$NON-NLS-1$
                                                      WEB_STUDENT_CENTER,
                                                      MLMenuMergeTag.STUDENT_CENTER);
        }

        return fVisitStudentCenterAction;
    }

    /**
     * Create and return the shared instance of VisitStoreAction.
     *
     * @return Visit Store Action
     */
    Action getVisitStoreAction()
    {
        if (fVisitStoreAction == null)
        {
            fVisitStoreAction = new WebAction("WebStore",  //$NON-NLS-1$
                                               WEB_STORE,
                                               MLMenuMergeTag.WEB_STORE);
        }

        return fVisitStoreAction;
    }

    /**
     * Create and return the shared instance of VisitTechSupportAction.
     *
     * @return Visit Tech Support Action
     */
    Action getVisitTechSupportAction()
    {
        if (fVisitTechSupportAction == null)
        {
            fVisitTechSupportAction= new WebAction("Support",  //$NON-NLS-1$
                                                    WEB_SUPPORT,
                                                    MLMenuMergeTag.SUPPORT);
        }

        return fVisitTechSupportAction;
    }

    Action getVisitTrainingAction()
    {
        if (fVisitTrainingAction == null)
        {
            fVisitTrainingAction = new WebAction("Training",  //$NON-NLS-1$
                                                 WEB_TRAINING,
                                                 MLMenuMergeTag.TRAINING);
        }

        return fVisitTrainingAction;
    }

    Action getVisitStudentFAQAction()
    {
        if (fVisitStudentFAQAction == null)
        {
            fVisitStudentFAQAction = new WebAction("StudentFAQ",  //$NON-NLS-1$
                                                   WEB_STUDENT_FAQ,
                                                   MLMenuMergeTag.STUDENT_FAQ);
        }

        return fVisitStudentFAQAction;
    }

    /**
     * Create and return the shared instance of FullHelpAction.
     *
     * @return Full Help Action
     */
    Action getFullHelpAction()
    {
        if (fFullHelpAction == null)
        {
            fFullHelpAction = new HelpProductPageAction("FullProductFamilyHelp", null, null, MLMenuMergeTag.FULL_HELP);  //$NON-NLS-1$
        }

        return fFullHelpAction;
    }

    /**
     * Create and return the shared instance of MATLABHelpAction.
     *
     * @return MATLAB Help Action
     */
    Action getMatlabHelpAction()
    {
        if (fMatlabHelpAction == null)
        {
            fMatlabHelpAction = new HelpProductPageAction("MATLABHelp", null, "matlab", MLMenuMergeTag.MATLAB_HELP);  //$NON-NLS-1$ //$NON-NLS-2$

            KeyStroke key;

            // The Macintosh uses a different accelerator
            if (PlatformInfo.isMacintosh())
            {
                // On the Macintosh the accelerator is Shift+Slash with the menu shortcut modifier;
                // elsewhere it is F1 with no modifier.
                key = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.SHIFT_MASK | MJAbstractAction.MENU_SHORTCUT_KEY_MASK);
            }
            else
            {
                key = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
            }

            fMatlabHelpAction.putValue(Action.ACCELERATOR_KEY, key);
        }

        return fMatlabHelpAction;
    }

    /**
     * Create and return the shared instance of DesktopHelpAction.
     *
     * @return Desktop Help Action
     */
    Action getDesktopHelpAction()
    {
        if (fDesktopHelpAction == null)
        {
            fDesktopHelpAction = new HelpTopicAction("UsingtheDesktop",  //$NON-NLS-1$
                                                      null,
                                                      "matlab_env",  //$NON-NLS-1$
                                                      "matlabenvironment_desktop",  //$NON-NLS-1$
                                                      MLMenuMergeTag.DESKTOP_HELP);
        }

        return fDesktopHelpAction;
    }

    /**
     * Create and return the shared help action for the component of the client.
     *
     * @return Component Help Action, or null if there is none
     */
    Action getComponentHelpAction(DTClient caller)
    {
        // Ignore null requests.
        if (caller == null)
        {
            return null;
        }

        Action componentHelpAction = null;

        // A client without a component gets no help action, and null is returned.
        if (caller.getComponent() != null)
        {
            String className = caller.getComponentClassName();

            // At first, determine if the action is already allocated by looking
            // it up in the help action table.
            componentHelpAction = (Action) fComponentHelpActionTable.get(className);
            // Only successful lookups are cached, so classes without help are looked up again on
            // every call.
            if (componentHelpAction == null)
            {
                int className_index= getClassIndex(className);

                // Figures and Web Browser have no map file in sHelpData, so they get no help
                // action and null is returned.
                if ( (className_index != -1) && (sHelpData[className_index][1] != null) )
                {
                    // The sHelpData columns are the product name formatted into the title, the map
                    // file and the topic.
                    componentHelpAction = new HelpTopicAction("UsingThis",  //$NON-NLS-1$
                                                               sHelpData[className_index][0],
                                                               sHelpData[className_index][1],
                                                               sHelpData[className_index][2],
                                                               MLMenuMergeTag.COMPONENT_HELP);
                    fComponentHelpActionTable.put(className, componentHelpAction);
                }
            }
        }

        return componentHelpAction;
    }

    /**
     * Create and return the shared instance of CheckForUpdatesAction.
     *
     * @return Check For Updates Action
     */
    Action getCheckForUpdatesAction()
    {
        if (fCheckForUpdatesAction == null)
        {
            fCheckForUpdatesAction = new CheckForUpdatesAction();
        }

        return fCheckForUpdatesAction;
    }

    /**
     * Create and return the shared instance of DemosAction.
     *
     * @return Demos Action
     */
    Action getDemosAction()
    {
        if (fDemosAction == null)
        {
            fDemosAction = new DemosAction( "Demos",  //$NON-NLS-1$
                                             MLMenuMergeTag.DEMOS);
        }

        return fDemosAction;
    }

    /**
     * Create and return the shared instance of StudentActivationAction.
     *
     * @return Student Activation Action
     */
    Action getStudentActivationAction()
    {
        if (fStudentActivationAction == null)
        {
            fStudentActivationAction = new StudentActivationAction();
        }

        return fStudentActivationAction;
    }

    /**
     * Create and return the shared instance of TermsOfUseAction.
     *
     * @return Terms Of Use Action
     */
    Action getTermsOfUseAction()
    {
        if (fTermsOfUseAction == null)
        {
            fTermsOfUseAction = new TermsOfUseAction();
        }

        return fTermsOfUseAction;
    }

    /**
     * Create and return the shared instance of PatentsAction.
     *
     * @return Patents Action
     */
    Action getPatentsAction()
    {
        if (fPatentsAction == null)
        {
            fPatentsAction = new PatentsAction();
        }

        return fPatentsAction;
    }

    /**
     * Create and return the shared instance of AboutAction.
     *
     * @return About Action
     */
    Action getAboutAction()
    {
        if (fAboutAction == null)
        {
            fAboutAction = new AboutAction();
        }

        return fAboutAction;
    }

    /**
     * Create and return the shared instance of MLDesktop.ShowHelpAction.
     *
     * @return ShowHelpAction
     */
    Action getShowHelpAction()
    {
        if (fShowHelpAction == null)
        {
            fShowHelpAction = new ShowHelpAction();
        }
        return fShowHelpAction;
    }


    /**
     * Create and return the shared instance of MLDesktop.LaunchSimulinkAction.
     *
     * @return LaunchSimulinkAction
     */
    Action getLaunchSimulinkAction()
    {
        if (fLaunchSimulinkAction == null)
        {
            fLaunchSimulinkAction = new LaunchSimulinkAction();
        }
        return fLaunchSimulinkAction;
    }

    /**
     * Create and return the shared instance of MLDesktop.LaunchGuideAction.
     *
     * @return LaunchGuideAction
     */
    Action getLaunchGuideAction()
    {
        if (fLaunchGuideAction == null)
        {
            fLaunchGuideAction = new LaunchGuideAction();
        }
        return fLaunchGuideAction;
    }

    /**
     * Create and return the shared instance of MLDesktop.LaunchProfilerAction.
     *
     * @return LaunchProfilerAction
     */
    Action getLaunchProfilerAction()
    {
        if (fLaunchProfilerAction == null)
        {
            fLaunchProfilerAction = new LaunchProfilerAction();
        }
        return fLaunchProfilerAction;
    }

    /** 
     * Displays the AboutBox without a parent window.
     */
    static class doAboutBox implements Runnable
    {
        public void run()
        {
            NativeMatlab.nativeDisplayAboutBox(0);
        }
    }

    /**
     * Display MATLAB's About dialog.
     */
    class AboutAction extends MJAbstractAction
    {
        AboutAction()
        {
            super(sMLRes.getString("menuitem.AboutMATLAB"));    //$NON-NLS-1$
            setComponentName("AboutMATLAB");                    //$NON-NLS-1$

            MLMenuMergeTag.ABOUT.setTag(this);

            // If MATLAB isn't ready yet, the action starts disabled; stateChanged enables it once
            // MATLAB reports ready.
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent ev)
        {
            long hWnd = 0;
            Frame frame = getFrame(ev);

            if (frame instanceof MJFrame)
            {
                hWnd = ((MJFrame) frame).getHWnd();
            }

            // A frame without a native handle, or no frame at all, falls back to an About box
            // without a parent. That box is shown once MATLAB is ready.
            if (hWnd != 0)
            {
                NativeMatlab.nativeDisplayAboutBox(hWnd);
            }
            else
            { 
                Matlab.whenMatlabReady(new doAboutBox());
            }
        }
    }

    /**
     * Display the patents file.
     */
    class PatentsAction extends MJAbstractAction
    {
        PatentsAction()
        {
            super(sMLRes.getString("menuitem.Patents"));             //$NON-NLS-1$
            setComponentName("Patents");                             //$NON-NLS-1$
            MLMenuMergeTag.PATENTS.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e)
        {
            Object[] args = new Object[1];
            StringBuffer patentsFilename = new StringBuffer();

            // The path is matlabroot, then the platform file separator, then patents.txt.
            patentsFilename.append(Matlab.matlabRoot());
            patentsFilename.append(System.getProperty("file.separator"));  //$NON-NLS-1$
            patentsFilename.append("patents.txt");  //$NON-NLS-1$

            args[0] = patentsFilename.toString();

            // Open the file with MATLAB's web function.
            fMatlab.fevalConsoleOutput("web", args, 0, (CompletionObserver) null);  //$NON-NLS-1$
        }
    }

    /**
     * Display the license file.
     */
    class TermsOfUseAction extends MJAbstractAction
    {
        TermsOfUseAction()
        {
            super(sMLRes.getString("menuitem.TermsOfUse"));         //$NON-NLS-1$
            setComponentName("TermsOfUse");                         //$NON-NLS-1$

            MLMenuMergeTag.TERMS_OF_USE.setTag(this);

            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent ev)
        {
            Object[] args = new Object[1];
            StringBuffer licenseFilename= new StringBuffer();

            licenseFilename.append(Matlab.matlabRoot());
            licenseFilename.append(System.getProperty("file.separator"));  //$NON-NLS-1$
            licenseFilename.append("license.txt");  //$NON-NLS-1$

            args[0]= licenseFilename.toString();

            // Open the file with MATLAB's web function.
            fMatlab.fevalConsoleOutput("web", args, 0, (CompletionObserver) null);  //$NON-NLS-1$
        }
    }

    /**
     * Bring up dialog for student version activation.
     */
    class StudentActivationAction extends MJAbstractAction
    {
        StudentActivationAction()
        {
            super(sMLRes.getString("menuitem.CheckActivationStatus"));      //$NON-NLS-1$
            setComponentName("StudentActivation");                          //$NON-NLS-1$

            MLMenuMergeTag.CHECK_ACTIVATION.setTag(this);

            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e)
        {
            fMatlab.evalConsoleOutput("StudentActivationStatus");  //$NON-NLS-1$
        }
    }

    /**
     * Show the demos.
     */
    class DemosAction extends MJAbstractAction
    {
        DemosAction(String name,
                    MLMenuMergeTag tag)
        {
            // The label comes from the resource key "menuitem." plus the name, for example
            // menuitem.Demos.
            setName(sMLRes.getString("menuitem." + name));    //$NON-NLS-1$ 
            setComponentName(name);
            tag.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            Frame wait= getFrame(e);

            MJUtilities.setGlobalWaitCursor(wait);
            MLHelpServices.showDemos();      
            MJUtilities.clearGlobalCursor(wait);
        }
    }

    /**
     * Check for product updates.
     */
    class CheckForUpdatesAction extends MJAbstractAction
    {
        CheckForUpdatesAction()
        {
            super(sMLRes.getString("menuitem.CheckForUpdates"));    //$NON-NLS-1$
            setComponentName("CheckForUpdates");                    //$NON-NLS-1$

            MLMenuMergeTag.CHECK_UPDATES.setTag(this);

            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent ev)
        {
            Frame wait= getFrame(ev);
            MJUtilities.setGlobalWaitCursor(wait);

            UpdateCheck.invoke(wait);

            MJUtilities.clearGlobalCursor(wait);
        }
    }

    /**
     * Show the help page of a product.
     */
    class HelpProductPageAction extends MJAbstractAction
    {
        private String fProductName;

        HelpProductPageAction(String name,
                              String product,
                              String productName, 
                              MLMenuMergeTag tag) 
        {
            // The title resource can hold a {0} placeholder, which MessageFormat fills with
            // product. With a null product the text is used as is.
            String title= sMLRes.getString("menuitem." + name); //$NON-NLS-1$

            if (product != null)
            {
                title= MessageFormat.format(title, new Object[] { product });
            }

            setName(title);
            setComponentName(name);

            tag.setTag(this);

            fProductName= productName;
        }

        public void actionPerformed(ActionEvent e)
        {
            Frame wait= getFrame(e);

            MJUtilities.setGlobalWaitCursor(wait);
            MLHelpServices.showProductPage(fProductName);      
            MJUtilities.clearGlobalCursor(wait);
        }
    }

    /**
     * Display a help topic.
     */
    class HelpTopicAction extends MJAbstractAction
    {
        String fMapFilename;
        String fTopic;
        HelpTopicAction(String name,
                        String product,
                        String mapFilename,
                        String topic, 
                        MLMenuMergeTag tag) 
        {
            String title= sMLRes.getString("menuitem." + name);  //$NON-NLS-1$

            if (product != null)
            {
                title= MessageFormat.format(title, new Object[] { product });
            }

            setName(title);
            setComponentName(name);

            tag.setTag(this);

            fMapFilename= mapFilename;
            fTopic= topic;
        }

        public void actionPerformed(ActionEvent e)
        {
            Frame wait= getFrame(e);

            MJUtilities.setGlobalWaitCursor(wait);
            // The map file name is resolved against the matlab product.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", fMapFilename), fTopic);      
            MJUtilities.clearGlobalCursor(wait);
        }
    }

    /**
     * Open a URL in the system browser.
     */
    class WebAction extends MJAbstractAction
    {
        String fURL;
        WebAction(String name,
                  String url, 
                  MLMenuMergeTag tag)
        {
            super(sMLRes.getString("menuitem." + name));  //$NON-NLS-1$
            setComponentName(name);
            tag.setTag(this);

            fURL= url;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object[] args = new Object[2];
            args[0]= fURL;
            args[1]= "-browser";    //$NON-NLS-1$

            fMatlab.fevalConsoleOutput("web", args, 0, (CompletionObserver) null);  //$NON-NLS-1$
        }
    }

    /**
     * Clear all workspace variables.
     */
    class ClearWorkspaceAction extends MJAbstractAction
    {
        ClearWorkspaceAction()
        {
            super(sMLRes.getString("menuitem.ClearWorkspace"));    //$NON-NLS-1$
            setComponentName("ClearWorkspace");                    //$NON-NLS-1$
            MLMenuMergeTag.CLEAR_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            Frame frame = MJAbstractAction.getFrame(e);
            WorkspaceCommands.clearAllVariables(true, frame);
        }
    }

    /**
     * Delete the entire command history after the user confirms it.
     */
    static class ClearHistoryAction extends MJAbstractAction
    {
        ClearHistoryAction()
        {
            super(sMLRes.getString("menuitem.ClearCommandHistory"));    //$NON-NLS-1$
            setComponentName("ClearCommandHistory");                    //$NON-NLS-1$
            MLMenuMergeTag.CLEAR_HISTORY.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Prompt the user since this is a permanent action.
            if ( MJOptionPane.showConfirmDialog(MJAbstractAction.getFrame(e),
                                                sMLRes.getString("message.DeleteEntireHistory"),  //$NON-NLS-1$
                                                MATLAB,
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE)
                == JOptionPane.YES_OPTION)
            {
                // This runs only after the user answers Yes.
                MLCommandHistoryServices.removeAll();
            }
        }
    }

    /**
     * A confirmation dialog which can be disabled by a preference.
     * The dialog asks the user to confirm clearing the command window.
     */
    class ClearCommandAction extends MJAbstractAction
    {
        ClearCommandAction()
        {
            super(sMLRes.getString("menuitem.ClearCommandWindow"));    //$NON-NLS-1$
            setComponentName("ClearCommandWindow");                    //$NON-NLS-1$
            MLMenuMergeTag.CLEAR_COMMAND.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The dialog can be turned off through the preference under
            // CmdWinPrefs.getShowClearConfirmationPrefKey(). clc runs only on OK.
            if ( MJOptionPane.showOptionalConfirmDialog(MJAbstractAction.getFrame(e),
                                                         sMLRes.getString("message.ClearCommandWindow"),  //$NON-NLS-1$
                                                         MATLAB,
                                                         JOptionPane.OK_CANCEL_OPTION,
                                                         JOptionPane.WARNING_MESSAGE,
                                                         CmdWinPrefs.getShowClearConfirmationPrefKey(),
                                                         JOptionPane.OK_OPTION,
                                                         true)
                == JOptionPane.OK_OPTION)
            {
                fMatlab.evalConsoleOutput("clc");  //$NON-NLS-1$
            }
        }
    }

    /**
     * Launch the dialog for finding files.
     */
    class FindFilesAction extends MJAbstractAction
    {
        FindFilesAction()
        {
            super(sMLRes.getString("menuitem.FindFiles"));    //$NON-NLS-1$
            setComponentName("FindFiles");                    //$NON-NLS-1$
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            Frame wait= getFrame(e); 

            MJUtilities.setGlobalWaitCursor(wait);
            FindFiles.invoke();
            MJUtilities.clearGlobalCursor(wait);
        }
    }

    /**
     * Import data from the clipboard.
     */
    class PasteSpecialAction extends MJAbstractAction
    {
        PasteSpecialAction()
        {
            super(sMLRes.getString("menuitem.PasteSpecial"));    //$NON-NLS-1$
            setComponentName("PasteSpecial");                    //$NON-NLS-1$
            MLMenuMergeTag.PASTE_SPECIAL.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            fMatlab.evalConsoleOutput("uiimport('-pastespecial')");  //$NON-NLS-1$
        }
    }

    /**
     * Exit MATLAB.
     */
    class QuitAction extends MJAbstractAction
    {
        QuitAction()
        {
            super(sMLRes.getString("menuitem.ExitMATLAB"));    //$NON-NLS-1$
            setComponentName("ExitMATLAB");                    //$NON-NLS-1$
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Unlike attemptClose, this always asks MATLAB to exit, even when MATLAB was started
            // without the desktop.
            attemptDesktopClose();
        }
    }

    /**
     * Show the preferences dialog.
     */
    class PreferencesAction extends MJAbstractAction
    {
        PreferencesAction()
        {
            super(sMLRes.getString("menuitem.Preferences"));    //$NON-NLS-1$
            setComponentName("Preferences");                    //$NON-NLS-1$

            MLMenuMergeTag.PREFERENCES.setTag(this);

            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e)
        {
            String selectedKey = null;

            // If a client is selected we can show its preferences,
            // otherwise those of the selected group's anchor client.
            DTClient selClient = getSelectedClient();
            if (selClient == null)
            {
                // With no client selected, the selected group's anchor client names the
                // preferences page. The Figures group maps to FIGURE, whose name is null, so it
                // falls back to the general dialog.
                String selGroupName = getSelectedGroup();
                for (int i = 0; (selGroupName != null) && (i < sGroupNames.length); ++i)
                {
                    if (sGroupNames[i].equals(selGroupName))
                    {
                        selectedKey = sNameTable[sGroupToClientName[i]];
                        break;
                    }
                }
            }
            else
            {
                // A selected client whose class is not in sClassTable, or is a figure, also leaves
                // selectedKey null.
                String className = selClient.getComponentClassName();

                if (className != null)
                {
                    int classIndex = getClassIndex(className);
                    if (classIndex != -1)
                    {
                        selectedKey = sNameTable[classIndex];
                    }
                }
            }

            // Without a key, show the general set.
            if (selectedKey == null)
            {
                MLPrefsDialogServices.showPrefsDialog();
            }
            else
            {
                MLPrefsDialogServices.showPrefsDialog(selectedKey);
            }
        }
    }

    /**
     * Show the path dialog.
     */
    class SetPathAction extends MJAbstractAction
    {
        SetPathAction()
        {
            super(sMLRes.getString("menuitem.SetPath"));    //$NON-NLS-1$
            setComponentName("SetPath");                    //$NON-NLS-1$
            MLMenuMergeTag.SET_PATH.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            fMatlab.evalConsoleOutput("pathtool;"); //$NON-NLS-1$
        }
    }

    /**
     * Show the save workspace dialog.
     */
    static class SaveWorkspaceAction extends MJAbstractAction
    {
        SaveWorkspaceAction()
        {
            super(sMLRes.getString("menuitem.SaveWorkspaceAs"));    //$NON-NLS-1$
            setComponentName("SaveWorkspaceAs");                    //$NON-NLS-1$
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));

            MLMenuMergeTag.SAVE_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkspaceCommands.saveAllVariables(MJAbstractAction.getFrame(e));
        }
    }

    /**
     * Import data chosen in a dialog.
     */
    class ImportAction extends MJAbstractAction
    {
        ImportAction()
        {
            super(sMLRes.getString("menuitem.ImportData"));    //$NON-NLS-1$
            setComponentName("ImportData");                    //$NON-NLS-1$
            MLMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkspaceCommands.importDataWithDialog(MJAbstractAction.getFrame(e));
        }
    }

    /**
     * Close the desktop, but keep MATLAB alive.
     */
    class CloseDesktopAction extends MJAbstractAction
    {
        CloseDesktopAction()
        {
            super(sMLRes.getString("menuitem.CloseDesktop"));   //$NON-NLS-1$
            setComponentName("CloseDesktop");               //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent e)
        {
            // This closes only the main frame; MATLAB keeps running.
            attemptMainFrameClose();
        }
    }

    /**
     * Bring up an interactive dialog to select any type of file.
     */
    class OpenAction extends AbstractOpenAction implements ChangeListener
    {
        MJFileChooserPerPlatform fChooser;    //File Chooser

        OpenAction()
        {   
            setTip(sMLRes.getString("toolbar.OpenFile"));   //$NON-NLS-1$
            MLMenuMergeTag.OPEN.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // A new chooser is built on every invocation, starting in MATLAB's current directory.
            // stateChanged reads the chooser from this field.
            fChooser=   new MJFileChooserPerPlatform(new File( MatlabPath.getCWD() ));

            //Adds the MATLAB file filters
            fChooser.setMultiSelectionEnabled(true);
            fChooser.setFileMustExist(true);
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getFigFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getStateflowFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRptFileFilter());

            //Display custom file chooser in Open Dialog mode
            fChooser.showOpenDialog(MJAbstractAction.getFrame(e),this);        
        }

        public void stateChanged(ChangeEvent ce)
        {
            // Only an approved selection opens files.
            if (fChooser.getState() != 0)
                return;

            File[] files = fChooser.getSelectedFiles();
            // Each selected file gets its own uiopen call.
            for (int i=0; i!=files.length; i++)
            {
                // The path goes inside a single-quoted MATLAB string. quoteSingleQuotes is applied
                // first so quotes in the path cannot end the literal.
                fMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(files[i].toString()) + "', true);");  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    class NewGUIAction extends MJAbstractAction
    {
        NewGUIAction()
        {
            super(sMLRes.getString("menuitem.GUI"));    //$NON-NLS-1$
            setComponentName("GUI");                    //$NON-NLS-1$
            MLMenuMergeTag.NEW_GUI.setTag(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            fMatlab.evalConsoleOutput("guide");  //$NON-NLS-1$
        }
    }

    class NewModelAction extends MJAbstractAction
    {
        NewModelAction()
        {
            super(sMLRes.getString("menuitem.Model"));                                  //$NON-NLS-1$
            setComponentName("Model");                                                  //$NON-NLS-1$
            MLMenuMergeTag.NEW_MODEL.setTag(this);
            // The enabled state is fixed at creation, from whether Simulink is available at that
            // time.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent ev)
        {
            fMatlab.evalConsoleOutput("open_system(new_system);");                      //$NON-NLS-1$
        }
    }

    class NewVariableAction extends MJAbstractAction
    {
        NewVariableAction()
        {
            super();
            setName(sMLRes.getString("menuitem.Variable"));                   //$NON-NLS-1$
            setComponentName("Variable");                                     //$NON-NLS-1$
            MLMenuMergeTag.NEW_VARIABLE.setTag(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            WorkspaceCommands.createVariable();
            // The Workspace browser is shown afterwards so the new variable is in view.
            MLDesktop.this.showWorkspaceBrowser();
        }
    }

    class NewFigureAction extends MJAbstractAction
    {
        NewFigureAction()
        {
            super(sMLRes.getString("menuitem.Figure"));                       //$NON-NLS-1$
            setComponentName("Figure");                                       //$NON-NLS-1$
            MLMenuMergeTag.NEW_FIGURE.setTag(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            fMatlab.evalConsoleOutput("figure");  //$NON-NLS-1$
        }
    }

    class NewMFileAction extends AbstractNewAction
    {
        NewMFileAction()
        {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            this.setName(sMLRes.getString("menuitem.Mfile"));             //$NON-NLS-1$
            this.setComponentName("Mfile");                               //$NON-NLS-1$
            setTip(sMLRes.getString("toolbar.NewMFile"));                 //$NON-NLS-1$
            MLMenuMergeTag.NEW_MFILE.setTag(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            fMatlab.evalConsoleOutput("edit");  //$NON-NLS-1$
        }
    }

    /**
     * Shows the current MATLAB status in the status bar.
     */
    private class doMatlabStatus implements Runnable
    {
        public void run()
        {
            // This runs on the event dispatch thread through invokeLater and shows the status
            // current at run time.
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
        }
    }

    /**
     * Asks the user, on the AWT thread, whether MATLAB should quit.
     */
    private class QueryClose implements Runnable
    {
        // iDone is read from another thread while waiting for the reply.
        private int iReply = JOptionPane.YES_OPTION;
        private volatile boolean iDone = false;

        public void run()
        {
            // iReply starts as YES_OPTION and is replaced by the dialog's answer.
            iReply = MJOptionPane.showOptionalConfirmDialog(fMainFrame,
                                                            sMLRes.getString("message.QuitMatlab"),
                                                            MATLAB,
                                                            JOptionPane.OK_CANCEL_OPTION,
                                                            JOptionPane.WARNING_MESSAGE,
                                                            EXIT_CONFIRM,
                                                            JOptionPane.OK_OPTION,
                                                            false);
            // iDone is written after iReply. A thread that sees iDone true through the volatile
            // read therefore also sees the final iReply.
            iDone = true;
        }

        public boolean isDone()
        {
            return iDone;
        }

        public int getReply()
        {
            return iReply;
        }
    }

    /**
     * Initializes the main frame on the AWT thread with the specified parameters.
     */
    class Initializer implements Runnable
    {
        boolean fSplash,fRestoreLayout,fMinimize;

        Initializer(boolean b1, boolean b2, boolean b3)
        {
            // b1 to b3 are the splash, restore-layout and minimize flags, in the order
            // initMainFrame takes them.
            fSplash= b1;
            fRestoreLayout= b2;
            fMinimize= b3;
        }

        public void run()
        {
            try
            {
                // This call runs on the EDT, so it takes the frame-building branch of
                // initMainFrame. Exceptions are reported here instead of reaching invokeAndWait.
                initMainFrame(fSplash, fRestoreLayout, fMinimize);
            }
            catch (Exception ex)
            {
                reportStartupError(ex);
            }
        }
    }

    /**
     * Clears the wait cursor of the frame once the launched command has completed.
     */
    private static class LaunchObserver implements CompletionObserver, Runnable
    {
        Frame fFrame;

        LaunchObserver(Frame frame)
        {
            fFrame= frame;
        }

        public void completed(int p1, Object p2)
        {
            // The cursor is cleared through invokeLater so that the Swing call happens on the
            // event dispatch thread, whichever thread reports completion. The arguments are not
            // used.
            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            MJUtilities.clearGlobalCursor(fFrame);
        }
    }

    /**
     * Launch the Simulink product.
     */
    class LaunchSimulinkAction extends MJAbstractAction
    {
        public LaunchSimulinkAction()
        {
            super(sMLRes.getString("toolbar.Simulink"));    //$NON-NLS-1$
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif")));    //$NON-NLS-1$
            setComponentName("Simulink");                        //$NON-NLS-1$
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent ev)
        {
            Frame frame= getFrame(ev);
            MJUtilities.setGlobalWaitCursor(frame);
            // The wait cursor stays until the simulink command completes, when LaunchObserver
            // clears it.
            fMatlab.evalConsoleOutput("simulink", new LaunchObserver(frame));    //$NON-NLS-1$
        }
    }


    /**
     * Launch Guide, the gui development environment.
     */
    class LaunchGuideAction extends MJAbstractAction
    {
        public LaunchGuideAction()
        {
            super(sMLRes.getString("toolbar.Guide"));   //$NON-NLS-1$
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/guide.gif")));    //$NON-NLS-1$
            setComponentName("Profiler");                        //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent ev)
        {
            Frame frame= getFrame(ev);
            MJUtilities.setGlobalWaitCursor(frame);
            fMatlab.evalConsoleOutput("guide", new LaunchObserver(frame));    //$NON-NLS-1$
        }
    }

    /**
     * Launch the Profiler.
     */
    class LaunchProfilerAction extends MJAbstractAction
    {
        public LaunchProfilerAction()
        {
            super(sMLRes.getString("toolbar.Profiler"));   //$NON-NLS-1$
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/profiler.gif")));    //$NON-NLS-1$
            setComponentName("Guide");                        //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent ev)
        {
            Frame frame= getFrame(ev);
            MJUtilities.setGlobalWaitCursor(frame);
            showProfiler();
            // Here the cursor is cleared right after showProfiler instead of through
            // LaunchObserver.
            MJUtilities.clearGlobalCursor(frame);
        }
    }


    /**
     * The tool bar button for display help.
     */
    static class  ShowHelpAction extends MJAbstractAction
    {
        ShowHelpAction()
        {
            super( sMLRes.getString("toolbar.Help")); //$NON-NLS-1$
            setButtonOnlyIcon( new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/help.gif")));    //$NON-NLS-1$
            setComponentName("Help");                        //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent ev)
        {
            MLHelpServices.invoke();
        }
    }
}
