/*
 * Hosts one editor document's syntax text pane in a border-layout panel and wires it to menu
 * commands, the Find dialog, breakpoint and bookmark gutters, comment wrapping and MATLAB
 * commands. A static initializer sends Find, Find Again, Find Files and lint-category commands to
 * whichever view is active. Each view also registers its own observer for the commands that act on
 * its pane. The pane can be rebuilt in place on reload or Save As, and each rebuild disposes the
 * gutters, CmdManager and Codepad tied to the old pane before new ones are made. Search text and
 * options are static, so Find Again repeats the last search made in any view.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.editor.breakpoints.BreakpointDisplay;
import com.mathworks.mde.editor.breakpoints.DummyBreakpointDisplay;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.profiler.Profiler;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.MCommentWrapper;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;
import com.mathworks.widgets.text.mcode.MTokenContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Finder;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.TokenID;

/**<br>---------------------------------------------------------
   Container panel for an Editor.  Initialized with an EditorDocument.
   Contains the EditorSTPMultiView syntax text pane.
*/
public class EditorView extends MJPanel implements FindClientInterface {

    /**
     * Hands out the layer providers whose layers an editor installs on its text.
     */
    public interface EditorLayerProviderDistributor {
        java.util.Collection<com.mathworks.matlab.api.editor.EditorLayerProvider> getProviders();
    }

    /**
     * Static, yet reassigned by every constructor call; static helpers such as showMLintDialog and
     * checkForNewlines read it, so they work only after at least one view has been constructed.
     */
    private static ResourceBundle sRes;
    /**
     * Label that getCurrentFunction returns when an M-file has neither a leading function
     * declaration nor a classdef line; refreshed by each constructor call.
     */
    private static String sScriptName;
    /**
     * Set by the constructor and nulled by cleanup; deferred runnables test it for null to tell
     * that the editor was closed before they ran.
     */
    private EditorDocument fEditorDoc;  
    private Matlab fMatlab;
    private MJPanel fWestPanel;
    private MJPanel fCenterPanel;
    /**
     * Replaced wholesale by initSyntaxTextPane on reload or a type-changing Save As, and put back
     * to the old pane if reading the file fails; cleanup sets it to null.
     */
    private EditorSTPMultiView fSyntaxPane;
    private BreakpointDisplay fBreakpoints;
    private DummyBreakpointDisplay fDummyBreakpoints;
    /**
     * Execution-arrow and bookmark gutter; created by setupExecutionArrowAndBookmarkAlley during
     * each successful pane initialization, and disposed and nulled by cleanupSTP. Its bookmarks
     * are read before that disposal so they carry over to the rebuilt pane.
     */
    private ExecutionArrowDisplay fExecutionArrowDisplay = null;
    /**
     * Guards showBreakpointAlley and cleanupBreakpointAlley so a gutter is added or removed only
     * once per show and hide cycle, even if Save As calls them repeatedly.
     */
    private boolean fShowingBreakpoints = false;
    
    /**
     * Shared by every view: the last search text. A null or empty value turns the Find Again
     * actions off through enableFindAgain.
     */
    private static String sFindString = ""; 
    /**
     * Option bit mask from the last Find dialog event; bits 1, 2 and 4 are passed to findString
     * and replaceAll, and replaceString also reads bit 8.
     */
    private static int sFindOptions = 0;  
    private PrefListener fPrefListener;
    /**
     * Find dialog attached through addFindParentListener; while null, scrolling the selection out
     * from behind the dialog and pushing a new search string to it are both skipped.
     */
    private FindParentListener fFindListener;
    private FindDialogListener fFindDialogListener;
    /**
     * Created by showBreakpointAlley for M-file or untitled documents and disposed with its pane.
     * getFunctionLinePositions and getCurrentFunction call it without a null check; both return
     * early unless the document is an M-file or untitled, the case in which initSyntaxTextPane
     * creates it.
     */
    private CmdManager    fCmdManager;
    /**
     * Made only for M-file or untitled documents outside standalone mode; when null,
     * getCellTaggedLines returns an empty array instead of asking it.
     */
    private Codepad       fCodepad;
    
    /**
     * Keyword matched as plain text: the forward and backward finders search for it, and
     * getFunctionName uses its position to find where the name starts.
     */
    private static final String FUNCTION_MARKER = "function";
    /**
     * Prefix getFirstClassName checks on trimmed lines; its length is also the lower bound of that
     * method's backward character scans, so the keyword itself is never taken as the class name.
     */
    private static final String CLASS_MARKER = "classdef";
    /**
     * Created once in the constructor and attached to each new pane by initSyntaxTextPane;
     * cleanupSTP detaches it from the old pane, so it must stay non-null until cleanupSTP has run
     * in cleanup.
     */
    private CaretListener fCaretListener;
    private KeyListener fKeyListener;
    /**
     * Set when a rebuilt pane wants focus while the editor's desktop client is not selected;
     * setActive clears it and requests focus at that point.
     */
    private boolean fRequestFocusWhenActivated = false;

    static {
        // One observer shared by all views for commands that exist even with no editor open; each
        // branch looks up the active view at the moment the command fires.
        Observer a = new Observer() {
            public void update(Observable obj, Object arg) {
                // Commands arrive as Integer ids that are compared with EditorAction.getId()
                // values.
                int cmd = ((Integer)arg).intValue();
                EditorView view;
                
                // Find Files works with or without an open editor: an active view seeds it from
                // its selection, otherwise the Find Files tool opens with no text.
                if (cmd == (EditorAction.FIND_FILES.getId())) {    
                    view = EditorViewContainer.getActiveEditorView();
                    if( view != null ) {
                        view.invokeFindFiles();
                    } else {
                        FindFiles.invoke();
                    }
                } else if (cmd == (EditorAction.FIND.getId())) {
                    view = EditorViewContainer.getActiveEditorView();
                    if( view != null ) {
                        view.invokeFind();
                    }
                } else if (cmd == (EditorAction.FIND_AGAIN.getId())) {
                    view = EditorViewContainer.getActiveEditorView();
                    if( view != null ) {
                        view.doFindAgain(false);       // This is "normal", forwards
                    }
                } else if (cmd == (EditorAction.FIND_AGAIN_BACK.getId())) {
                    view = EditorViewContainer.getActiveEditorView();
                    if( view != null ) {
                        view.doFindAgain(true);       // This is backwards
                    }
                } else if (cmd == (EditorAction.SHOW_MLINT_DEPLOYMENT.getId())) {
                    try {
                        MLintUtils.setCategoryEnabled("MCC", ActionManager.isDeploymentMLintMessagesSelected());
                    } catch (Exception ex) {
                        showMLintDialog(ex);                        
                    }
                } else if (cmd == (EditorAction.SHOW_MLINT_EML.getId())) {
                    try {
                        MLintUtils.setCategoryEnabled("EML", ActionManager.isEmlMLintMessagesSelected());
                    } catch (Exception ex) {
                        showMLintDialog(ex);
                    }
                } else {
                    // Any other id reaching this shared observer is only reported on standard
                    // output.
                    System.out.println("unsupported action " + cmd);
                }
            }
        };

        // The same instance is registered for all six commands when the class is loaded, so these
        // commands are routed before any view exists; per-view commands are registered in
        // createActionObservers.
        ActionManager.setFindFilesObserver(a);
        ActionManager.setFindObserver(a);
        ActionManager.setFindAgainObserver(a);
        ActionManager.setFindAgainBackObserver(a);
        ActionManager.setShowEmlMLintMessagesObserver(a);
        ActionManager.setShowDeploymentMLintMessagesObserver(a);
    }
    
    /**
     * Fills the first placeholder of the localized mlint.problemUpdating pattern with the
     * exception message and shows the result over the active editor view.
     */
    private static void showMLintDialog(Exception ex) {
        String errMsg = sRes.getString("mlint.problemUpdating");
        errMsg = MessageFormat.format(errMsg, new String[] {ex.getMessage()});
        MJOptionPane.showMessageDialog(EditorViewContainer.getActiveEditorView(), errMsg);              
    }

    /**<br>---------------------------------------------------------
       View constructor, initializes components and sets location
       @param doc The EditorDocument to view.
       @param m The MATLAB interface.
     */
    EditorView(EditorDocument doc, Matlab m) throws IOException {
        // The resource bundle is static but set here, which is what makes it available to the
        // static helpers later on.
        sRes = EditorApplication.getSRes();
        sScriptName = sRes.getString("statusBar.Script");
        fMatlab = m;
        setName("EditorView");

        fEditorDoc = doc;

        // Use a container panel with a border layout 
        // to manage the text pane layout.
        setLayout(new BorderLayout());
        setOpaque(false);

        // The center panel holds the pane's display component, which is removed and replaced on
        // every rebuild; the panel itself lives as long as the view.
        fCenterPanel = new MJPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        add(fCenterPanel, BorderLayout.CENTER);

        fWestPanel = new MJPanel(new BorderLayout());
        fWestPanel.setOpaque(false);
        add(fWestPanel, BorderLayout.WEST);

        // Add a caret listener so can keep track of state; e.g.
        // if there's a selection.
        fCaretListener = new CaretListener() {
                // Last selection state pushed to the action manager; together with initialize it
                // makes the first caret event always push a state, and later events push only when
                // the state flips.
                private boolean haveSelection = false;
                private boolean initialize = true;

                public void caretUpdate(CaretEvent ce) {
                    // Outside standalone mode every caret move calls Matlab.LMKeepAlive.
                    if (!EditorApplication.isStandalone())
                        Matlab.LMKeepAlive();

                    // Compares the current non-empty-selection state with the cached one; e.g.
                    // going from a plain caret to a 3-character selection flips it and enables the
                    // selection commands once, while further drags that keep a selection do
                    // nothing.
                    if (!fSyntaxPane.isSelectionEmpty() != haveSelection || initialize) {
                        initialize = false;
                        haveSelection = !fSyntaxPane.isSelectionEmpty();
                        // Update status of commands.
                        enableSelectionDependentCommands(haveSelection);
                    }
                }
            };

        // Add a listener so we can autowrap comments while typing
        fKeyListener = new SyntaxTextPaneBase.PostKeyListener() {
                // Wrapping is tried only for M-file or untitled documents with comment autowrap
                // on, and only for keys that produce a character, so arrow and function keys never
                // trigger it.
                public void postKeyTyped(KeyEvent e) {
                    // Check for autowrapping
                    if (fEditorDoc != null  &&  fEditorDoc.isMFileOrUntitled() &&
                        EditorOptions.isAutowrapComments() &&
                        ! e.isActionKey() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                        autoWrapKeyTyped();
                    }            
                }

                // Implemented because abstract
                public void keyTyped(KeyEvent e) {
                }
                public void keyPressed(KeyEvent e) {
                }
                public void keyReleased(KeyEvent e) {
                }
            };

        // Initialize the syntax text pane
        initSyntaxTextPane();
        // Seeds the NetBeans JumpList with the initial caret position of the active text
        // component.
        JumpList.checkAddEntry(fSyntaxPane.getActiveTextComponent(), fSyntaxPane.getCaretPosition());

        // One listener serves both color preferences and the data-tip preference; cleanup removes
        // it from all three sources.
        fPrefListener = new EditorPrefListener();
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.addColorListener("ColorsText", fPrefListener);
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");

        // Registered once the pane exists; the observer bodies use fSyntaxPane when their commands
        // fire.
        createActionObservers();
    }

