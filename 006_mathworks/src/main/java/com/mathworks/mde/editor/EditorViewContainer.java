/*
 * Hosts one editor document in a desktop client and keeps its toolbar, menu bar, status bar,
 * window titles and diff-tool actions in step with the document's dirty, read-only, file-name and
 * debug state. Construction creates the document first, adds its view and registers the container
 * with IDEEditor. It then builds the bars, hooks up debug-state, auto-save and MLint-configuration
 * listeners, and sets the title. closeWindow undoes those registrations and nulls the owned
 * objects, so nearly every other method needs an open document. The MLint menu is rebuilt on the
 * event thread, and the compiler entry may arrive later from a license check run on the MATLAB
 * thread.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveTimer;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolAction;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolInfo;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.services.FileListener;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

import org.netbeans.editor.BaseKit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Desktop client that hosts an editor document together with its toolbar,
 * menu bar and status bar.
 */
public class EditorViewContainer extends DTClientBase implements DTRecoverable {

    /**
     * Resource bundle shared by all instances; supplies the "menu.MLint" label and the
     * "label.ReadOnly" suffix used in titles.
     */
    private static ResourceBundle sRes = EditorApplication.getSRes();
    /**
     * Owned document, set in the constructor and nulled as the last step of closeWindow; most
     * methods dereference it without a check.
     */
    private EditorDocument fEditorDocument;
    /**
     * Shared MATLAB link set once in the static initializer; when null, no debug-state listener is
     * registered and doExit cannot evaluate.
     */
    private static Matlab sMatlab;

    // variables for maintaining the menus and toolbar buttons
    private MJMenuBar fMenuBar;
    /**
     * Rebuilt by createToolbar, which disposes the previous instance first; closeWindow removes
     * the stack panel before disposing it.
     */
    private MJToolBar fEditorToolbar;
    /**
     * Optional second toolbar; when non-null it is shown beside the editor toolbar through
     * setToolBars.
     */
    private MJToolBar fCodepadToolbar;
    /**
     * Cached compiler-license answer: null means unknown, which makes addMLintActions ask MATLAB
     * asynchronously; TRUE inserts the compiler entry at once and FALSE omits it.
     */
    private static Boolean sShowCompilerMenuItem = null;

