package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.services.FileListener;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.STPInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a wrapper class that holds an EditorView. It implements the modular
 * desktop interface stuff.
 */
public class EditorViewContainer extends DTClientBase implements DTRecoverable {
    private static ResourceBundle sRes = EditorApplication.getSRes();
    private EditorDocument fEditorDocument; // data model and controller
    /**
     * May be null; the debug listener is only registered when it is set.
     */
    static private Matlab sMatlab;

    private MJMenuBar fMenuBar;
    private MJToolBar fEditorToolbar;
    private MJToolBar fCodepadToolbar;

    private StackComboBoxPanel fStackDisplay = null;
    private DebugStateListener fDebugStateListener;
    // encapsulated all the action
    private ActionManager fActionManager;
    private EditorStatusBar fStatusBar;

    /**
     * Attribute key written by saveState and read by the restore constructor; both must use the
     * same name.
     */
    private static final String FILENAME = "EditorFileName";
    private JMenu fOldSourceCtrlMenu;
    private boolean fCloseNoPrompt;

    static {
        // Be sure EditorServices has loaded EEIEditor.
        if (EditorServices.sEEIEditor == null) {
            // Runs once per class load, before any container exists.
            EditorServices.loadEEIEditor();
        }
        sMatlab = EditorApplication.getMatlab();

        // Registered once for the class, so a scheme change reloads key bindings for every editor
        // at once.
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent event) {
                if (event.getPrefKey().equals("EditorKeyBindingScheme")) {
                    ActionManager.loadKeyBindings();
                }
            }
        }, "EditorKeyBindingScheme");
    }

    /**
     * Null constructor.
     */
    public EditorViewContainer() throws  IOException
    {
        this((String)null);
    }

    /**
     * Constructor. Creates a default EditorView and sets the filename in it.
     */
    public EditorViewContainer(String filename) throws IOException
    {
        // Order matters. The action manager must exist before the toolbars and menus are built.
        // The document must exist before autosave, the view, the status bar and the menu, which
        // reads its path. The title is set last.
        fActionManager = new ActionManager();
        fCloseNoPrompt = false;
        setLayout(new BorderLayout());
        setOpaque(false);
        setName("EditorViewContainer");
        fEditorDocument = new EditorDocument(this, sMatlab, filename);
        EditorAutoSave.initializeAutoSave(this);
        add(fEditorDocument.getEditorView(), BorderLayout.CENTER);
        IDEEditor.addDocument(this);
        initFromSyntaxTextPane();
        setMultipleInstances(true);
        setGroup(EditorGroup.getInstance());

        if (sMatlab != null) {
            fDebugStateListener = new DebugStateListener();
            EditorApplication.addDebugStateListener(fDebugStateListener);
        }
        // Initial debug state is applied even when sMatlab is null; only change notifications are
        // skipped then.
        enableDebugDependentCommands(EditorApplication.getInDebugMode());
        updateTitle();
    }

    /**
     * Constructor used by the desktop to restore an Editor document. Then
     * opens it into the viewer.  Throws a DTUnableToOpenException if the file
     * no longer exists.
     */
    public EditorViewContainer(SimpleElement element) throws IOException, DTUnableToOpenException
    {
        this(element.getAttribute(FILENAME));
        // With no saved filename the file is null and this takes the failure path.
        if (fEditorDocument.getFile() != null &&
            fEditorDocument.getFile().exists()) {
            EditorApplication.getParentDesktop().addClientListener(this, IDEEditor.getDTClientListener());
            IDEEditor.startFileListenerForDesktopRestore(this);
            fileOpenEvent();
        } else {
            // The path is read before closeWindow, which clears fEditorDocument.
            String filePath = fEditorDocument.getPathname();
            // Undoes the registrations made by the delegated constructor before the exception is
            // thrown.
            closeWindow();
            throw new DTUnableToOpenException("File " + filePath + " no longer exists.");
        }
    }

    /**
     * Implementation of desktop emergent behavior.  Stores away the filename.
     */
    public void saveState(Document document, Element element)
    {
        if (EditorOptions.isReopenFilesUponStart()) {
            element.setAttribute(FILENAME, getLongName());
        }
    }

    /**
     * Implementation of the desktop emergent behavior.  Does nothing.
     */
    public void restoreState(SimpleElement element)
    {
    }

    /**
     * Does most of initializations. Nothing serious, just subcomponent instantiation.
     */
    void initFromSyntaxTextPane()
    {
        createToolbar();
        createMenuBar();
        createStatusBar();
    }

    /**
     * Used by classes within the package to get a handle to the
     * currently active view.
     */
    static EditorView getActiveEditorView()
    {
       EditorViewContainer activeEditorViewContainer = IDEEditor.getLastActiveDocument();
       // Null both when no document was active and when the last active one has been closed.
       if (activeEditorViewContainer == null || activeEditorViewContainer.fEditorDocument == null) {
            return null;
       }
       return activeEditorViewContainer.fEditorDocument.getEditorView();
    }

    /**
     * Gets the view to highlight the specified line
     */
    void goToLine(int line)
    {
      fEditorDocument.getEditorView().goToLine(line);
    }

    /**
     * Ensure the Editor has focus.
     */
    public void requestFocus()
    {
        fEditorDocument.getEditorView().requestFocus();
    }

    /**
     * Positions the cursor at the beginning of the specified line number.
     */
    void showLine(int line){
        // Column 0, ecPid 1, no notification after load.
        showLine(line, 0, 1, false);
    }

    /**
     * Positions the cursor at the specified line and column
     */
    void showLine(int line, int column, int ecPid, boolean isNotifyMsgServiceAfterLoad)
    {
        // A negative line number is taken as positive: -12 goes to line 12.
        fEditorDocument.getEditorView().goToLine(Math.abs(line), column, ecPid, isNotifyMsgServiceAfterLoad);
    }

    /**
     * Goes to the specified function in the specified file.
     */
    void showFunction(String functionName, String filename)
    {
        fEditorDocument.getEditorView().goToFunction(functionName, filename);
    }

    /**
     * Sets the contents of the view.
     */
    void setContents(String content)
    {
        fEditorDocument.getEditorView().setContents(content);
    }

    /**
     * If the view is docked in modular desktop this method should be called to notify FindAndReplace
     * that the dialog should be attached to the parent window
     */
    void setIsDockedInDesktop(boolean isDocked)
    {
      FindParentListener listener = fEditorDocument.getEditorView().getFindListener();
      if (listener != null) {
        if (isDocked) {
            listener.docked(fEditorDocument.getEditorView());
        } else {
            listener.undocked(fEditorDocument.getEditorView());
        }
      }

    }

    boolean isBuffer()
    {
       return fEditorDocument.isBuffer();
    }

    /**
     * Checks if input function is on the stack
     */
    boolean isFunctionOnStack(String fname)
    {
        // Standalone editors have no stack display, so nothing is on the stack.
        if (fStackDisplay == null) {
            return false;
        }
        return fStackDisplay.isFunctionOnStack(fname);
    }

    boolean isDirty()
    {
        return fEditorDocument.isDirty();
    }

    /**
     * Returns true if the close operation may proceed: either closing without
     * prompt was requested, or the document is not dirty after reloading a
     * changed file.
     */
    boolean okToClose()
    {
        // The no-prompt flag skips the reload check entirely. The flag is not cleared here.
        if (fCloseNoPrompt) {
            return true;
        }
        fEditorDocument.reloadFileIfChanged(false);
        return (!(fEditorDocument.isDirty()));
    }

    /**
     * Asks the document to prompt for saving; depending on the answer
     * a different runnable is invoked.
     */
    void promptToSave(Runnable yesAction, Runnable noAction)
    {
        fEditorDocument.promptToSave(yesAction, noAction);
    }

    /**
     * Housekeeping - must be called before removing the EditorViewContainer
     */
    void closeWindow()
    {
        // A second call returns here, because the document is nulled at the end. After closing,
        // most other methods would fail on the nulled fields.
        if (fEditorDocument == null) {
            return;
        }
        // Read before the document is cleaned up.
        if (isBuffer()) {
            IDEEditor.getInstance().untitledBufferClosed(fEditorDocument.getPathname());
        }
        IDEEditor.removeDocument(this);
        remove(fEditorDocument.getEditorView());
        // The status bar is detached before it is cleaned up.
        setStatusBar(null);
        fStatusBar.cleanup();
        fStatusBar = null;
        fEditorDocument.cleanup();
        fActionManager.cleanup();
        fActionManager = null;
        // Must run while fMenuBar is still set; it does nothing once the menu bar is null.
        removeSourceControl();
        fMenuBar.dispose();
        fMenuBar = null;
        if (fStackDisplay != null) {
            // The shared stack panel is taken off the toolbar before the toolbar is disposed.
            fEditorToolbar.remove(fStackDisplay);
            fStackDisplay = null;
        }
        fEditorToolbar.dispose();
        fEditorToolbar = null;
        if (fCodepadToolbar != null) {
            fCodepadToolbar = null;
        }
        if (fDebugStateListener != null) {
            EditorApplication.removeDebugStateListener(fDebugStateListener);
            fDebugStateListener = null;
        }
        fEditorDocument = null;
    }

    /**
     * When the window is brought to front, invokes the EditorView setActive().
     */
    void setActive()
    {
        updateTitle();
        // The argument is true only when called off the event dispatch thread.
        fEditorDocument.reloadFileIfChanged(!SwingUtilities.isEventDispatchThread());
        fEditorDocument.getEditorView().setActive();
        // This container is marked as last active before the editor-wide updates that follow.
        IDEEditor.setLastActiveDocument(this);
        IDEEditor.getInstance().fileSelectionChanged();
        IDEEditor.enableSaveAll();
    }

    /**
     * Returns the fully qualified name of the file being displayed.
     */
    String getLongName()
    {
        return fEditorDocument.getPathname();
    }

    /**
     * Saves the file to disk.
     * @return true if the save operation succeeded.
     */
    boolean save()
    {
        return fEditorDocument.saveFile();
    }

    /**
     * Asynchronously saves the file to disk; depending on the outcome
     * a different runnable is invoked.
     */
    void saveAsync(Runnable yesAction, Runnable noAction)
    {
        fEditorDocument.saveFileAsync(yesAction, noAction);
    }

    /**
     * Reloads the file if it was changed on disk.
     *
     * @param userOverride if false, the reload is done without prompting.
     */
    void reloadFile(boolean userOverride)
    {
        if (userOverride) {
            fEditorDocument.reloadFileIfChanged(true);
        } else {
            fEditorDocument.reloadFileIfChangedNoPrompt();
        }
    }

    void addFileListener(FileListener listener)
    {
       fEditorDocument.addFileListener(listener);
    }

    void removeFileListener(FileListener listener)
    {
      fEditorDocument.removeFileListener(listener);
    }

    void fileOpenEvent()
    {
       fEditorDocument.fileOpenEvent();
    }

    /**
     * Ensures the Find listener is tied to the current view.
     */
    void addFindListener()
    {
        fEditorDocument.getEditorView().addFindListener();
    }

    private void resetRunLabels()
    {
        fActionManager.setGoMenuLabel(EditorApplication.getInDebugMode(), isDirty());
    }

    // the "*" is removed when the document is saved and added when it's dirtied.
    void dirtyStatusChanged(boolean dirty)
    {
        updateTitle();
        resetRunLabels();
        fActionManager.setDirtyDependentLabels(dirty);
        IDEEditor.enableSaveAll();
        fActionManager.enableDirtyDependentActions(dirty);
    }

    String getTitle()
    {
        String mainTitle = makeTitleReadOnly(fEditorDocument.getPathOrUntitledName());
        // The "*" is only added when the platform appearance is not 0. For example, a dirty
        // read-only file shows its path, a space, the read-only label, then "*".
        if (fEditorDocument.isDirty() && PlatformInfo.getAppearance() != 0) {
            return (mainTitle + "*");
        } else {
            return (mainTitle);
        }
    }

    private void updateTitle()
    {
        setTitle(getTitle());
        // The short title uses the bare filename, without the read-only label.
        String shortTitle = fEditorDocument.getFilename();
        if (fEditorDocument.isDirty() && PlatformInfo.getAppearance() != 0) {
            shortTitle = shortTitle + "*";
        }
        setShortTitle(shortTitle);
    }

    private String makeTitleReadOnly(String title)
    {
        if (fEditorDocument.isFileReadOnly()) {
           title = title + " " + sRes.getString("label.ReadOnly");
        }
        return title;
    }


    void fileNameChange()
    {
        updateTitle();
    }

    private void createStatusBar()
    {
        // The old status bar is cleaned up, so this can run more than once.
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }
        fStatusBar = new EditorStatusBar(fEditorDocument.getEditorView());
        setStatusBar(fStatusBar);
    }

    private void createToolbar()
    {
        // The stack panel is created once and reused across toolbar rebuilds. In standalone mode
        // null is passed to createToolbar.
        if (!EditorApplication.isStandalone() && fStackDisplay == null) {
            fStackDisplay = new StackComboBoxPanel();
        }
        if (fEditorToolbar != null) {
            fEditorToolbar.dispose();
        }
        fEditorToolbar = fActionManager.createToolbar(fStackDisplay);
        // A codepad toolbar that is already present stays next to the rebuilt editor toolbar.
        if (fCodepadToolbar == null) {
            setToolBar(fEditorToolbar);
        } else {
            setToolBars(new MJToolBar[] {fEditorToolbar, fCodepadToolbar});
        }
    }

    void addCodepadToolbar(MJToolBar codepadToolBar)
    {
        fCodepadToolbar = codepadToolBar;
        // If the editor toolbar is not built yet, createToolbar will add the codepad toolbar
        // later.
        if (fEditorToolbar != null) {
            setToolBars(new MJToolBar[] {fEditorToolbar, fCodepadToolbar});
        }
    }

    void removeCodepadToolbar(MJToolBar codepadToolbar)
    {
        // The argument is not used; whichever codepad toolbar is held is dropped.
        fCodepadToolbar = null;
        if (fEditorToolbar != null) {
            setToolBar(fEditorToolbar);
        }
    }

    private void enableDebugDependentCommands(boolean debugState)
    {
        fActionManager.enableDebugDependentActions(debugState);
        fEditorDocument.getEditorView().setDataTipsEnabled(debugState);
        resetRunLabels();
    }

    // Enables/disables all debug dependent menu items and buttons
    private class DebugStateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            if (event.getActionCommand().equals("DebugStateChanged")) {
                enableDebugDependentCommands(EditorApplication.getInDebugMode());
            }
        }
    }

    // Quits debug mode.
    static void doExit()
    {
        sMatlab.eval("dbquit", (CompletionObserver) null, 1024);
    }

    private void createMenuBar()
    {
        MJMenu oneMoreMenu = null;

        // The source-control menu is detached from the old menu bar before that bar is disposed.
        if (fMenuBar != null && fOldSourceCtrlMenu != null) {
            removeSourceControl();
        }

        if (!EditorApplication.isStandalone()) {
            try {
                oneMoreMenu = MWSccManager.getSccMenu(IDEEditor.getInstance(),
                        fEditorDocument.getPathname());

                fOldSourceCtrlMenu = oneMoreMenu;
            } catch (Exception ex) {
                // On any failure the menu bar is built without a source-control menu.
                oneMoreMenu = null;
            }
        }
        if (fMenuBar != null) {
            fMenuBar.dispose();
        }
        fMenuBar = fActionManager.createMenuBar(oneMoreMenu);
        setMenuBar(fMenuBar);
    }

    /**
     * Passes the autosave options on to the document.
     */
    void setAutoSaveOptions(boolean enable, boolean enabledSelected, String enabledFilename,
                            boolean specifiedSelected, String specifiedFilename)
    {
        fEditorDocument.setAutoSaveOptions(enable, enabledSelected, enabledFilename,
                specifiedSelected, specifiedFilename);
    }

    /**
     * Cause the current contents of the Editor to be saved in the autosave file.
     * Returns File object with the name of the autosaved file.
     *
     */
    File autoSave()
    {
        return fEditorDocument.autoSave();
    }

    /**
     * appends text to the open document
     * This method was designed to take in a non-null string
     * If this is called with nulls or empty strings nothing will be appended to the current document
     */
    void appendText(String text)
    {
        // Null or empty text is a no-op.
        if (text == null || text.length() == 0) {
            return;
        }
        STPInterface stpi = fEditorDocument.getEditorView().getSyntaxTextPane();
        int pos = stpi.getLength();
        // An empty selection at the end makes replaceSelection insert there without replacing any
        // text. As a side effect, the caret moves to the end.
        stpi.select(pos, pos);
        stpi.replaceSelection(text);
    }

    /**
     * @return null if the SyntaxTextPane is an empty document
     * otherwise returns the text of the document as a string.
     */
    String getDocumentText()
    {
        if (fEditorDocument.getEditorView().getSyntaxTextPane().getLength() == 0) {
            // An empty document gives null, not "".
            return null;
        }
        return fEditorDocument.getEditorView().getSyntaxTextPane().getText();
    }

    /**
     * Gets the ActionManager associated with the Editor.
     */
    ActionManager getActionManager()
    {
       return fActionManager;
    }

    /**
     * Set the status bar text.
     */
    void setStatusText(String text)
    {
       fStatusBar.setText(text);
    }

    private void removeSourceControl()
    {
        if (fMenuBar == null || fOldSourceCtrlMenu == null) return;
        Component comps[] = fMenuBar.getComponents();
        // Searches every top-level menu's items for the held menu by identity and removes it from
        // the first parent found. If it is not found, the reference is kept.
        for (int i = 0; i != comps.length; i++) {
            if (comps[i] instanceof JMenu) {
                Component subComps[] = ((JMenu) comps[i]).getMenuComponents();
                for (int j = 0; j != subComps.length; j++) {
                    if (subComps[j] == fOldSourceCtrlMenu) {
                        ((JMenu) comps[i]).remove(fOldSourceCtrlMenu);
                        fOldSourceCtrlMenu = null;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets a flag for closing the window next time the
     * question will be asked in okToClose.
     */
    void setCloseNoPrompt(boolean closeNoPrompt)
    {
        // Stays set until changed again; okToClose does not reset it.
        fCloseNoPrompt = closeNoPrompt;
    }

    /**
     * Exposes deferClose to the package.
     */
    void deferClientClose()
    {
        deferClose();
    }

    void approveClientClose(Object arg)
    {
        approveClose(arg);
    }

    void vetoClientClose(Object arg)
    {
        vetoClose(arg);
    }

    /**
     * Checks whether the caret is at the start of the row, or, with end set,
     * whether the row is selected from its start to its end.
     */
    private boolean checkCaretPosition(int row, boolean end)
    {
        // With end set, the dot must be at the row start and the mark at the row end without its
        // line break, so the selection was made from the end back to the start. Any exception,
        // such as an invalid row, gives false.
        try {
            STPInterface stpi = fEditorDocument.getEditorView().getSyntaxTextPane();
            int lineStart = stpi.getLineStart(row);
            if (end) {
                if ((stpi.getCaret().getDot() != lineStart) || stpi.getCaret().getMark()!=stpi.getLineEndNoEOL(row)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if ((stpi.getCaret().getDot() != lineStart)) {
                    return false;
                } else {
                    return true;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