    /**<br>---------------------------------------------------------
       Initializes the syntax text pane and its listeners.
       @return True if the STP was successfully created,
               False otherwise.
     */
    private boolean initSyntaxTextPane() throws IOException {
        // Set up the syntax colored text pane
        EditorSTPMultiView oldSyntaxPane = fSyntaxPane; 
        // The new pane is built and filled before the old one is touched, so a failed read can
        // fall back to the old pane with no visible change.
        fSyntaxPane = new EditorSTPMultiView();
        try {
            // An existing file is read from disk; a new or never-saved document gets an empty pane
            // with the MATLAB content type.
            if( fEditorDoc.getFile() != null && fEditorDoc.getFile().exists() ) {
                fSyntaxPane.read(fEditorDoc.getFile());
            } else {
                fSyntaxPane.setContentType("text/m-MATLAB");
            }
        }
        catch (IOException ioe) {
            // A failed read during a rebuild shows an error, restores the old pane and returns
            // false; on first construction there is no old pane, so the exception propagates and
            // the constructor fails.
            if (oldSyntaxPane != null) {
                DialogFactory.showErrorMessage(getParentFrame(), sRes.getString("msg.ReloadError") +
                                               ioe.getLocalizedMessage());

                // If reload failed, put back the old one.
                fSyntaxPane = oldSyntaxPane;
                return false;
            }
            else {
                throw ioe;
            }
        }
        catch (OutOfMemoryError oome) {
            // Collect garbage
            System.gc();
            System.runFinalization();
            
            if (oldSyntaxPane != null) {
                DialogFactory.showErrorMessage(getParentFrame(), sRes.getString("msg.Notenoughmemorytoreload") +
                                               oome.getLocalizedMessage());
                // If reload failed, put back the old one.
                fSyntaxPane = oldSyntaxPane;
                return false;
            }
            else {
                throw oome;
            }
        }

        // Save the old document state, if there was one.
        int selection = -1;
        Vector bookMarks = null;
        double splitWeight = -1.0;
        int splitOrientation = 0;

        // Split, bookmark and caret state are copied out of the old pane before cleanupSTP, which
        // disposes the arrow gutter and nulls the field; reading the bookmarks afterwards would
        // fail.
        if (oldSyntaxPane != null) {
            if (oldSyntaxPane.getSplitScreenMode() != 0) {
                splitWeight = oldSyntaxPane.getSplitLoction();
                splitOrientation = oldSyntaxPane.getSplitScreenMode();
            }

            bookMarks = fExecutionArrowDisplay.getBookmarks();
            selection = oldSyntaxPane.getSelectionDot();
            // Also disposes and nulls the CmdManager and Codepad, so the steps below build fresh
            // ones bound to the new pane.
            cleanupSTP(oldSyntaxPane); 
        }

        Component c = fSyntaxPane.getDisplayComponent();
        fSyntaxPane.addUndoManagerListener(fEditorDoc.getUndoManagerListener());
        // The document's undo listener is attached to the new pane, and undo history for the pane
        // is capped at 200 entries.
        fSyntaxPane.setUndoManagerLimit(200);

        // Initialize the actions of the syntax text pane.
        fEditorDoc.getActionManager().createSyntaxTextPaneActions(fSyntaxPane,
                                                                  fSyntaxPane.getSplitScreenMenu(),
                                                                  fSyntaxPane.getSplitScreenMenu(),
                                                                  fSyntaxPane.getSplitScreenActions());
        // Initialize the context menu of the syntax text pane.
        fEditorDoc.getActionManager().createContextMenu(getSyntaxTextPane().getContextMenu());

        // Add editor enhancements
        boolean isJava = fEditorDoc.isMFileOrUntitled();
        if (isJava) {
            // Also creates the CmdManager that function lookups, class-name lookups and comment
            // wrapping use for this pane.
            showBreakpointAlley();
        }
        // The gutter is created for every file type so bookmarks always work, but it runs as an
        // execution display only for M-file or untitled documents outside standalone mode;
        // bookmarks saved from the old pane are passed in.
        setupExecutionArrowAndBookmarkAlley(!EditorApplication.isStandalone() && isJava, bookMarks);
        // Must follow the gutter setup because haveBookmarks reads the newly created display.
        enableBookmarkDependentCommands();

        // Create the Codepad
        if (isJava && !EditorApplication.isStandalone()) {
            // Made after the breakpoint setup, with the same M-file or untitled test plus the
            // standalone check.
            createCodepad();
        }

        // Enable/disable the commands on the menu.
        setInitialCommandStates();
        
        // Turn DataTips on/off as appropriate
        setDataTipsEnabled(EditorApplication.getInDebugMode());
        
        // Set the "filename" property
        updateFilenameProperty();

        // Catch the caret
        fSyntaxPane.addCaretListener(fCaretListener);
        // Listeners go on after setup; the caret listener's first event then sets the
        // selection-dependent commands from this pane's state.
        fSyntaxPane.addKeyListener(fKeyListener);

        // Put the STP in the center of the container panel
        fCenterPanel.add(c, BorderLayout.CENTER);
        // Revalidated before the split location is restored below, matching the note that the
        // split must be set after the panel configuration.
        fCenterPanel.revalidate();
        
        // Restore the split screen location
        // after the container panel configuration has been set.
        if (splitWeight >= 0.0 &&
            splitOrientation != 0) {
            // Reapplies the old orientation and weight; both sentinels must have been replaced, so
            // a pane that was never split stays unsplit.
            fSyntaxPane.setSplitLocation(splitOrientation, splitWeight);
        }

        // Restoring the caret is skipped on first load and when the saved offset is not below the
        // new length, e.g. an old caret at 500 in a reloaded file of 400 characters.
        if (oldSyntaxPane != null && selection < fSyntaxPane.getLength()) {
            final int fSelection = selection;
            // Deferred with invokeLater; by the time it runs the editor may have been closed,
            // which the null checks detect.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fSyntaxPane == null || fEditorDoc == null)
                            // Editor was closed 
                            return;
                        // Request focus for the syntax text pane
                        // so that if saving was invoked via keyboard,
                        // the component will get key events.
                        Desktop desktop = EditorApplication.getParentDesktop();
                        // Focus is taken only if this editor's desktop client is selected;
                        // otherwise the request is parked in fRequestFocusWhenActivated for
                        // setActive.
                        if (desktop.isClientSelected(fEditorDoc.getDesktopClient())) {
                            EditorView.this.requestFocus();
                        } else {
                            fRequestFocusWhenActivated = true;
                        }

                        // Collapses the selection to a caret at the saved offset.
                        fSyntaxPane.select(fSelection, fSelection);
                    }
                });
        }
        return true;
    }

    /**
     * Buffers get a null filename on the pane; file-backed documents pass their full pathname.
     * Called on every pane setup and after a Save As that keeps the pane.
     */
    private void updateFilenameProperty() {
        fSyntaxPane.setFilename(fEditorDoc.isBuffer() ? null : fEditorDoc.getPathname());
    }

    /**<br>---------------------------------------------------------
       Reloads the file into the syntax text pane.
     */
    void reloadFile(EditorViewContainer container) {
        try {
            // Dirty state is sampled before the rebuild; after the container re-reads the new
            // pane, a previously dirty container is told the status changed to false, since the
            // pane now holds the file's contents.
            boolean wasDirty = container.isDirty();
            if (initSyntaxTextPane()) {
                container.initFromSyntaxTextPane();
                if (wasDirty) {
                    container.dirtyStatusChanged(false); 
                }
            } else {
                // On failure initSyntaxTextPane has already put the old pane back; its undo dirty
                // marker is set here.
                fSyntaxPane.setUndoDirtyMarker();
            }
        } catch (IOException ioe) {
            // Ignore
        }
    }
    
    /**<br>---------------------------------------------------------
       Call this to set up the observers for all function keys
       in editor.  Invoke once at start.
     */
    private void createActionObservers() {
        // One observer per view, dispatching by command id to the do* handlers; it is registered
        // on this document's own ActionManager, unlike the static observer, which works on
        // whichever view is active.
        Observer a = new Observer() {
                public void update(Observable obj, Object arg) {
                    int cmd = ((Integer)arg).intValue();

                    if (cmd == EditorAction.FIND_SELECTION.getId()) {
                        doFindSel(false);         // This is "normal", forwards
                    } else if (cmd == EditorAction.FIND_SELECTION_BACK.getId()) {
                        doFindSel(true);       // This is backwards
                    } else if (cmd == EditorAction.GOTO.getId()) {
                        doGoto();
                    } else if (cmd == EditorAction.EVALUATE_SELECTION.getId()) {
                        doEvalSel();
                    } else if (cmd == EditorAction.OPEN_SELECTION.getId())  {
                        doOpenSel();
                    } else if (cmd == EditorAction.PRINT_SELECTION.getId()) {
                        // Print Selection passes the selection bounds; Print further down passes 0
                        // to the document length.
                        doPrint(fSyntaxPane.getSelectionStart(), fSyntaxPane.getSelectionEnd());
                    } else if (cmd == EditorAction.HELP_ON_SELECTION.getId()) {
                        doHelpSel();
                    } else if (cmd == EditorAction.MERGE_COMMENTS.getId()) {
                        doMergeComments();
                    } else if (cmd == EditorAction.FUNCTION_MENU.getId()) {
                        doFunctionMenu();
                    } else if (cmd == EditorAction.TOGGLE_BOOKMARK.getId()) {
                        doToggleBookmark();
                    } else if (cmd == EditorAction.NEXT_BOOKMARK.getId()) {
                        doNextBookmark();
                    } else if (cmd == EditorAction.PREVIOUS_BOOKMARK.getId()) {
                        doPrevBookmark();
                    } else if (cmd == EditorAction.GO_UNTIL.getId()) {
                        doGoUntil();
                    } else if (cmd == EditorAction.TOGGLE_BREAKPOINT.getId()) {
                        // The two flags select the breakpoint operation: (false, false) toggles a
                        // breakpoint, (true, false) toggles enabled state, and (false, true) adds
                        // a condition.
                        doBreakpointOptions(false, false);
                    } else if (cmd == EditorAction.ENABLE_BREAKPOINT.getId()) {
                        doBreakpointOptions(true, false);
                    } else if (cmd == EditorAction.CONDITIONAL_BREAKPOINT.getId()) {
                        doBreakpointOptions(false, true);
                    } else if (cmd == EditorAction.PRINT.getId()) {
                        doPrint(0, fSyntaxPane.getLength());
                    } else if (cmd == EditorAction.PAGE_SETUP.getId()) {
                        doPageSetup();
                    } else if (cmd == EditorAction.GO.getId()) {
                        doGo();
                    } else if (cmd == EditorAction.MLINT.getId()) {
                        doMLint();
                    } else if (cmd == EditorAction.PROFILER.getId()) {
                        doProfiler();
                    } else if (cmd == EditorAction.DEPENDENCY_REPORT.getId()) {
                        doDependency();
                    } 
                }
            };

        // Each id handled above has a matching setter here; an id that no branch matches is
        // ignored.
        fEditorDoc.getActionManager().setFindSelObserver(a);
        fEditorDoc.getActionManager().setFindSelBackObserver(a);
        fEditorDoc.getActionManager().setGotoObserver(a);
        fEditorDoc.getActionManager().setEvalSelObserver(a);
        fEditorDoc.getActionManager().setOpenSelObserver(a);
        fEditorDoc.getActionManager().setPrintSelObserver(a);
        fEditorDoc.getActionManager().setHelpSelObserver(a);
        fEditorDoc.getActionManager().setMergeCommentsObserver(a);
        fEditorDoc.getActionManager().setToggleBookmarkObserver(a);
        fEditorDoc.getActionManager().setNextBookmarkObserver(a);
        fEditorDoc.getActionManager().setPrevBookmarkObserver(a);
        fEditorDoc.getActionManager().setFunctionMenuObserver(a);
        fEditorDoc.getActionManager().setGoUntilObserver(a);
        fEditorDoc.getActionManager().setToggleBreakpointObserver(a);
        fEditorDoc.getActionManager().setEnableBreakpointObserver(a);
        fEditorDoc.getActionManager().setConditionBreakpointObserver(a);
        fEditorDoc.getActionManager().setPrintObserver(a);
        fEditorDoc.getActionManager().setPageSetupObserver(a);
        fEditorDoc.getActionManager().setGoObserver(a); 
        fEditorDoc.getActionManager().setMLintObserver(a); 
        fEditorDoc.getActionManager().setDependencyObserver(a);
        fEditorDoc.getActionManager().setProfilerObserver(a);
    }

    /**<br>---------------------------------------------------------
       This is invoked when a Save As operation starts.
     */
    void saveAsStarted() {
        // Does nothing for buffers and non-M files, where no real breakpoint gutter exists.
        if (fBreakpoints != null) {
            fBreakpoints.saveAsInProgress(true);
        }
    }

    /**<br>---------------------------------------------------------
       This is invoked when a Save As operation fails.
     */
    void saveAsFailed() {
        if (fBreakpoints != null) {
            fBreakpoints.saveAsInProgress(false);
        }
    }
    
    /**<br>---------------------------------------------------------
       This is invoked when a Save As operation succeeded.
     */
    boolean saveAsSucceeded(boolean isOldJava, File oldFile, File newFile, EditorViewContainer container)
    {
        boolean successfulSave = true;
        // The pane is kept when isOldJava is true and the document is still an M-file or untitled,
        // or when both are false and the two file names map to the same content type; any other
        // case, including a null old or new file in the second test, rebuilds the pane.
        if ((isOldJava && fEditorDoc.isMFileOrUntitled()) ||
               (!isOldJava && !fEditorDoc.isMFileOrUntitled() &&
                oldFile != null && newFile != null && 
                EditorSyntaxTextPane.getContentTypeFromFilename(oldFile.getName()).equals(EditorSyntaxTextPane.getContentTypeFromFilename(newFile.getName())))) {
            // File type did not change, so the current pane can be kept.
            // Refresh the breakpoint alley for the new file.
            if (fEditorDoc.isMFileOrUntitled()) {
                // The breakpoint gutter is tied to a file, so it is removed and recreated for the
                // new file name.
                cleanupBreakpointAlley(fSyntaxPane);
                showBreakpointAlley();
            }
            // Update edit/run arrows
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            // Enable/disable the commands on the menu.
            setInitialCommandStates();
            // Update the "filename" property
            updateFilenameProperty();
        }
        else {
            // Reload file type specific dynamic options
            try {
                // A change of type needs a new pane with its own actions and gutters; focus is
                // requested whether or not the rebuild succeeded, and an IOException is reported
                // to the caller as false.
                successfulSave = initSyntaxTextPane();
                if (successfulSave)
                    container.initFromSyntaxTextPane();
                requestFocus();
            } catch (IOException ioe) {
                successfulSave = false;
            }
        }
        return successfulSave;
    }
    
    /**<br>---------------------------------------------------------
       This is invoked when the Editor is dirtied, and called again
       when the dirty state is changed.
     */
    void fileDirtied(boolean wasDirty) {
        // The CmdManager is paused and restarted only when wasDirty is false; the breakpoint
        // gutter listens to MATLAB in that same case and stops listening when wasDirty is true.
        if (fCmdManager != null && !wasDirty) {
            fCmdManager.pause();
            fCmdManager.restart();
        }
        
        if (fBreakpoints != null)
            fBreakpoints.listenToMatlab(!wasDirty);
    }

    /**<br>---------------------------------------------------------
       Respond to colors changing
     */
    private class EditorPrefListener implements PrefListener {
        /**
         * Color changes reach the arrow gutter only if it exists; a data-tip preference change
         * reapplies the data-tip rule with the current debug mode.
         */
        public void prefChanged(PrefEvent ev) {
            String key = ev.getPrefKey();
            
            if ((key.equals("ColorsBackground") || key.equals("ColorsText"))  &&
                  fExecutionArrowDisplay != null) {
                fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(),
                                                 ColorPrefs.getTextColor());
            } else if (key.equals("EditorEnableDataTips")) {
                setDataTipsEnabled(EditorApplication.getInDebugMode());
            }
        }
    }

    /**
     * Data tips stay on whenever the EditorOptions setting is on; otherwise they follow
     * newDebugMode. Standalone mode and non-M files are left unchanged, e.g. with the option off
     * and debug mode on, data tips are enabled.
     */
    void setDataTipsEnabled(boolean newDebugMode) {
        if (!EditorApplication.isStandalone() && fEditorDoc.isMFileOrUntitled()) {
            if (EditorOptions.getDataTips())
                fSyntaxPane.setDataTipsEnabled(true);
            else
                fSyntaxPane.setDataTipsEnabled(newDebugMode);
        }
    }
    
    /**<br>---------------------------------------------------------
       @returns The codepad associated with this view, or null if there isn't one
     */
    Codepad getCodepad() {
        return fCodepad;
    }
    
    /**<br>---------------------------------------------------------
       Create a new codepad
     */
    private void createCodepad() {
        // Bound to the current pane; cleanupSTP disposes it, so each rebuild makes a new one.
        fCodepad = new Codepad(fSyntaxPane, fEditorDoc);
    }

    /**<br>---------------------------------------------------------
       Call this when the view is about to be discarded.  It will make
       all the necessary clean up calls.
     */
    void cleanup() {
        // cleanupSTP further down needs fEditorDoc and both input listeners, which is why they are
        // nulled only after it.
        Prefs.removeListener(fPrefListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.removeColorListener("ColorsText", fPrefListener);
        fPrefListener = null;

        // Detaches this view from the Find dialog, and unregisters the editor from the dialog when
        // no documents remain open.
        removeFindListener();

        cleanupSTP(fSyntaxPane);
        fSyntaxPane = null;

        fEditorDoc = null;
        fKeyListener = null;
        fCaretListener = null;
        fMatlab = null;
    }

    /**<br>---------------------------------------------------------
       Disconnect listeners and cleanup for syntax text pane.
       @param view The syntax text pane being cleaned up.
     */
    private void cleanupSTP(SyntaxTextPaneMultiView view) {        
        // Clean up the breakpoint display
        cleanupBreakpointAlley(view);
        
        // Clean up the CmdManager
        if (fCmdManager != null) {
            // Disposed with the pane because it was constructed around that pane.
            fCmdManager.dispose();
            fCmdManager = null;
        }
        
        // Clean up the Codepad
        if (fCodepad != null) {
            fCodepad.cleanup();
            fCodepad = null;
        }
        
        // Clean up the execution arrow display
        setupExecutionArrowAndBookmarkAlley(false, null);
        fExecutionArrowDisplay.cleanup();
        fExecutionArrowDisplay = null;
        
        // The view's listeners and the document's undo listener come off before the pane's own
        // cleanup, and its component is removed from the center panel.
        view.removeCaretListener(fCaretListener); 
        view.removeKeyListener(fKeyListener);
        view.removeUndoManagerListener(fEditorDoc.getUndoManagerListener());
        fCenterPanel.remove(view.getDisplayComponent());
        view.cleanup();
    }

    /**<br>---------------------------------------------------------
       If there are no more Editors, we want the Find dialog to    
       cease calling requests.
     */
    private void removeFindListener() {

        if (fFindListener != null) {
            fFindListener.closing(this);
        }

        // The registration is shared by all editors under one key, so it is dropped only when no
        // document is left open.
        if (IDEEditor.getNumOpenDocuments() == 0) {
           FindDialog.unregisterDynamicComponent("EditorView");             
        }
    }

    /**<br>---------------------------------------------------------
       Puts the focus on the syntax text pane.
     */
    public void requestFocus() {
        // Ignored while the view is not showing and after cleanup has nulled the pane.
        if (fSyntaxPane != null && isShowing())
            fSyntaxPane.requestFocus();
    }
    
    /**<br>---------------------------------------------------------
       @return The syntax text pane encapsulated by this view.
     */
    STPInterface getSyntaxTextPane() {
        return fSyntaxPane;
    }

    // ---------------------------------------------------------
    /** Utility function that checks a particular line to see if 
     * there is a Matlab continueation character anywhere on it.
     */
    private boolean lineHasContChar(int line) throws BadLocationException {
        String s = fSyntaxPane.getLineText(line);
        
        // Examples: 'y = a + ...' gives true; 'y = a % see ...' gives false because the comment
        // starts first; 'x = 1' gives false. Only the first occurrence of each marker is compared.
        int idx=s.indexOf("...");
        if (idx == -1)
            return false;

        int commentIndex=s.indexOf("%");
        if (commentIndex==-1)
            return true;

        // Found both - make sure comment is after the contin chars
        if (commentIndex<idx)
            return false;

        return true;
    }
    
    // ---------------------------------------------------------
    /** Utility function that strips out the rest of a function line
     * starting with the first occurrence of '%' or '...' (depending 
     * on which comes first).
     */
    private String stripContinuesAndComments(String s) {
        int contIndex = s.indexOf("...");
        int commentIndex = s.indexOf("%");

        // Text with neither marker is returned unchanged as a new string.
        if (contIndex == -1 && commentIndex == -1)
            return new String(s);

        // When only one marker is present the other index is -1, so max picks the present one;
        // when both are present, min cuts at the earlier, e.g. 'f(a, ... % x' becomes 'f(a, '.
        int idx = -1;
        if (contIndex == -1 || commentIndex == -1)
            idx = Math.max(contIndex, commentIndex);
        else
            idx = Math.min(contIndex, commentIndex);

        return new String(s.substring(0, idx));
    }

    // ---------------------------------------------------------
    /** Returns the line joined with its continuation lines.
     */
    private String getFullLineText(int line) throws BadLocationException {
        String s = fSyntaxPane.getLineText(line);

        StringBuffer sb = null;
        
        // A line without a continuation is returned whole, comments included; a continued line is
        // joined with each piece stripped, e.g. 'function y = f(a, ...' followed by '   b)' gives
        // 'function y = f(a,    b)'.
        if (lineHasContChar(line)) {
            sb = new StringBuffer(stripContinuesAndComments(s));
            
            boolean more = true;
            int    lines = fSyntaxPane.getNumLines();

            while (more) {
                // Joining stops at the last line of the document even if it ends in '...', and
                // otherwise at the first joined line that does not continue.
                if (++line >= lines) {
                    more = false;
                } else {
                    sb.append(stripContinuesAndComments(fSyntaxPane.getLineText(line)));
                    more = lineHasContChar(line);
                }
            }

            return new String(sb);
        }
        
        return new String(s);
    }

    /**<br>---------------------------------------------------------
       Auxiliary function that returns <function> portion of:
        
       function {[<var>, <var>(,<var)...=}]<function>(params)
       Returns null if line doesn't contain a function decl.
     */
    public String getFunctionName(int line) {
        try {
            String currentLine = fSyntaxPane.getLineText(line);
            // A cheap test on the raw line before joining; any line containing the keyword
            // anywhere passes on to the parsing below.
            if (currentLine.indexOf(FUNCTION_MARKER) == -1) 
                return null;
            
            currentLine = getFullLineText(line);

            int           idx = 0;

            // The stripped text is a prefix of the joined line, so an index found there is valid
            // in it. For 'function [a,b] = foo(x)' the '=' is at 15, scanning starts at 16, skips
            // one space and reads 'foo'.
            int start = stripContinuesAndComments(currentLine).indexOf("=");		// any paramter before the =
            if (start != -1)
                start += 1;								// we're matching up to the space, so just do =
            else
                start = currentLine.indexOf(FUNCTION_MARKER) + FUNCTION_MARKER.length();	// match up to the full function definition

            // now pull out the valid characters of this function name string
            int i = start;
            int totalLength = currentLine.length();
            int length = 0;				// The length of the actual function name string
            int currentPosition = i;	// The current position in the string, trying to find the function name start

            // find the starting point
            for(; i < totalLength && Character.isWhitespace(currentLine.charAt(i)); i++);

            currentPosition = i;
            // Name characters are letters, digits and underscores, so 'my_fn2(x)' yields 'my_fn2'.
            for(;
                  i < totalLength &&
                  (Character.isLetterOrDigit(currentLine.charAt(i)) ||
                   currentLine.charAt(i) == '_');			// Function names can contain _'s
                  i++)
            {
                // saw another letter or number
                length++;
            }

            // A declaration with no name characters, such as 'function (x)', yields the
            // single-space untitled name rather than null.
            if (length == 0) {
                return getUntitledFunction();
            } else {
                return currentLine.substring(currentPosition, currentPosition + length );
            }
        } catch (BadLocationException ble) {
            // Bad line numbers yield null, as do lines without the keyword.
            return null;
        }
    }
    
    // -----------------------------------------------------------------------------
    /** Returns the string that Matlab uses for a function with no name
     */
    private static String getUntitledFunction() {
        // A one-space string, not null, so callers can call equals on any name this class returns
        // for a declaration line.
        return " ";
    }
    
   
    /**<br>---------------------------------------------------------
       Set the initial Command states, include view-dependent ones
     */
    private void setInitialCommandStates() {
        // Resets command enablement for a fresh or rebuilt pane: selection-dependent commands
        // start disabled until the caret listener reports a selection.
        enableFindAgain();
        enableSelectionDependentCommands(false);
        enableBookmarkDependentCommands();
        fEditorDoc.getActionManager().enableMFileDependentActions(fEditorDoc.isMFileOrUntitled());
        // Toggling breakpoints also requires a file, so a document without one keeps it disabled.
        fEditorDoc.getActionManager().enableToggleBreakpointAction(fEditorDoc.isMFileOrUntitled() && fEditorDoc.getFile() != null);
        // Codepad actions receive the Codepad setting, the M-file test, whether text is selected,
        // and whether the caret sits on a numeric value.
        if (!EditorApplication.isStandalone())
            fEditorDoc.getActionManager().enableCodepadMFileActions(Codepad.isCodepadEnabled(),
                                        fEditorDoc.isMFileOrUntitled(), 
                                        !fSyntaxPane.isSelectionEmpty(), 
                                        Codepad.atNumericValue(fSyntaxPane));
    }

    /**<br>---------------------------------------------------------
       Returns true if any bookmarks are set in this view.
     */
    private boolean haveBookmarks() {
        boolean enable = false;
        if (fExecutionArrowDisplay != null  &&  fExecutionArrowDisplay.nextBookmark(0) != -1) {
            enable = true;
        }
        
        return enable;
    }
    
    private void enableBookmarkDependentCommands() { 
        fEditorDoc.getActionManager().enableBookmarkDependentCommands(haveBookmarks());
    }
    
    private void enableSelectionDependentCommands(boolean state) {
        fEditorDoc.getActionManager().enableSelectionDependentActions(state);
        // Merge Comments follows the selection only in M-file or untitled documents; elsewhere it
        // is disabled.
        fEditorDoc.getActionManager().enableMergeCommentsAction(fEditorDoc.isMFileOrUntitled() ? state : false);
    }

    /**<br>---------------------------------------------------------
       Executes findAgain.
     */
    private void doFindAgain(boolean backwards)
    {
        // With no search text there is nothing to repeat.
        if (sFindString == null || sFindString.equals("")) {
            return;
        }

        // Record the selection mark in case we need to move
        // the text pane out from under the Find dialog.
        int selMark = fSyntaxPane.getSelectionMark();
        SyntaxTextPaneUtilities.findString(sFindString, backwards,
                                           (sFindOptions & 4) != 0,
                                           (sFindOptions & 2) != 0,
                                           (sFindOptions & 1) != 0);

        // If we haven't moved the copy of the text displayed by
        // the syntax pane and behind the find dialog, then move
        // it up.
        scrollTextFromBehindFindDialog(selMark);
    }

    /**<br>---------------------------------------------------------
       Executes findSelection
     */
    private void doFindSel(boolean backwards)
    {
        // Keeps the previous search text to decide later whether the dialog needs the new one.
        String tmp = sFindString;
        
        // The selection replaces the shared search text even when it is null or empty, which turns
        // Find Again off through enableFindAgain below.
        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString != null && !sFindString.equals("")) {
            // Record the selection mark in case we need to move
            // the text pane out from under the Find dialog.
            int selMark = fSyntaxPane.getSelectionMark();
            SyntaxTextPaneUtilities.findString(sFindString, backwards,
                                               (sFindOptions & 4) != 0,
                                               (sFindOptions & 2) != 0,
                                               (sFindOptions & 1) != 0);

            // If we haven't moved the copy of the text displayed by
            // the syntax pane and behind the find dialog, then move
            // it up.
            scrollTextFromBehindFindDialog(selMark);
        }
        
        // Enable "Find Again", if needed.
        enableFindAgain();
        
        // Now the find string inside the find dialog.
        if (fFindListener != null && (tmp == null || !(tmp.equals(sFindString)))) {
            fFindListener.setSearchString(sFindString);
        }
    }

    /**<br>---------------------------------------------------------
       If the selection moved, scroll it into the Syntax
       Textpane's viewable area, out from behind the Find dialog.
     */
    private void scrollTextFromBehindFindDialog(int selMark) {
        // Nothing to do when the selection start still equals the old mark, or when no dialog
        // component is attached.
        if (fSyntaxPane.getSelectionStart() == selMark ||
            fFindListener == null ||
            !(fFindListener instanceof Component)) {
            return;
        }
        
        Window dlgWindow =
            SwingUtilities.windowForComponent((Component)fFindListener);

        if (dlgWindow != null) {  
            final Window w = dlgWindow;
            // Run later on the event queue; the dialog window's bounds tell scrollSelToView which
            // area the selection should be moved out of.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SyntaxTextPaneUtilities.scrollSelToView(fSyntaxPane, w.getBounds()); 
                    }                   
            });
        }
    }

    /**<br>---------------------------------------------------------
       Initializes the FindDialogListener.  Should be called
       once we are in the parent frame.
     */
    void addFindListener() {
        // Also tells Find Files which editor file is current; setActive calls this, so each
        // activation registers this view under the fixed key 'EditorView' with a one-element array
        // holding the localized current-file label.
        FindFiles.setEditorFilename(fEditorDoc.getPathname());

        Object[] params = new Object[1];
        params[0] = fEditorDoc.getFilename();

        String localizedString = MessageFormat.format(sRes.getString("find.editorcurrentfile"),
                                                      params);
        
        FindDialog.registerDynamicComponent("EditorView", this,
                                            new String[] { localizedString },
                                            1,
                                            EditorApplication.intlString("find.title"));
    }

    /**<br>---------------------------------------------------------
       @param e Used only to reference structure reference variable.
       Replaces all occurrences in doc, as found by search with text.
     */
    private static void replaceAllRequested( FindEvent e )
    {
        // Stored into the shared fields so a later Find Again repeats the search used by the
        // replace.
        sFindString = e.getFindString();
        sFindOptions = e.getOptions();

        String replaceString = e.getReplaceString();
        SyntaxTextPaneUtilities.replaceAll(sFindString, replaceString,
                                           (sFindOptions & 4) != 0,
                                           (sFindOptions & 2) != 0,
                                           (sFindOptions & 1) != 0);
    }

    /**<br>---------------------------------------------------------
       @param e FindEvent describing text, other properties
       Replaces occurrence, as found by (likely) Forward search.
     */
    private void doReplace( FindEvent e )
    {
        sFindString = e.getFindString();
        sFindOptions = e.getOptions();

        String replaceString = e.getReplaceString();

        // Record the selection mark in case we need to move
        // the text pane out from under the Find dialog.
        int selMark = fSyntaxPane.getSelectionMark();
        // Unlike find and replaceAll, a single replace also passes bit 8 of the options, as its
        // first flag.
        SyntaxTextPaneUtilities.replaceString(sFindString, replaceString,
                                              (sFindOptions & 8) != 0,
                                              (sFindOptions & 4) != 0,
                                              (sFindOptions & 2) != 0,
                                              (sFindOptions & 1) != 0);

        // If we haven't moved the copy of the text displayed by
        // the syntax pane and behind the find dialog, then move
        // it up.
        scrollTextFromBehindFindDialog(selMark);
    }

    /**
     * The Find Again actions are static in ActionManager, so their state reflects the shared
     * search text for every editor.
     */
    private static void enableFindAgain() {
        if (sFindString == null || sFindString.equals("")) {
            ActionManager.enableFindAgainActions(false);
        } else {
            ActionManager.enableFindAgainActions(true);
        }
    }

    /**<br>---------------------------------------------------------
       Invoke the findDialog.
     */
    private void invokeFind() {
        // An empty selection becomes null so the dialog is not seeded with empty text; the
        // dialog's text is read back right after invoke returns and becomes the shared search
        // text.
        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString != null && sFindString.length()==0)
            sFindString = null;

        FindDialog dlg = FindDialog.invoke(this, sFindString, sFindOptions);
        sFindString = dlg.getText();
    }

    /**
     * Seeds Find Files with the selection, turning an empty selection into null as invokeFind
     * does.
     */
    private void invokeFindFiles() {
        String text = fSyntaxPane.getSelectedText();
        if (text != null && text.length() == 0)
            text = null;
        
        FindFiles.invoke(text);
    }
    
    // --------------------------------------------------------------------
    /**  Completes Find-dialog-related hookups with a client.
     *   
     * Passed in is the parent FindParentListener.  This utility
     * method adds it listeners and its callbacks.
     * @param parent the FindParentListener should be initialized
     * in retrun from the method.
     */
    public void addFindParentListener(FindParentListener parent)
    {
        fFindListener = parent;
        
        if (fFindListener instanceof Component) {
            Window dlgWindow =
                SwingUtilities.windowForComponent((Component)fFindListener);

            if (dlgWindow != null) {    
                // One FindDialogListener per view, created on first use and reused for every
                // dialog attached later.
                if (fFindDialogListener == null)
                    fFindDialogListener = new FindDialogListener();
                    
                 dlgWindow.addWindowListener(fFindDialogListener);
            
                // If it's already active, manually call .windowActivated().
                if (dlgWindow instanceof MJDialog) {
                    MJDialog dlg = (MJDialog)dlgWindow;
                    if (dlg.isActive())
                        fFindDialogListener.windowActivated(null);
                }
            }
        }
    }


    // --------------------------------------------------------------------
    /**  Removes Find-dialog-related hookups with a client.
     *   
     * Passed in is the parent FindParentListener.  This utility
     * method removes it listeners and its callbacks.
     * @param parent the FindParentListener is loosely checked and
     * the listeners removed.
     */
    public void removeFindParentListener(FindParentListener parent)
    {
        // Removes the window listener and runs the deactivation path so the selection override is
        // switched off; fFindListener is cleared even when parent is not a component.
        if (parent instanceof Component) {
            Window dlgWindow = SwingUtilities.windowForComponent((Component)parent);
            if (dlgWindow != null && fFindDialogListener != null) {
                dlgWindow.removeWindowListener(fFindDialogListener);
                fFindDialogListener.windowDeactivated(null);
            }
        }
        fFindListener = null;
    }

    /**<br>---------------------------------------------------------
       The FindDialogListener will listen for the window being
       activated or deactivated.  Upon such notice, it will turn on or off a flag
       which will monitor the selection, so that, whatever the focus,
       the last used text for find operations remains selected.
     */
    private class FindDialogListener extends WindowAdapter {
        /**
         * Both handlers do nothing after cleanup, when the pane is null.
         */
        public void windowActivated(WindowEvent e) {
            if (fSyntaxPane != null)
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, true);
        }
        
        public void windowDeactivated(WindowEvent e) {
            if (fSyntaxPane != null)
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, false);
        }
        
        public void windowClosed(WindowEvent e) {
        }
    }

   /**<br>---------------------------------------------------------
       Callback for a find event on the dialog, from FindClientInterface.
     */
    public void findForward( FindEvent e )
    {
        // Stored first because doFindAgain and enableFindAgain read only the shared fields.
        sFindString = e.getFindString();
        sFindOptions = e.getOptions();
        
        doFindAgain(false);         // tell it to execute a forward search
        enableFindAgain();
    }

    /**<br>---------------------------------------------------------
       Callback for a find event on the dialog, from FindClientInterface.
     */
    public void findBack( FindEvent e )
    {
        sFindString = e.getFindString();
        sFindOptions = e.getOptions();

        doFindAgain(true);
        enableFindAgain();
    }

    /**<br>---------------------------------------------------------
       Callback for a replace event on the dialog 
    */
    public void replace( FindEvent e )
    {
        doReplace( e );
    }

    /**<br>--------------------------------------------------------
       Callback for a replaceAll event on the dialog 
     */
    public void replaceAll( FindEvent e )
    {
        replaceAllRequested( e );
    }

   /**
         * Returns the parent frame of this client.
         */
    public Frame getParentFrame()
    {
        return DialogFactory.getParentFrame(this);
    }

    FindParentListener getFindListener()
    {
        return fFindListener;
    }

    /**<br>---------------------------------------------------------
       Bring the EditorView forward.
     */
    public void bringForward() {
        Desktop parentDesktop = EditorApplication.getParentDesktop();
        Component docClient = fEditorDoc.getDesktopClient();
        
        // A client that is not showing is selected on the desktop; a showing one has its frame
        // restored from iconified, made visible and brought to front.
        if (!parentDesktop.isClientShowing(docClient))
            parentDesktop.setClientSelected(docClient, true);
        else {
            Frame editor = getParentFrame();
            if (editor != null && editor.getState() == Frame.ICONIFIED)
                editor.setState(Frame.NORMAL);
            if (editor != null && !editor.isVisible())
                editor.setVisible(true);
            parentDesktop.toFront(docClient);
        }
    }

    /**
     * Prints the text between the two offsets, passing the document's pathname to the pane's print
     * routine.
     */
    private void doPrint(int selectionStart, int selectionEnd) {
        fSyntaxPane.printDocument(fEditorDoc.getPathname(), selectionStart, selectionEnd);
    }

    /**
     * A return value of 0 commits the print preferences edited in the panel; any other value
     * leaves them uncommitted.
     */
    private void doPageSetup() {
        int retval = DialogFactory.showPageSetup(getParentFrame(),
                                                 sRes.getString("pagesetup.title"),
                                                 EditorPrefsPrintPanel.createPrefsPanel());
        if (retval == 0) {
            EditorPrefsPrintPanel.commitPrefsChanges(true);
        }
    }

    /**
     * No Codepad means no cell lines, so the Go To dialog gets empty cell lists.
     */
    private int[] getCellTaggedLines() {
        if (fCodepad != null)
            return fCodepad.getTaggedLines();
        else
            return new int[0];
    }
    
    private Object[] getCellTitles(int[] taggedLines) {        
        Object[] result = fCodepad.getTagTitles(taggedLines);
        
        for (int i = 0; i != taggedLines.length; ++i) {
            taggedLines[i]++;
        }
        
        return result;
    }

    /**
     * Fills both output arrays, which the caller sizes to funcPos.length: 1-based line numbers and
     * the names read from the 0-based lines, e.g. funcPos {0, 12} gives lines {1, 13}.
     */
    private void getFunctionNameLineInfo(String[] functionNames, 
                                           int[] functionLines, 
                                           int[] funcPos) 
    {
        for(int i = 0; i != funcPos.length; ++i) {
            functionLines[i] = funcPos[i] + 1;
            functionNames[i] = getFunctionName(functionLines[i] - 1);
        }
    }
    
    /**
     * Builds the Go To dialog from function declarations and Codepad cells, all as 1-based lines,
     * and jumps to the chosen line; a BadLocationException skips the jump.
     */
    private void doGoto() {
        try {
            int[] taggedLines = new int[0];
            Object[] taggedTitles = new String[0];            
            
            if (fCodepad != null) {
                taggedLines = getCellTaggedLines();
                if (taggedLines.length > 0)
                    taggedTitles = getCellTitles(taggedLines);
            }

            int[] functionLines = getFunctionLinePositions();
            String[] functionNames = new String[functionLines.length];
            int[] functionLineNumbers = new int[functionLines.length];
            getFunctionNameLineInfo(functionNames, functionLineNumbers, functionLines);
            // The dialog works in 1-based lines, hence +1 on the line holding the selection end.
            int currentLine = fSyntaxPane.getLineFromPos(fSyntaxPane.getSelectionEnd()) + 1;
            int newLine = DialogFactory.showGotoDialog(DialogFactory.getParentFrame(this),
                                                       currentLine,
                                                       functionNames,
                                                       functionLineNumbers,
                                                       taggedTitles,
                                                       taggedLines,
                                                       new String(fEditorDoc.getPathname()));
            // -1 means no line was chosen, so the caret stays put.
            if(newLine != -1) {
                goToLine(newLine);
                fSyntaxPane.requestFocus();
            }
        } catch (BadLocationException ble) {
        }
    }
    
    /**
     * Takes a 1-based line and clamps it to 1 through the line count before making it 0-based; tab
     * widths of 0 or less become 1. With useCharacter true, newColumn is ignored and position is
     * the line end.
     */
    void goToLine(int newLine, int newColumn, int tabWidth, boolean useCharacter) {
        try {
            if(newLine <= 0) {
                newLine = 1;
            } else if(newLine > fSyntaxPane.getNumLines()) {
                newLine = fSyntaxPane.getNumLines();
            }
            newLine -= 1;

            if(tabWidth <= 0) {
                tabWidth = 1;
            }

            int lineStart = fSyntaxPane.getLineStart(newLine);
            int lineEnd = fSyntaxPane.getLineEndNoEOL(newLine);
            int position = lineEnd;

            if(! useCharacter) {
                String line = fSyntaxPane.getTextStartEnd(lineStart, lineEnd);
                int totalSpaces = 0;
                int characters = 0;

                // Counts characters until the visual column reaches newColumn, expanding tabs to
                // the next stop; e.g. tab width 4, line '\tab', column 6: the tab gives 4, 'a' 5,
                // 'b' 6, so position is line start + 3.
                for(int i = 0; i < lineEnd - lineStart && totalSpaces < newColumn; i++) {
                    if(line.charAt(i) == '\t') {
                        totalSpaces += (tabWidth - totalSpaces % tabWidth);
                    } else {
                        totalSpaces += 1;
                    }
                    characters += 1;
                }
                position = lineStart + characters;
                // A column beyond the line's text stops at the line end rather than moving into
                // the next line.
                if(position > lineEnd) {
                    position = lineEnd;
                }
                lineStart = position;
            }
            // In column mode both arguments are the same offset, giving a caret; with useCharacter
            // they are the line end and line start.
            fSyntaxPane.selectAndCenter(position, lineStart);
        } catch (BadLocationException ble) {
        }
    }

    void goToLine(int lineNumber) {
        // Column 0 stops the counting loop at once, so the caret lands at the start of the line.
        goToLine(lineNumber, 0, 0, false);
    }
    
    /**
     * Jumps to a declared function whose name equals the first token of name, split on spaces and
     * parentheses; e.g. 'bar(x, y)' matches 'bar'. If none matches, a separator comment and a
     * 'function' line with the full name are appended at the end.
     */
    void goToFunction(String name, String commentPrefix) {
        int[] functionPositions = getFunctionLinePositions();
        boolean functionFound = false;

        for (int i = 0; i != functionPositions.length; ++i) {
            int functionPos = functionPositions[i];
            String functionName = getFunctionName(functionPos);

            // Is this the function?
            StringTokenizer tokenizer = new StringTokenizer(name, " ()");
            // An empty name, or one made only of separators, has no tokens and never matches, so
            // it is appended.
            if (tokenizer.hasMoreTokens())
                if (tokenizer.nextToken().equals(functionName)) {
                    // Stored positions are 0-based lines; goToLine expects 1-based.
                    goToLine(functionPos + 1);
                    functionFound = true;
                    break;
                }
        }

        if (!functionFound) {
            int docLength = fSyntaxPane.getLength();

            // Both inserts happen inside one block edit that is closed in finally, even on
            // BadLocationException; the caret then moves to the new end.
            fSyntaxPane.startBlockEdit();
            try {
                // Insert function after a blank line at end of doc
                fSyntaxPane.insert(docLength, getCommentPrefix(commentPrefix));
                fSyntaxPane.insert(fSyntaxPane.getLength(), "function " + name + "\n");
                fSyntaxPane.select(fSyntaxPane.getLength(), fSyntaxPane.getLength());
            } catch (BadLocationException e) {
            } finally {
                fSyntaxPane.endBlockEdit();
            }
        }
    }

    /**
     * Two newlines, then the caller's prefix line, or a dashed comment line when none is given.
     */
    private String getCommentPrefix(String commentPrefix) {
        if (commentPrefix != null)
            return "\n\n" + commentPrefix + "\n";
        else
            return "\n\n%------------------------------------------------------\n";
    }

    /**
     * Inserts at offset 0, ahead of any existing text; a failed insert is ignored.
     */
    void setContents(String value) {
        try {
            fSyntaxPane.insert(0, value);
        } catch (BadLocationException ble) {
        }
    }

    /**
     * Makes the CmdManager for the current pane if needed, even in standalone mode; outside
     * standalone it adds a breakpoint gutter on the west of the pane's left panel, a dummy one for
     * buffers and a real one bound to the file otherwise. Calls while showing do nothing.
     */
    private void showBreakpointAlley() {
        if (fCmdManager == null)
            fCmdManager = new CmdManager(fSyntaxPane);

        if (!fShowingBreakpoints && !EditorApplication.isStandalone()) {
            // A leftover real gutter is disposed before a new one is created.
            if (fBreakpoints != null) {
                fBreakpoints.cleanup();
            }

            if (fEditorDoc.isBuffer()) {
                // Create a dummy breakpoint display
                fDummyBreakpoints = new DummyBreakpointDisplay(fSyntaxPane);
                fSyntaxPane.addToLeftPanel(fDummyBreakpoints, BorderLayout.WEST);
            } else {
                // Create the Breakpoint display
                fBreakpoints = new BreakpointDisplay(fSyntaxPane, fCmdManager, fEditorDoc.getFile());
                fSyntaxPane.addToLeftPanel(fBreakpoints, BorderLayout.WEST);
            }
            
            validate();
            fShowingBreakpoints = true;
        }
    }
    
    /**
     * Removes whichever gutter is showing from the given pane, which is the old pane during a
     * rebuild, and clears the flag so showBreakpointAlley can add a new one.
     */
    private void cleanupBreakpointAlley(SyntaxTextPaneMultiView stp) {
        if (fShowingBreakpoints) {
            if (fBreakpoints != null) {
                stp.removeFromLeftPanel(fBreakpoints);
                fBreakpoints.cleanup();
                fBreakpoints = null;
            } else if (fDummyBreakpoints != null) {
                stp.removeFromLeftPanel(fDummyBreakpoints);
                fDummyBreakpoints = null;
            }
            
            validate();
            fShowingBreakpoints = false;
        }
    }

    /**
     * The first call for a pane creates the gutter east of the left panel with carried-over
     * bookmarks, the document's file and the color preferences; later calls only switch execution
     * mode and ignore bookMarks.
     */
    private void setupExecutionArrowAndBookmarkAlley(boolean isExecutionDisplay, Vector bookMarks) {
        if (fExecutionArrowDisplay == null) {
            fExecutionArrowDisplay = new ExecutionArrowDisplay(fSyntaxPane, isExecutionDisplay, bookMarks);
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            fSyntaxPane.addToLeftPanel(fExecutionArrowDisplay, BorderLayout.EAST);
            fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(), ColorPrefs.getTextColor());
            validate();
        } else {
            fExecutionArrowDisplay.setAsExecutionDisplay(isExecutionDisplay);
        }
    }
    
    /**
     * Wraps the current comment line once typing pushes it past the maximum comment width at the
     * line end, then refreshes execution-arrow highlighting for that line and the next. Bad
     * offsets are ignored.
     */
    private void autoWrapKeyTyped() {
        try {
            int cursorPos;
            
            // With a selection, the mark is used as the position that picks the line and width.
            if (fSyntaxPane.isSelectionEmpty())
                cursorPos = fSyntaxPane.getSelectionDot();
            else
                cursorPos = fSyntaxPane.getSelectionMark();

            int line = fSyntaxPane.getLineFromPos(cursorPos);            
            int maxWidth = EditorOptions.getMaxCommentWidth();
            int width = fSyntaxPane.getTotalWidthInChars(fSyntaxPane.getLineStart(line), cursorPos);
            // Wrapping only happens with the caret at the end of the line; typing in the middle of
            // a long line leaves it alone.
            boolean atEndOfLine = (fSyntaxPane.getSelectionDot() == fSyntaxPane.getLineEndNoEOL(line));
            
            boolean needsUpdate = false;
            if (width > maxWidth && atEndOfLine) {
                if (MCommentWrapper.fixLongLine(line, true, maxWidth, fSyntaxPane)) {
                    needsUpdate = true;
                } else if (!fSyntaxPane.isInsertMode()) {
                    // If we are in insert mode, then the above call will update the highlighting
                    // if needed.  Since  we are in the overwrite mode, the highlighting needs to 
                    // be updated if a wrap did not occur.
                    if (fCmdManager != null && line + 1 < fSyntaxPane.getNumLines()) {
                        fCmdManager.updateLinesAndFire(line, line + 1);
                    }
                }
            }
            
            if (needsUpdate && fCmdManager != null) {
                // Force an update of the execution arrows
                fCmdManager.updateLinesAndFire(line, line + 1);
            }
        } catch (BadLocationException ble) {
        }
    }

    /**
     * Reflows comment lines in the selection to the maximum width: short lines take text from the
     * next line and long lines are split, all inside one block edit, after which the reflowed
     * lines are selected.
     */
    private void doMergeComments() {
        try {
            int selectionStart = fSyntaxPane.getSelectionStart();
            int selectionEnd = fSyntaxPane.getSelectionEnd();
            int startLine = fSyntaxPane.getLineFromPos(selectionStart);
            int endLine = fSyntaxPane.getLineFromPos(selectionEnd);
            if (startLine < 0) {
                startLine = 0;
            }
            if (selectionStart != selectionEnd && selectionEnd == fSyntaxPane.getLineStart(endLine)) {
                endLine = Math.max(endLine - 1, 0);
            }
            int maxWidth = EditorOptions.getMaxCommentWidth();

            fSyntaxPane.startBlockEdit();
            try {
                for (int i = startLine; i <= endLine; ++i) {
                    int width = MCommentWrapper.getLineWidthTrimWhitespace(i, fSyntaxPane);
                    // A short line that is not the last is merged; on success endLine shrinks and
                    // i steps back so the same line is checked again with its new width.
                    if (width < maxWidth && i < endLine) {
                        if (MCommentWrapper.fixShortLine(i, width, maxWidth, fSyntaxPane)) {
                            --endLine;
                            --i;
                        }
                    } else if (width > maxWidth) {
                        // A long line is split, passing whether it is the last line; a split adds
                        // a line, so endLine grows to keep the range covering the same text.
                        if (MCommentWrapper.fixLongLine(i, i == endLine, maxWidth, fSyntaxPane)) {
                            ++endLine;
                        }
                    }
                }
                
                fSyntaxPane.select(fSyntaxPane.getLineStart(startLine), fSyntaxPane.getLineEndNoEOL(endLine));
                if (fCmdManager != null) {
                    // Force an update of the execution arrows
                    fCmdManager.updateLinesAndFire(startLine, endLine);
                }
            } finally {
                fSyntaxPane.endBlockEdit();
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doGoUntil() {
        try {
            int cursorPos = fSyntaxPane.getSelectionDot();
            int line = fSyntaxPane.getLineFromPos(cursorPos);
            
            if (fBreakpoints != null) {
                // goUntil takes a 1-based line; nothing happens without a real breakpoint gutter.
                fBreakpoints.goUntil(line + 1);
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doToggleBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                int cursorPos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(cursorPos);
                
                // Bookmarks use 0-based lines; enablement is refreshed afterwards because the
                // toggle may add the first bookmark or remove the last.
                fExecutionArrowDisplay.toggleBookmark(line);
            }
            enableBookmarkDependentCommands();
        } catch (BadLocationException ble) {
        }
    }

    private void doPrevBookmark() {
        int line;
        try {
            if (fExecutionArrowDisplay != null) {
                int cursorPos = fSyntaxPane.getSelectionDot();
                line = fSyntaxPane.getLineFromPos(cursorPos);
                
                // -1 means no bookmark in that direction; otherwise the caret moves to the start
                // of the returned line.
                line = fExecutionArrowDisplay.prevBookmark(line);
                if (line != -1) {
                    cursorPos = fSyntaxPane.getLineStart(line);
                    fSyntaxPane.select(cursorPos, cursorPos);
                }
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doNextBookmark() {
        int line;
        try {
            if (fExecutionArrowDisplay != null) {
                int cursorPos = fSyntaxPane.getSelectionDot();
                line = fSyntaxPane.getLineFromPos(cursorPos);
                
                // Same as the previous-bookmark search, in the other direction.
                line = fExecutionArrowDisplay.nextBookmark(line);
                if (line != -1) {
                    cursorPos = fSyntaxPane.getLineStart(line);
                    fSyntaxPane.select(cursorPos, cursorPos);
                }
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doGo() {
        // In debug mode Go sends dbcont to the console; otherwise the document is saved and
        // executed.
        if (EditorApplication.getInDebugMode()) {
            MLExecuteServices.consoleEval("dbcont", 1024);
        } else {
            fEditorDoc.saveAndExecute();
        }
    }

    private void doBreakpointOptions(boolean enable, boolean condition) {
        try {
            if (fBreakpoints != null) {
                int cursorPos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(cursorPos);

                // Enable toggles the enabled state of breakpoints on the line, or sets a new
                // breakpoint when the line has none; condition adds a condition, or sets a new
                // conditional breakpoint.
                if (enable || condition) {
                    // Enabling/disabling specific breakpoints
                    if (enable) {
                        if (fBreakpoints.breakpointsExistOnLine(line)) {
                            fBreakpoints.toggleEnabledState(line);
                        } else {
                            fBreakpoints.setBreakpoint(line, true, null);
                        }
                    } else {
                        // Conditional breakpoint
                        if (fBreakpoints.breakpointsExistOnLine(line)) {
                            fBreakpoints.addCondition(line);
                        } else {
                            fBreakpoints.setConditionalBreakpoint(line);
                        }
                    }
                } else {
                    // Toggle the breakpoint on this line
                    if (fBreakpoints.breakpointsExistOnLine(line)) {
                        // Plain toggle: an existing breakpoint on the line is cleared, otherwise
                        // one is set.
                        fBreakpoints.clearBreakpoint(line);
                    } else {
                        fBreakpoints.setBreakpoint(line, true, null);
                    }
                }
            }
        } catch (BadLocationException ble) {
        }
    }

    /**<br>---------------------------------------------------------
       Evaluates the selection over the console.
     */
    private void doEvalSel() {
        try {
            // Sends the selected text to be executed; an OutOfMemoryError triggers garbage
            // collection and an error dialog instead of propagating.
            MLExecuteServices.executeCommand(fSyntaxPane.getSelectedText());
        }
        catch (OutOfMemoryError oome) {
            // Collect garbage
            System.gc();
            System.runFinalization();

            DialogFactory.showErrorMessage(getParentFrame(), sRes.getString("error.OutOfMemory"));
        }
    }

    private void doMLint() {
        Runnable runnable = new Runnable() {
            public void run() { 
                // Rechecked when it runs, since after an asynchronous save the editor may have
                // been closed.
                if (fMatlab != null && fEditorDoc != null && fEditorDoc.isMFileOrUntitled()) {
                    // The report is run with the file of the active lint configuration.
                    String config = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
                    // Both paths go through quoteSingleQuotes before being placed inside the
                    // single-quoted arguments of the mlintrpt call.
                    fMatlab.eval("mlintrpt ('" +
                                 StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) +
                                 "','file','" + StringUtils.quoteSingleQuotes(config) + "')",
                                 new ErrorMatlabListener());
                }
            }
        };
        // Dirty documents and buffers are saved first and the report runs as the save's
        // continuation; a saved, clean file runs at once.
        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer()) {
            fEditorDoc.saveFileAsync(runnable, null);
        } else {
            runnable.run();
        }
    }

    private void doDependency() {
        Runnable runnable = new Runnable() {
            public void run() { 
                if (fMatlab != null && fEditorDoc != null && fEditorDoc.isMFileOrUntitled()) {
                    // deprpt runs only after EditorPathChange calls this observer; its status and
                    // result are not inspected.
                    CompletionObserver completionObserver = new CompletionObserver() {
                        public void completed(int status, Object result) {
                            fMatlab.eval("deprpt ('" +
                                         StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) +
                                         "', 'file')",
                                             new ErrorMatlabListener());
                        }
                    };
                    
                    new EditorPathChange(DialogFactory.getParentFrame(EditorView.this),
                            sRes.getString("msg.ToShowDependency"),
                            fEditorDoc.getPathname(),
                            fEditorDoc.getFile(),
                            completionObserver,
                            "ml_env_ed");
                }
            }
        };
        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer()) {
            fEditorDoc.saveFileAsync(runnable, null);
        } else {
            runnable.run();
        }
    }

    private class ErrorMatlabListener implements MatlabListener {
        public void matlabEvent(MatlabEvent e) {
            // Only execution statuses 1 and 2 with a non-empty String result produce an error
            // dialog; other events are dropped.
            if ((Matlab.getExecutionStatus(e.getStatus()) == 1 ||
                 Matlab.getExecutionStatus(e.getStatus()) == 2) &&
                e.getResult() instanceof String) {
                String errMsg = (String) e.getResult();
                if (errMsg.length() > 0) {
                    DialogFactory.showErrorMessage(getParentFrame(), errMsg);
                }
            }
        }
    }
    
    private void doProfiler() {
        Runnable runnable = new Runnable() {
            public void run() { 
                if (fMatlab != null && fEditorDoc != null && fEditorDoc.isMFileOrUntitled()) {
                    String mFileName = fEditorDoc.getFilename();
                    // Cuts the name at the first dot, e.g. 'foo.m' gives 'foo' and 'a.b.m' gives
                    // 'a'.
                    int index = mFileName.indexOf(".");
                    if (index != -1)
                        mFileName = mFileName.substring(0, index);
                    Profiler.setCommandText(mFileName);
                    Profiler.invoke();
                }
            }
        };
        
        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer()) {
            fEditorDoc.saveFileAsync(runnable, null);
        } else {
            runnable.run();
        }
    }
    
    private void scrollToFunction(int funcPos) {
        try {
            // Places a caret at the start of the given 0-based line; a bad line is ignored.
            int offset = fSyntaxPane.getLineStart(funcPos);
            fSyntaxPane.select(offset, offset);
        } catch (BadLocationException ble) {
        }
    }

    private static String checkForNewlines(String s, Component parent,
                                               String localizedKey) {
        if (s == null)
            return s;
        
        // Leading and trailing newlines are stripped, then any newline left inside rejects the
        // text; e.g. '\nfoo\n' gives 'foo', while 'a\nb' shows the keyed error (when parent is
        // non-null) and gives null.
        while (s.startsWith("\n")) {
            s = s.substring(s.indexOf("\n") + 1);
        }
        while (s.endsWith("\n")) {
            s = s.substring(0, s.lastIndexOf("\n"));
        }
        if(s.indexOf("\n") != -1) {
            if (parent != null) {
                DialogFactory.showErrorMessage(parent, sRes.getString(localizedKey));
            }
            return null;
        }

        return s;
    }

    // -------------------------------------------------------
    /** 
     * Attempts to get selection.  If no selection was found,
     * looks for word.  Otherwise, returns null.
     *
     * @param localizedKey reference to key for resource bundle
     * In case parent is non-null, they key is used to display
     * a differennt message should '\n's appear in the selected 
     * area.<br>
     * 
     * @param parent Parent component for error message (or null).
     *
     * @return String which includes all selected or (all chars on either
     *  side of caret) text in pane.  null returned if cannot retrieve selection.
     */
    private static String getSelectionFromCaretLoc(STPInterface curPanel, 
            String localizedKey, Component parent) 
    {
        String selectedText = curPanel.getSelectedText();
        // With no selection the word around the caret is used; an empty word or a bad offset gives
        // null.
        if( selectedText == null || selectedText.length() == 0 ) {
            try {
                int caretLoc = curPanel.getCaretPosition();
                int tempStart = curPanel.getWordStartFromPos(caretLoc);
                int tempEnd = curPanel.getWordEndFromPos(caretLoc);
                
                selectedText = curPanel.getTextStartEnd(tempStart, tempEnd);
                if (selectedText == null || selectedText.length() == 0) {
                    return null;
                }
            } catch (BadLocationException ble) {
                return null;
            }
        }
        return checkForNewlines(selectedText, parent, localizedKey);
    }
    
    /**<br>---------------------------------------------------------
       Open the selection, or word under caret (if null)
     */
    private void doOpenSel() {
        String selected = getSelectionFromCaretLoc(fSyntaxPane, "error.selectionNewlineErrorOpen", 
                                                   getParentFrame());
        if (selected == null)
            return;

        // The current position is recorded in the JumpList before moving anywhere.
        JumpList.checkAddEntry(fSyntaxPane.getActiveTextComponent(), fSyntaxPane.getCaretPosition());
                                                
        // First, see if it's a subfunction
        int[] positions = getFunctionLinePositions();
        
        // A selection that names a function declared in this file jumps to that declaration
        // instead of asking MATLAB.
        for (int i = 0; i != positions.length; ++i) {
            String functionName = getFunctionName(positions[i]);
              
            if (functionName.equals(selected)) {
                scrollToFunction(positions[i]);
                return;
            }
        }
        
        // Not a subfunction, so open it like a matlab command
        if(fMatlab != null) {
            String selectedString = StringUtils.quoteSingleQuotes(selected);
            String currentPath = StringUtils.quoteSingleQuotes(new File(fEditorDoc.getPathname()).getParent());
            // E.g. for a document in dir/sub and selection g, the private candidate is
            // dir/sub/private/g.m; for a document already in dir/private it is dir/private/g.m.
            if(currentPath != null && currentPath.length() != 0) {
                String privateEvalString;

                if(currentPath.endsWith("private")) {
                    privateEvalString = currentPath + File.separator + selectedString;
                } else {
                    privateEvalString = currentPath + File.separator + "private" + File.separator + selectedString;
                }

                if(! privateEvalString.endsWith(".m")) {
                    privateEvalString = privateEvalString + ".m";
                }

                // The MATLAB command tries open on the name, then open on the private file, then
                // edit on the name, each only if the one before fails; a non-empty result is shown
                // in an error dialog.
                String evalString =
                    "try, open('" + selectedString + "'); catch, try, open('" +
                    privateEvalString + "'); catch, edit('" + selectedString + "'); end, end";

                fMatlab.eval( evalString, new DisplayResults(true, getParentFrame()) );                    
            } else {
                // Without a parent directory the private step is skipped.
                fMatlab.eval("try open('" + selectedString + "'); catch edit('" + selectedString + "'); end",
                             new DisplayResults(true, getParentFrame()));
            }
        }
    }

    /**<br>---------------------------------------------------------
       Opens help for the selection, or the word under the caret.
     */
    private void doHelpSel()
    {
        String sel = getSelectionFromCaretLoc(fSyntaxPane, "error.selectionNewlineErrorHelp", 
                                              getParentFrame());
        if (sel == null)
            return;

        assert(fMatlab != null);
        // Shows documentation for the selected word through MATLAB's doc command, with output
        // going to the console.
        fMatlab.evalConsoleOutput("doc ('" + StringUtils.quoteSingleQuotes(sel) + "')");
    }

    private int[] getFunctionLinePositions() {
        // Only M-file or untitled documents are scanned, and results are 0-based lines in document
        // order.
        if (! fEditorDoc.isMFileOrUntitled())
            return new int[0];
        
        LinkedList lst = new LinkedList();
        
        // The finder is a shared field, so it is reset before each scan.
        fFunctionFwdFinder.reset();

        try {
            int pos = 0;
            
            // Each text match is checked with CmdManager.getFunctionPositions from the match to
            // its line end; only when that returns a position is the 0-based line of the first one
            // recorded.
            while (pos != -1  &&  pos < fSyntaxPane.getLength()) {
                pos = ((BaseDocument)fSyntaxPane.getDocument()).find(fFunctionFwdFinder, pos, fSyntaxPane.getLength());
                
                if (pos != -1) {
                    // See if this is a real function declaration
                    int lineEnd = fSyntaxPane.getLineEndFromPos(pos);
                    int funcPositions[] = fCmdManager.getFunctionPositions(pos, lineEnd, true);

                    if (funcPositions != null  &&  funcPositions.length > 0) {
                        lst.add(new Integer(fSyntaxPane.getLineFromPos(funcPositions[0])));
                    }
                    // Advancing one character lets the next find start after this match; a
                    // BadLocationException ends the scan with the lines found so far.
                    ++pos;
                }
            }
        } catch (BadLocationException ble) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ble.printStackTrace();
            }
        }
        
        int[] result = new int[lst.size()];
        for (int i = 0; i != result.length; ++i) {
            result[i] = ((Integer) lst.get(i)).intValue();
        }
        return result;
    }
     
    /**<br>---------------------------------------------------------
      Creates and displays popup containing mfile functions.  
    */
    private void doFunctionMenu() {
        int functionPositions[] = getFunctionLinePositions();
        ScrollablePopupList scrollablePopupList;

        // With two or more functions the first declared one stays at the top of the popup and the
        // others are sorted by DDQSortAlgorithm and follow it.
        if( functionPositions.length > 1 ) {
            int numFunctions = functionPositions.length;
            Object testArray[][] = new Object[numFunctions - 1][2];
            Action actions[] = new Action[numFunctions];

            for( int i = 0; i < numFunctions - 1; i++) {
                testArray[i][0] = getFunctionName( functionPositions[i + 1] );
                testArray[i][1] = new Integer( functionPositions[i + 1] );
            }

            // sort the names
            DDQSortAlgorithm ddqSort = new DDQSortAlgorithm();
            ddqSort.sort( testArray, 2, 0);

            // add the first entry back to the action list, & then the rests
            actions[0] = new PopupAction(getFunctionName(functionPositions[0]), functionPositions[0]);
            for( int i = 0; i < numFunctions - 1; i++) {
                actions[i+1] = new PopupAction((String)testArray[i][0], ((Integer)testArray[i][1]).intValue() );
            }

            scrollablePopupList = new ScrollablePopupList(actions);
        } else {
            // Zero or one function: create a single action
            Action actions[] = new Action[1];
            if( functionPositions.length == 1 )
                actions[0] = new PopupAction(getFunctionName(functionPositions[0]), functionPositions[0] );
            else        // Display an appropriate message
                actions[0] = new PopupAction(sRes.getString("menuitem.Nofunctionsfound"), 0);

            scrollablePopupList = new ScrollablePopupList(actions);
        }
        
        // Display the popup
        Component function = fEditorDoc.getActionManager().getToolbarFunctionComponent();
        // Shown just below the toolbar's function component; if there is no such component, no
        // popup appears.
        if (function != null)
            scrollablePopupList.showPopup(function, 0, function.getHeight());
    }
    
    /**<br>---------------------------------------------------------
       Class to associate with menu item, used to do actual placement 
       of cursor at appropriate function. 
     */
    private class PopupAction extends MJAbstractAction {
        int fFunctionLine;
        
        public PopupAction( String functionName, int functionLine ) {
            super( functionName );
            fFunctionLine = functionLine;
        }
        
        public void actionPerformed(ActionEvent e) {
            // place cursor at beginning of function line
            if( !getName().equals( sRes.getString("menuitem.Nofunctionsfound") ) ) {
                scrollToFunction(fFunctionLine);
            }
            // don't want the function button to be focused
            fSyntaxPane.requestFocus();
        }
    }

    private static class DisplayResults implements CompletionObserver {
        private boolean fErrorDialog;
        private Frame fParentFrame;
        
        public DisplayResults(boolean errorDialog, Frame parentFrame) {
            fErrorDialog = errorDialog;
            fParentFrame = parentFrame;
        }
        
        /**
         * Null or empty results show nothing; others are shown on the event dispatch thread,
         * directly when already on it and through invokeLater otherwise.
         */
        public void completed(int id, Object arg) {
            if( arg != null && ((String)arg).length() != 0 ) {
                if (SwingUtilities.isEventDispatchThread()) {
                    // Dispatch results in the EDT
                    dispatch((String)arg);
                }
                else {
                    final String result = (String)arg;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dispatch(result);
                        }
                    });
                }
            }
        }

        private void dispatch(String result) {
            // fErrorDialog picks an error dialog or an information dialog for the same text.
            if (fErrorDialog)
                DialogFactory.showErrorMessage(fParentFrame, result);
            else
                DialogFactory.showInfoMessage(fParentFrame, result);
        }
    }
        
        /**
         * Builds a label for offset pos: the content type description for non-M files; for M-files
         * with no leading function, the class name or the script label; otherwise the first
         * function name, plus ' / ' and the enclosing function's name when pos lies in a later
         * function.
         */
        String getCurrentFunction(int pos)
        {
                if (! fEditorDoc.isMFileOrUntitled()) {
                        return EditorSyntaxTextPane.getContentTypeDescription(fSyntaxPane.getContentType());
                }
                
                String lastSubFunction = null;
                String firstSubFunction = getFirstFunctionName();
                
                if (firstSubFunction == null) {
                        String firstClass = getFirstClassName();
                        if (firstClass == null)
                                return sScriptName;
                        else
                                return firstClass;
                }
                
                try {
                        fFunctionBwdFinder.reset();
                        // Searches backward from pos; the first match that CmdManager confirms
                        // names the enclosing function, e.g. 'foo / bar' for a caret inside bar in
                        // a file whose first function is foo. Unconfirmed matches step back one
                        // character and keep searching.
                        while (pos != -1  &&  pos >= 0) {
                                pos = ((BaseDocument)fSyntaxPane.getDocument()).find(fFunctionBwdFinder, pos, 0);
                                if (pos != -1) {
                                        int lineEnd = fSyntaxPane.getLineEndFromPos(pos);
                                        int funcPositions[] = fCmdManager.getFunctionPositions(pos, lineEnd, false);
                                        
                                        if (funcPositions != null  &&  funcPositions.length > 0) {
                                                lastSubFunction = getFunctionName(fSyntaxPane.getLineFromPos(funcPositions[0]));
                                                if (lastSubFunction.equals(firstSubFunction))
                                                        return firstSubFunction;
                                                else
                                                        return firstSubFunction + " / " + lastSubFunction;
                                        }
                                        else
                                                --pos;
                                }
                        }
                } catch (BadLocationException ble) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                ble.printStackTrace();
                        }
                }
                
                // When no confirmed declaration precedes pos, only the first function's name is
                // returned.
                return firstSubFunction;
        }
        
        /**
         * Walks lines from the top: an executable line before any declaration means a script,
         * giving null; the first function line gives its name.
         */
        String getFirstFunctionName()
        {
                try {
                        int lines = fSyntaxPane.getNumLines();
                        
                        for (int i = 0; i < lines; ++i) {
                                // If we hit any lines of code, give up and say that it's a script
                                if (fCmdManager.isExecutableLine(i))
                                        return null;
                                else if (fCmdManager.isFunctionLine(i, false))
                                        return getFunctionName(i);
                        }
                } catch (BadLocationException ble) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                ble.printStackTrace();
                        }
                }
                
                return null;
        }
        
        /**
         * Returns the name from the first classdef line that appears before any executable line,
         * or null when an executable line or the end of the document comes first.
         */
        String getFirstClassName()
        {
        try {
                int lines = fSyntaxPane.getNumLines();
                
                for (int i = 0; i < lines; ++i) {
                        String line = getFullLineText(i);
                        int pos = 0;
                        
                        if(line != null) {
                                // Skip over whitespace
                                while(pos < line.length() && Character.isWhitespace(line.charAt(pos)))
                                        ++pos;
                                
                                // Remove whitespace
                                if (pos > 0)
                                        line = line.substring(pos);
                        }
                        
                        // A line counts only if it starts with the keyword after trimming and the
                        // token scan finds a CLASS token on it.
                        if (line.startsWith(CLASS_MARKER)  &&  isClassLine(i)) {
                                // Split off the args
                                pos = line.length() - 1;
                                int lastIdx = line.lastIndexOf(")");
                                
                                // The superclass part after '<', or after '=' when there is no
                                // '<', is cut only when it lies after the last ')', so characters
                                // inside an attribute list are kept.
                                int endIdx = line.lastIndexOf("<");
                                if (endIdx == -1) {
                                        // Try = in case they're using the old style syntax
                                        endIdx = line.lastIndexOf("=");
                                }
                                if (endIdx != -1  &&  endIdx > lastIdx) {
                                        // Only parse up to the last class param
                                        line = line.substring(0, endIdx);
                                        pos = endIdx - 1;
                                }

                                // Remove any comments after the last class param
                                if (lastIdx != -1) {
                                    endIdx = line.indexOf("%", lastIdx);
                                }
                                else {
                                    endIdx = line.indexOf("%");
                                }
                                // A comment after the last ')' is cut, or after any position when
                                // there is no ')'.
                                if (endIdx != -1) {
                                        // Only parse up to the last class param
                                        line = line.substring(0, endIdx);
                                        pos = endIdx - 1;
                                }

                                // Skip over whitespace
                                while(pos >= CLASS_MARKER.length() && Character.isWhitespace(line.charAt(pos)))
                                                        --pos;
                                
                                // Remove whitespace
                                line = line.substring(0, pos + 1);
                                
                                // Find class name
                                while(pos >= CLASS_MARKER.length()) {
                                        // Find start of last word
                                        if (Character.isWhitespace(line.charAt(pos))) {
                                                return line.substring(pos + 1);
                                        }
                                        --pos;
                                }
                                
                                // Not found - should never happen
                                return "";
                        }
                        
                        // If we hit any lines of code, give up and say that it's a script
                        if (fCmdManager.isExecutableLine(i))
                                return null;
                }
        } catch (BadLocationException ble) {
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                        ble.printStackTrace();
                }
        }
        
        return null;
        }

    /**
     * True when the line's token scan finds at least one CLASS token; a bad line number gives
     * false.
     */
    private boolean isClassLine(int i) {
        try {
            TokenID[] ids = {MTokenContext.CLASS};
            int[] result = fSyntaxPane.getTokenLocations(fSyntaxPane.getLineStart(i),
                                                         fSyntaxPane.getLineEnd(i),
                                                         ids);
            
            if (result.length <= 0)
                return false;

            return true;
        } catch (BadLocationException e) {
            if (System.getProperty("netbeans.debug.exceptions") != null)
                e.printStackTrace();
            return false;
        }
    }

    /**
     * Registers this view with the Find dialog, then carries out a focus request deferred by
     * initSyntaxTextPane, clearing the flag first so it happens only once.
     */
    void setActive()
    {
        addFindListener();

        if ( fRequestFocusWhenActivated ) {
            fRequestFocusWhenActivated = false;
            requestFocus();
        }
    }

   /**
    * Field initializers run before the constructor body, so both finders exist when
    * initSyntaxTextPane first runs; the forward one serves getFunctionLinePositions and the
    * backward one getCurrentFunction, each reset before use.
    */
   Finder fFunctionFwdFinder = new FinderFactory.StringFwdFinder(FUNCTION_MARKER, true);
   Finder fFunctionBwdFinder = new FinderFactory.StringBwdFinder(FUNCTION_MARKER, true);
}