    /**
     * Replaced on every createMenuBar and emptied on every populateMLintMenu; closeWindow does not
     * touch it.
     */
    private MJMenu fMLintMenu;
    /**
     * Carries only the menu label and enabled state; updateMLintMenuEnablement toggles it to grey
     * out the whole MLint menu.
     */
    private Action fMLintMenuAction;
    /**
     * Registered in the constructor and removed in closeWindow; on a configuration change it
     * rebuilds the MLint menu.
     */
    private ChangeListener fMLintConfigListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            // Deferred to the event thread because populateMLintMenu asserts it runs there, and
            // the listener may fire on another thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    populateMLintMenu();
                    // Reinstalling the same menu bar makes the desktop pick up the rebuilt MLint
                    // items.
                    setMenuBar(fMenuBar);
                }
            });
        }
    };

    // variables for display of function stack information
    private StackComboBoxPanel fStackDisplay = null;
    /**
     * Created only when sMatlab is non-null; closeWindow unregisters it and clears the field.
     */
    private DebugStateListener fDebugStateListener;

    /**
     * Per-container factory for the toolbar, menu bar and their actions; closeWindow cleans it up
     * and sets it to null.
     */
    private ActionManager fActionManager = new ActionManager();

    static {
        // Runs once per class load before any instance exists, so EditorServices has its editor
        // loaded before the first constructor runs.
        if (EditorServices.sEEIEditor == null) {
            EditorServices.loadEEIEditor();
        }
        sMatlab = EditorApplication.getMatlab();
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent evt) {
                // The key is rechecked although the listener is registered for it alone; a
                // key-binding change reloads bindings through a static ActionManager call,
                // affecting every open editor.
                if (evt.getPrefKey().equals("EditorKeyBindingScheme")) {
                    ActionManager.loadKeyBindings();
                }
            }
        }, "EditorKeyBindingScheme");
    }

    /**
     * Replaced by createStatusBar and cleaned up and nulled in closeWindow, so setStatusText after
     * closing would fail.
     */
    private EditorStatusBar fStatusBar;
    /**
     * Attribute key shared by saveState and the restoring constructor; renaming it on one side
     * breaks desktop restore.
     */
    private static final String FILENAME = "EditorFileName";
    private JMenu fOldSourceCtrlMenu;
    /**
     * When true, okToClose returns true without reloading the file or checking the dirty state.
     */
    private boolean fCloseNoPrompt = false;
    /**
     * Auto-save hook registered in the constructor and removed first in closeWindow; it delegates
     * to the document.
     */
    private AutoSaveImplementor fAutoSaveImpl = new AutoSaveImplementor() {
        public File autoSave() {
            File auto = fEditorDocument.autoSave();
            // A new auto-save file changes what the unsaved-changes diff can compare, so the diff
            // actions are refreshed after each save.
            updateDiffToolActions();
            return auto;
        }

        public void setStatusText(String text) {
            EditorViewContainer.this.setStatusText(text);
        }

        // Options may change which auto-save file exists, so the document is told first and the
        // diff actions are refreshed afterwards.
        public void autoSaveOptionsChanged() {
            fEditorDocument.autoSaveOptionsChanged();
            updateDiffToolActions();
        }
    };

    /**
     * Adapter that exposes this container to the diff tools; every answer is read live from the
     * container or its document.
     */
    private class EVCDiffToolInfo implements FileDiffToolInfo, UnsavedChangesDiffToolInfo {
        public File getFile() {
            // Built from the full path name, so an untitled buffer yields a file named after its
            // untitled path name.
            return new File(getLongName());
        }

        public File getAutoSaveFile() {
            return EditorViewContainer.this.fEditorDocument.getAutoSaveFile();
        }

        public Component getComponentForDialog() {
            return EditorViewContainer.this;
        }

        /**
         * The diff runs at once only when the disk file matches the editor, meaning it is neither
         * dirty nor an untitled buffer. Otherwise the document is saved asynchronously with the
         * runnable as the success callback and null for failure, so a failed save runs nothing.
         */
        public void executeDiffRunnable(Runnable runnable) {
            if (!EditorViewContainer.this.isDirty() && !EditorViewContainer.this.isBuffer()) {
                runnable.run();
            } else {
                EditorViewContainer.this.fEditorDocument.saveFileAsync(runnable, null);
            }
        }

        public boolean isDirty() {
            return EditorViewContainer.this.isDirty();
        }

        public boolean isBuffer() {
            return EditorViewContainer.this.isBuffer();
        }

        /**
         * Always true: each container holds a single document.
         */
        public boolean isSingleFileActive() {
            return true;
        }

        public String getText() {
            // Reads the live buffer text, which can differ from the file on disk while the
            // document is dirty.
            return fEditorDocument.getEditorView().getSyntaxTextPane().getText();
        }
    }

    // variables for diff tool actions
    private FileDiffToolMenu fFileDiffToolMenu;
    private UnsavedChangesDiffToolAction fUnsavedChangesDiffToolAction;

    /**
     * A null file name gives an untitled buffer.
     */
    public EditorViewContainer() throws IOException {
        this((String) null);
    }

    /**
     * Order matters: the document must exist before initFromSyntaxTextPane, since the bars read
     * its view. The diff-tool objects must exist before createMenuBar reads them.
     */
    public EditorViewContainer(String filename) throws IOException {
        setLayout(new BorderLayout());
        this.setOpaque(false);
        setName("EditorViewContainer");

        fEditorDocument = new EditorDocument(this, sMatlab, filename);
        add(fEditorDocument.getEditorView(), BorderLayout.CENTER);
        IDEEditor.addDocument(this);

        // In standalone mode both diff-tool fields stay null; updateDiffToolActions and
        // createMenuBar check for that.
        if (!EditorApplication.isStandalone()) {
            EVCDiffToolInfo diffToolInfo = new EVCDiffToolInfo();
            fFileDiffToolMenu = new FileDiffToolMenu(diffToolInfo);
            fUnsavedChangesDiffToolAction = new UnsavedChangesDiffToolAction(diffToolInfo);
        }

        initFromSyntaxTextPane();

        setMultipleInstances(true);

        setGroup(EditorGroup.getInstance());

        // Only in MATLAB must we listen for debug state events.
        if (sMatlab != null) {
            fDebugStateListener = new DebugStateListener();
            EditorApplication.addDebugStateListener(fDebugStateListener);
        }
        // Called even without a listener, so the initial enabled state matches the current debug
        // mode.
        enableDebugDependentCommands(EditorApplication.getInDebugMode());

        updateTitle();

        // Registered only after the document and bars exist, because the implementor's callbacks
        // use both.
        AutoSaveTimer.addAutoSaveImplementor(fAutoSaveImpl);
        MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);
    }

    //A replacement constructor for re-opening this document upon restoring the desktop.
    public EditorViewContainer(SimpleElement stateToRestore) throws IOException,
            DTUnableToOpenException {
        // Delegates to the file-name constructor with the name saved by saveState.
        this(stateToRestore.getAttribute(EditorViewContainer.FILENAME));

        // Try to open and show the file again.
        if ((fEditorDocument.getFile() != null) && (fEditorDocument.getFile().exists())) {
            // Only an existing file is reattached to the desktop's client listener and file
            // watching, and reported as opened.
            EditorApplication.getParentDesktop().addClientListener(this,
                    IDEEditor.getDTClientListener());
            IDEEditor.startFileListenerForDesktopRestore(this);
            fEditorDocument.fileOpenEvent();
        } else {
            // The path is read before closeWindow, which nulls fEditorDocument.
            String fileName = fEditorDocument.getPathname();
            // Closing before throwing undoes every registration the delegated constructor made:
            // document list, auto-save, MLint and debug listeners.
            this.closeWindow();
            throw new DTUnableToOpenException("File " + fileName + " no longer exists.");
        }
    }

    public void saveState(Document doc, Element e) {
        // With the reopen option off, no file-name attribute is written for this client.
        if (EditorOptions.isReopenFilesUponStart()) {
            e.setAttribute(EditorViewContainer.FILENAME, this.getLongName());
        }
    }

    /**
     * Intentionally empty: state is read by the SimpleElement constructor instead.
     */
    public void restoreState(SimpleElement elem) {
    }

    /**
     * Each create method disposes or cleans up its previous instance, so this can rebuild all
     * three bars on an existing container.
     */
    void initFromSyntaxTextPane() {
        createToolbar();
        createMenuBar();
        createStatusBar();
    }

    /**
     * Returns null when no document has been active or the last active one has been closed, since
     * closeWindow nulls its document.
     */
    static EditorView getActiveEditorView() {
        EditorViewContainer activeEVC = IDEEditor.getLastActiveDocument();
        if (activeEVC != null && activeEVC.fEditorDocument != null) {
            return activeEVC.fEditorDocument.getEditorView();
        }
        return null;
    }

    void goToLine(int line) {
        fEditorDocument.getEditorView().goToLine(line);
    }

    @Override
    public void requestFocus() {
        fEditorDocument.getEditorView().requestFocus();
    }

    /*
     * Scroll to a line number.
     */
    void showLine(int line) {
        // Defaults to column 0, length 1 and no highlight.
        showLine(line, 0, 1, false);
    }

    /*
     * Scroll to a line and column number.
     */

    void showLine(int line, int column, int length, boolean highlight) {
        fEditorDocument.getEditorView().goToLine(Math.abs(line), column, length, highlight);
    }

    /*
     * Scroll to the beginning of the line declaring the specified function.
     */
    void showFunction(String function, String subFunction) {
        fEditorDocument.getEditorView().goToFunction(function, subFunction);
    }

    void setContents(String content) {
        fEditorDocument.getEditorView().setContents(content);
    }

    void setIsDockedInDesktop(boolean docked) {
        // With no find listener attached, docking changes are ignored.
        FindParentListener findParentListener = fEditorDocument.getEditorView().getFindListener();
        if (findParentListener != null) {
            if (docked) {
                findParentListener.docked(fEditorDocument.getEditorView());
            } else {
                findParentListener.undocked(fEditorDocument.getEditorView());
            }
        }
    }

    boolean isBuffer() {
        return fEditorDocument.isBuffer();
    }

    boolean isFunctionOnStack(String function) {
        // Always false in standalone mode, where createToolbar never builds a stack panel.
        if (fStackDisplay == null) {
            return false;
        }
        return fStackDisplay.isFunctionOnStack(function);
    }

    boolean isDirty() {
        return fEditorDocument.isDirty();
    }

    boolean okToClose() {
        if (fCloseNoPrompt) {
            // Views marked this way close without prompting.
            return true;
        }
        // reload the file if it changed before checking the dirty state
        fEditorDocument.reloadFileIfChanged(false);
        // Closing without a prompt is allowed only when no unsaved edits remain after the reload.
        return !fEditorDocument.isDirty();
    }

    void promptToSave(Runnable runOnSuccess, Runnable runOnFailure) {
        fEditorDocument.promptToSave(runOnSuccess, runOnFailure);
    }

    void closeWindow() {
        // Guard makes a second close a no-op, because the last step below nulls fEditorDocument.
        if (fEditorDocument == null)
            return;

        // Unregistered first so the timer cannot call autoSave on a document that is being torn
        // down.
        AutoSaveTimer.removeAutoSaveImplementor(fAutoSaveImpl);

        if (isBuffer()) {
            // The untitled path name is reported before the document is removed and cleaned up.
            IDEEditor.getInstance().untitledBufferClosed(fEditorDocument.getPathname());
        }
        IDEEditor.removeDocument(this);

        remove(fEditorDocument.getEditorView());
        // The status bar is detached from the client before its cleanup and nulling.
        setStatusBar(null);
        fStatusBar.cleanup();
        fStatusBar = null;
        MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
        fEditorDocument.cleanup();
        fActionManager.cleanup();
        fActionManager = null;

        // Must run while fMenuBar is still set, because removeSourceControl searches it and does
        // nothing once it is null.
        removeSourceControl();

        fMenuBar.dispose();
        fMenuBar = null;

        if (fStackDisplay != null) {
            // The reused stack panel is taken out of the toolbar before the toolbar is disposed.
            fEditorToolbar.remove(fStackDisplay);
            fStackDisplay = null;
        }
        fEditorToolbar.dispose();
        fEditorToolbar = null;

        if (fCodepadToolbar != null) {
            fCodepadToolbar = null;
        }

        // Only present when MATLAB was available at construction.
        if (fDebugStateListener != null) {
            EditorApplication.removeDebugStateListener(fDebugStateListener);
            fDebugStateListener = null;
        }
        fEditorDocument = null;
    }

    void setActive() {
        updateTitle();
        // Passes true when called off the event thread and false on it.
        fEditorDocument.reloadFileIfChanged(!SwingUtilities.isEventDispatchThread());
        fEditorDocument.getEditorView().setActive();

        // Recording this container lets getActiveEditorView and save-all enablement see the newly
        // active document.
        IDEEditor.setLastActiveDocument(this);
        IDEEditor.getInstance().fileSelectionChanged();
        IDEEditor.enableSaveAll();
    }

    String getLongName() {
        return fEditorDocument.getPathname();
    }

    boolean save() {
        return fEditorDocument.saveFile();
    }

    void saveAsync(Runnable runOnSuccess, Runnable runOnFailure) {
        fEditorDocument.saveFileAsync(runOnSuccess, runOnFailure);
    }

    /**
     * With prompt true a changed file is reloaded through the prompting path; with false the
     * no-prompt variant is used.
     */
    void reloadFile(boolean prompt) {
        if (prompt) {
            fEditorDocument.reloadFileIfChanged(true);
        } else {
            fEditorDocument.reloadFileIfChangedNoPrompt();
        }
    }

    void addFileListener(FileListener fL) {
        fEditorDocument.addFileListener(fL);
    }

    void removeFileListener(FileListener fL) {
        fEditorDocument.removeFileListener(fL);
    }

    void fileOpenEvent() {
        fEditorDocument.fileOpenEvent();
    }

    /**
     * Adds a FindListener to the EditorView's syntaxTextPane.
     */
    void addFindListener() {
        fEditorDocument.getEditorView().addFindListener();
    }

    private void resetRunLabels() {
        // The run/continue label depends on both the debug mode and whether there are unsaved
        // edits.
        fActionManager.setGoMenuLabel(EditorApplication.getInDebugMode(), isDirty());
    }

    /**
     * Each dirty flip refreshes the title asterisk, run labels, diff actions, save-all enablement
     * and actions that need unsaved edits.
     */
    void dirtyStatusChanged(boolean isDirty) {
        updateTitle();
        resetRunLabels();
        fActionManager.setDirtyDependentLabels(isDirty);
        updateDiffToolActions();
        IDEEditor.enableSaveAll();
        fActionManager.enableDirtyDependentActions(isDirty);
    }

    /**
     * The title is the path or untitled name, plus the read-only label, plus "*" when dirty on a
     * non-zero appearance. For example, a dirty read-only file at /a/b.m gives "/a/b.m " + label +
     * "*"; with appearance 0 there is no "*".
     */
    String getTitle() {
        String title = makeTitleReadOnly(fEditorDocument.getPathOrUntitledName());
        if (fEditorDocument.isDirty()) {
            if (PlatformInfo.getAppearance() != 0) {
                title += "*";
            }
        }
        return title;
    }

    private void updateTitle() {
        this.setTitle(getTitle());
        // The short title is the bare file name, with the same asterisk rule but no read-only
        // label.
        String shortTitle = fEditorDocument.getFilename();
        if (fEditorDocument.isDirty()) {
            if (PlatformInfo.getAppearance() != 0) {
                shortTitle += "*";
            }
        }
        setShortTitle(shortTitle);
    }

    private String makeTitleReadOnly(String title) {
        if (fEditorDocument.isFileReadOnly()) {
            title += " " + sRes.getString("label.ReadOnly");
        }
        return title;
    }

    void fileNameChange() {
        updateTitle();
        updateDiffToolActions();
    }

    private void updateDiffToolActions() {
        // Both fields are null in standalone mode.
        if (fFileDiffToolMenu != null) {
            fFileDiffToolMenu.updateActionStatus();
        }
        if (fUnsavedChangesDiffToolAction != null) {
            fUnsavedChangesDiffToolAction.updateActionStatus();
        }
    }

    private void createStatusBar() {
        if (fStatusBar != null) {
            // createStatusBar is reached through initFromSyntaxTextPane, which may rebuild an
            // existing container, so the old bar is cleaned up first.
            fStatusBar.cleanup();  //in case we're being called also from initFromSyntaxTextPane()
        }
        fStatusBar = new EditorStatusBar(fEditorDocument.getEditorView());
        setStatusBar(fStatusBar);
    }

    private void createToolbar() {
        // Built once and reused across toolbar rebuilds; in standalone mode it stays null and null
        // is passed to createToolbar.
        if (!EditorApplication.isStandalone() && fStackDisplay == null) {
            fStackDisplay = new StackComboBoxPanel();
        }
        if (fEditorToolbar != null) {
            fEditorToolbar.dispose();
        }
        fEditorToolbar = fActionManager.createToolbar(fStackDisplay);
        // A codepad toolbar added earlier is kept when the editor toolbar is rebuilt.
        if (fCodepadToolbar == null) {
            setToolBar(fEditorToolbar);
        } else {
            setToolBars(new MJToolBar[]{fEditorToolbar, fCodepadToolbar});
        }
    }

    void addCodepadToolbar(MJToolBar toolbar) {
        // Before the editor toolbar exists, only the field is stored; createToolbar installs both
        // later.
        fCodepadToolbar = toolbar;
        if (fEditorToolbar != null) {
            setToolBars(new MJToolBar[]{fEditorToolbar, fCodepadToolbar});
        }
    }

    void removeCodepadToolbar(MJToolBar toolbar) {
        // Clears the codepad toolbar and shows the editor toolbar alone.
        fCodepadToolbar = null;
        if (fEditorToolbar != null) {
            setToolBar(fEditorToolbar);
        }
    }

    private void enableDebugDependentCommands(boolean debugging) {
        fActionManager.enableDebugDependentActions(debugging);
        // Data tips are turned on only while debugging.
        fEditorDocument.getEditorView().setDataTipsEnabled(debugging);
        resetRunLabels();
    }

    private class DebugStateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Other action commands from the debug broadcaster are ignored.
            if (e.getActionCommand().equals("DebugStateChanged")) {
                enableDebugDependentCommands(EditorApplication.getInDebugMode());
            }
        }
    }

    static void doExit() {
        // Ends every debug session; null means no completion callback.
        sMatlab.eval("dbquit all", (CompletionObserver) null, 1024);
    }

    private void createMenuBar() {
        MJMenu sourceCtrlMenu = null;
        MJMenu fileDiffMenu = null;
        MJAbstractAction diffAction = null;
        // The old source-control submenu is detached from the current bar before that bar is
        // disposed and replaced.
        if ((fMenuBar != null) && (fOldSourceCtrlMenu != null)) {
            removeSourceControl();
        }
        if (!EditorApplication.isStandalone()) {
            try {
                // Any failure is swallowed, so the menu bar is simply built without source
                // control, and fOldSourceCtrlMenu keeps its last value.
                sourceCtrlMenu = MWSccManager.getSccMenu(IDEEditor.getInstance(), fEditorDocument.getPathname());
                fOldSourceCtrlMenu = sourceCtrlMenu;
            } catch (Exception e) {
            }
            fileDiffMenu = (fFileDiffToolMenu == null) ? null : fFileDiffToolMenu.getMenu();
            diffAction = (fUnsavedChangesDiffToolAction == null) ? null : fUnsavedChangesDiffToolAction.getAction();
        }
        if (fMenuBar != null) {
            fMenuBar.dispose();
        }

        // The menu's action does nothing itself; it supplies the label and the enabled flag for
        // the MLint menu.
        fMLintMenuAction = new MJAbstractAction(sRes.getString("menu.MLint")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Do nothing.
            }
        };
        fMLintMenu = new MJMenu(fMLintMenuAction);
        populateMLintMenu();

        // Built only after the MLint menu is populated, so the new bar shows its current items.
        fMenuBar = fActionManager.createMenuBar(sourceCtrlMenu, fileDiffMenu, diffAction, fMLintMenu);

        setMenuBar(fMenuBar);
    }

    // Repopulate the MLint menu.  Rather than either creating this menu on
    // demand or keeping it in some incremental state, this method is
    // responsible for rebuilding the menu from scratch.
    private void populateMLintMenu() {
        // Rebuilt from an empty menu, so repeated calls never duplicate items.
        MJUtilities.assertIsEventThread();
        fMLintMenu.removeAll();
        // For other file types the menu stays empty and is then disabled.
        if (fEditorDocument.isMFileOrUntitled()) {
		    List configMenuItems = MLintUtils.createConfigurationMenuItems();
		    // Configuration choices are listed only when there are at least two.
		    if (configMenuItems.size() > 1) {
		        Iterator iter = configMenuItems.iterator();
		        while (iter.hasNext()) {
		            fMLintMenu.add((JMenuItem) iter.next());
		        }
		    }
			addMLintActions();
        }
        updateMLintMenuEnablement();
    }

    private static void setShowCompilerMenuItem(Boolean value) {
        sShowCompilerMenuItem = value;
    }

    /**
     * Builds, in order: optional EML check item, compiler check item (now or later), and report
     * action, with separators between groups.
     */
    private void addMLintActions() {
        MJUtilities.assertIsEventThread();
        boolean needSeparator = false;
        if (MLintPrefsUtils.areEmlMessagesVisible()) {
            if (fMLintMenu.getMenuComponentCount() > 0) {
                fMLintMenu.addSeparator();
            }
            MJCheckBoxMenuItem emlMenuItem = new MJCheckBoxMenuItem(ActionManager.getShowEmlMLintMessages());
            fMLintMenu.add(emlMenuItem);
            needSeparator = true;
        }
        // Position after the items added so far and before the report action; a later asynchronous
        // insert uses it so the compiler item lands above the report entry.
        final int lastIndex = fMLintMenu.getMenuComponentCount();
        // A leading separator is used only when the menu already has items and no EML item was
        // just added.
        final boolean useSeparator = !needSeparator && lastIndex > 0;
        // Worked case with two configuration items and no EML item: lastIndex is 2 and
        // useSeparator is true. The result reads: config, config, separator, compiler item,
        // separator, report, whether the item is inserted now or later.
        if (sShowCompilerMenuItem != null) {
            if (sShowCompilerMenuItem.booleanValue()) {
                insertCompilerMenuItem(fMLintMenu, useSeparator, lastIndex);
            }
        } else if (!EditorApplication.isStandalone() && Matlab.isMatlabAvailable()) {
            // The menu is captured so a late license answer goes into the menu that existed when
            // the check started.
            final MJMenu menu = fMLintMenu;
            new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception {
                    // Runs on the MATLAB thread; the result is handed to the event thread below.
                    return MLLicenseChecker.hasLicense("compiler");
                }

                public void runOnAWTEventDispatchThread(Object result) {
                    // Any null or non-Boolean result counts as no license.
                    boolean hasLicense = Boolean.TRUE.equals(result);
                    // A null menu bar means the window was closed before the answer arrived, so
                    // nothing is inserted.
                    if (hasLicense && fMenuBar != null) {
                        insertCompilerMenuItem(menu, useSeparator, lastIndex);
                    }
                }
            }.start();
        }
        // The report entry is optional and gets its own separator when items precede it.
        if (fActionManager.getShowMLintReportAction() != null) {
            if (fMLintMenu.getMenuComponentCount() > 0) {
                fMLintMenu.addSeparator();
            }
            fMLintMenu.add(fActionManager.getShowMLintReportAction());
        }
    }

    private void insertCompilerMenuItem(MJMenu menu, boolean useSeparator, int insertAt) {
        MJUtilities.assertIsEventThread();
        // Each insert shifts later components down, so index is advanced after the separator and
        // after the item.
        int index = insertAt;
        if (useSeparator) {
            menu.insertSeparator(index++);
        }
        menu.add(new MJCheckBoxMenuItem(ActionManager.getShowDeploymentMLintMessages()), index++);
        // Separate the new item from any item that follows it.
        if (index < menu.getMenuComponentCount() && !(menu.getMenuComponent(index) instanceof JSeparator)) {
            menu.insertSeparator(index);
        }
        // An insert made after the menu was built must refresh enablement and reinstall the bar to
        // become visible.
        updateMLintMenuEnablement();
        if (fMenuBar != null) {
            setMenuBar(fMenuBar);
        }
    }

    private void updateMLintMenuEnablement() {
        assert fMLintMenuAction != null;
        assert fMLintMenu != null;
        // Enabled only when the menu has items and the document is an M-file or untitled.
        fMLintMenuAction.setEnabled(fMLintMenu.getMenuComponentCount() > 0 && fEditorDocument.isMFileOrUntitled());
    }

    void appendText(String text) {
        // Null or empty text is a no-op.
        if ((text == null) || (text.length() == 0))
            return;
        // Move to the end of the document and insert the text there.
        STPInterface syntaxTextPane = fEditorDocument.getEditorView().getSyntaxTextPane();
        // Collapsing the selection at the document length puts the caret at the end, so
        // replaceSelection appends instead of overwriting.
        int length = syntaxTextPane.getLength();
        syntaxTextPane.select(length, length);
        syntaxTextPane.replaceSelection(text);
    }

    // Returns null if no code loaded
    String getDocumentText() {
        // An empty buffer yields null rather than an empty string.
        if (fEditorDocument.getEditorView().getSyntaxTextPane().getLength() == 0) {
            return null;
        }
        return fEditorDocument.getEditorView().getSyntaxTextPane().getText();
    }

    ActionManager getActionManager() {
        return fActionManager;
    }

    void setStatusText(String msg) {
        fStatusBar.setText(msg);
    }

    private void removeSourceControl() {
        // Searches one level deep: each top-level menu's items are checked against the stored
        // submenu. It is removed from the first match and the field is cleared; if none matches,
        // the field stays set.
        if ((fMenuBar != null) && (fOldSourceCtrlMenu != null)) {
            // find the menu
            Component[] menus = fMenuBar.getComponents();
            for (int i = 0; (i != menus.length); ++i) {
                if (menus[i] instanceof JMenu) {
                    Component[] components = ((JMenu) menus[i]).getMenuComponents();
                    for (int j = 0; (j != components.length); ++j) {
                        if (components[j] == fOldSourceCtrlMenu) {
                            ((JMenu) menus[i]).remove(fOldSourceCtrlMenu);
                            fOldSourceCtrlMenu = null;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Read by okToClose.
     */
    void setCloseNoPrompt(boolean closeWithoutPrompting) {
        fCloseNoPrompt = closeWithoutPrompting;
    }

    void deferClientClose() {
        // The three methods below expose the inherited close handshake to the rest of the package.
        deferClose();
    }

    void approveClientClose(Object source) {
        approveClose(source);
    }

    void vetoClientClose(Object source) {
        vetoClose(source);
    }

    // Returns true if the caret is at the start of the specified line.
    // Option to check that the whole line is selected instead.
    private boolean checkCaretPosition(int targetLine, boolean selectLine) {
        // With selectLine true, both the dot must sit at the line start and the mark at the line
        // end excluding the newline. For a line spanning offsets 20 to 35, dot 20 and mark 35 give
        // true. Any exception is printed and yields false.
        boolean selectionExists = false;
        try {
            EditorView aView = fEditorDocument.getEditorView();
            STPInterface pane = aView.getSyntaxTextPane();
            int start = pane.getLineStart(targetLine);
            if (selectLine) {
                if (pane.getCaret().getDot() == start &&
                        (pane.getCaret().getMark() == pane.getLineEndNoEOL(targetLine))) {
                    selectionExists = true;
                }
            } else if (pane.getCaret().getDot() == start) {
                selectionExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectionExists;
    }

    /**
     * Reformats the whole document and then restores the user's selection; nothing happens if the
     * kit is not a BaseKit.
     */
    void smartIndentFile() {
        STPInterface pane = fEditorDocument.getEditorView().getSyntaxTextPane();
        EditorKit k = pane.getEditorKit();
        if (k instanceof BaseKit) {
            try {
                // Positions track edits, so the offsets follow the text through reformatting; a
                // caret at 40 ends at 44 if four indent spaces are added before it.
                Position lastCaretPos = pane.getDocument().createPosition(pane.getCaret().getDot());
                Position lastMarkPos = pane.getDocument().createPosition(pane.getCaret().getMark());
                ((BaseKit) k).getActionByName("select-all").actionPerformed(new ActionEvent(pane.getActiveTextComponent(), 0, null));
                ((BaseKit) k).getActionByName("format").actionPerformed(new ActionEvent(pane.getActiveTextComponent(), 0, null));
                // Setting the dot to the old mark and then moving it to the old caret rebuilds the
                // same selection with the same anchor side.
                pane.getCaret().setDot(lastMarkPos.getOffset());
                pane.getCaret().moveDot(lastCaretPos.getOffset());
            } catch (BadLocationException e) {
                // A bad offset is logged, and the selection may stay as select-all left it.
                Log.logException(e);
            }

        }
    }
}
