/*
 * Builds the standalone editor's desktop as one lazily created instance whose frames get an
 * editor-specific menu bar with File, Edit, an optional Desktop menu, Window and Help. Each menu
 * fetches its actions through getInstance(), and each action getter creates its action on first
 * use and caches it, so the menus of every frame share the same action objects. Menus and actions
 * carry merge tags that mark their slots. Closing an undocked frame ends the process unless the
 * unit-testing flag is set, and the Preferences and help actions seed the help doc root before
 * they open anything.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class EditorDesktop extends Desktop {
    /**
     * Each action field stays null until its getter first runs; the getter then creates the
     * action, sets any merge tag once, and returns that same object on every later call.
     */
    private Action fNewMFileAction;
    private Action fOpenAction;
    private Action fPreferencesAction;
    private Action fPageSetupAction;
    private Action fPrintAction;
    private Action fPrintSelectionAction;
    private Action fDeleteAction;
    private Action fFindAction;
    private Action fFindFilesAction;
    private Action fEditorHelpAction;
    private Action fAboutAction;
    
    // Resources
    static ResourceBundle sMLRes = ResourceBundle.getBundle(
        "com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Supplies the Page Setup, Print and Print Selection labels; the other labels come from sMLRes
     * or Desktop.sRes.
     */
    static ResourceBundle sPrintRes = ResourceBundle.getBundle(
        "com.mathworks.mwswing.resources.RES_mwswing");
        
    // Singleton
    static EditorDesktop sInstance;
    /**
     * Private token: only code in this class can pass it, so the constructor rejects any other
     * argument, null included, with IllegalArgumentException.
     */
    private static final Object sCOK = new Object();
    /**
     * Null until seedMLDocRoot first sees a non-null root; once set it is never recomputed.
     */
    private static String sDocRoot;
    /**
     * When true, closing an undocked frame prints a message instead of calling System.exit(0).
     */
    private static boolean sUnitTesting = false;
    
    /**
     * IDEEditor.getInstance() is called and its result discarded, so the editor instance is
     * obtained whenever the desktop is built.
     */
    private EditorDesktop(Object cantGoAnywhere) {
        super("MATLAB Editor", false);
        if (cantGoAnywhere != sCOK)
            throw new IllegalArgumentException("EditorDesktop is a singleton.");
        
        IDEEditor.getInstance();   
    }

    /**
     * Synchronized so that concurrent first calls cannot both see null and build two desktops.
     */
    public static synchronized EditorDesktop getInstance() {
        if (sInstance == null)
            sInstance = new EditorDesktop(sCOK);
        return sInstance;
    }

    /**
     * The Help client is looked up by name and closed first; when none was launched the lookup
     * gives null and only the base close runs.
     */
    public void close() {
        // Closes the Help singleton client, if launched
        DTClient helpClient = getSingleton("Help");
        if (helpClient != null)
            helpClient.close();
            
        super.close();
    }

    // Exit the application when the desktop frame closes, unless unit testing
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        // The listener acts in windowClosed and exits with status 0 for every undocked frame made
        // here, not only the last one open.
        DTMultipleClientFrame frame = super.createUndockedFrame(group);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                if (!sUnitTesting) {
                    System.exit(0);
                }
                else {
                    System.out.println("Did not do system exit because of unit test");
                }
            }
        });
        return frame;        
    }

    /**
     * Every frame, whatever its client or group, gets an EditorMenuBar in place of the base menu
     * bar.
     */
    protected DTMenuBar createMenuBar(final DTFrame frame, DTClient client, DTGroup group) {
        return new EditorMenuBar(this, frame, client, group);
    }
    
    public boolean canHaveMainFrame() {
        return false;
    }
    
    public class EditorMenuBar extends DTMenuBar {
        public EditorMenuBar(Desktop desktop, DTFrame frame, DTClient client, 
            DTGroup group) {
            super(desktop, frame, client, group);
        }
        
        /**
         * Menu order is File, Edit, Desktop, Window, Help; the Desktop menu appears only for
         * frames that hold multiple clients.
         */
        protected void populate() {
            add(new FileMenu());
            add(new EditMenu());
            if (fFrame instanceof DTMultipleClientFrame) {
                add(fFrame.getDesktopMenu());
            }
            add(fFrame.getWindowMenu());
            add(new HelpMenu());
        }
        
        class FileMenu extends DTMenu {
            FileMenu() {
                // Unlike the Edit and Help menus, this menu populates itself in its constructor.
                super(Desktop.sRes.getString("menu.File"), true);
                populateIfNecessary();
                // Set merge tag only after this has been populated.
                DTMenuMergeTag.FILE.setTag(this);
            }

            protected void populate() {
                add(getInstance().getNewMFileAction());
                add(getInstance().getOpenAction());

                // A menu bar built without a client gets no Close item; otherwise the client's
                // close action is wrapped in a ChildAction, its small icon is replaced with
                // ChildAction.NULL_VALUE, and the item gets the CLOSE merge tag.
                if (fClient != null) {
                    Action closeAction = new ChildAction(fClient.getCloseAction());
                    closeAction.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
                    JMenuItem closeItem = add(closeAction);
                    DTMenuMergeTag.CLOSE.setTag(closeItem);
                }
                addSeparator();
    
                add(getInstance().getPreferencesAction());
                addSeparator();                

                add(getInstance().getPageSetupAction());
                add(getInstance().getPrintAction());
                add(getInstance().getPrintSelectionAction());
                addSeparator();
                EditorMRUFiles.addToMenu(this);
                // Recent files follow the print group; off the Mac, a separator before Exit is
                // added only when getNum() is above zero, and on the Mac no Exit item is added
                // here.
                if (!PlatformInfo.isMacintosh()) {
                    if (EditorMRUFiles.getNum() > 0) {
                        addSeparator();
                    }
                    add(fExitAction);
                }
            }
        }
        
        class EditMenu extends DTMenu {
            EditMenu() {
                super(Desktop.sRes.getString("menu.Edit"), true);
                DTMenuMergeTag.EDIT.setTag(this);
            }
    
            protected void populate() {
                // Undo, redo, the clipboard actions and Select All are shared fields used
                // directly; Delete, Find and Find Files come from the desktop's cached getters.
                add(sUndoAction);
                add(sRedoAction);
                addSeparator();
    
                add(sCutAction);
                add(sCopyAction);
                add(sPasteAction);
                addSeparator();
                
                add(sSelectAllAction);
                add(getInstance().getDeleteAction());
                addSeparator();
    
                add(getInstance().getFindAction());
                add(getInstance().getFindFilesAction());
            }
        }        
        
        class HelpMenu extends DTMenu {
            HelpMenu() {
                super(sMLRes.getString("menu.Help"), true);
                DTMenuMergeTag.HELP.setTag(this);
            }
                
            protected void populate() {
                add(getInstance().getEditorHelpAction());

                // The About item is left out on the Mac.
                if (!PlatformInfo.isMacintosh()) {
                    add(getInstance().getAboutAction());
                }
            }
        }        
    }
    
    // Setup actions
    Action getNewMFileAction() {
        // Fetched from ActionManager on the first call and tagged NEW_MFILE there, so the tag is
        // set only once.
        if (fNewMFileAction == null) {
            fNewMFileAction = ActionManager.getNewFileAction();
            MLMenuMergeTag.NEW_MFILE.setTag(fNewMFileAction);
        }
        return fNewMFileAction;
    }

    Action getOpenAction() {
        // Same pattern as the New action, with the OPEN merge tag.
        if (fOpenAction == null) {
            fOpenAction = ActionManager.getOpenAction();
            DTMenuMergeTag.OPEN.setTag(fOpenAction);
        }
        return fOpenAction;
    }

    Action getPreferencesAction() {
        if (fPreferencesAction == null)
            fPreferencesAction = new EditorPreferencesAction();
        return fPreferencesAction;
    }
    
    static class EditorPreferencesAction extends MJAbstractAction {
        /**
         * Sets the action command and component name to Preferences, adds an ActionContext
         * property naming the editor, registers its accelerator and tags itself PREFERENCES.
         */
        EditorPreferencesAction() {
            super(MJUtilities.intlString("menuitem.Preferences"));
            putValue(javax.swing.Action.ACTION_COMMAND_KEY, "Preferences");
            setComponentName("Preferences");
            putValue("ActionContext", "MATLAB Editor");
            registerAccelerator();
            MLMenuMergeTag.PREFERENCES.setTag(this);
        }
        
        public void actionPerformed(ActionEvent evt) {
            // The doc root is seeded before the dialog opens, as the help action also does; the
            // area title comes from the language panel's bundle and the second argument is passed
            // as given.
            seedMLDocRoot();
            MLPrefsDialogServices.showPrefsDialog(
                EditorPrefsLanguagePanel.sPrefsRes.getString(
                    "area.editordebugger"),1
            );
        }
    }
    
    Action getPageSetupAction() {
        // Page Setup, Print, Print Selection, Delete and Find are DTMenuBar.PlaceHolderAction
        // objects built from only a label and a merge tag; unlike Find Files, Help and About they
        // define no actionPerformed in this class.
        if (fPageSetupAction == null)
            fPageSetupAction = new DTMenuBar.PlaceHolderAction(
                sPrintRes.getString("menuitem.PageSetup"), MLMenuMergeTag.PAGE_SETUP);
        return fPageSetupAction;
    }

    Action getPrintAction() {
        if (fPrintAction == null)
            fPrintAction = new DTMenuBar.PlaceHolderAction(
                sPrintRes.getString("menuitem.Print"), DTMenuMergeTag.PRINT);
        return fPrintAction;
    }
    
    Action getPrintSelectionAction() {
        if (fPrintSelectionAction == null)
            fPrintSelectionAction = new DTMenuBar.PlaceHolderAction(
                sPrintRes.getString("menuitem.PrintSelection"), 
                    MLMenuMergeTag.PRINT_SELECTION);
        return fPrintSelectionAction;
    }

    Action getDeleteAction() {
        if (fDeleteAction == null)
            fDeleteAction = new DTMenuBar.PlaceHolderAction(
                sMLRes.getString("menuitem.Delete"), MLMenuMergeTag.DELETE);
        return fDeleteAction;
    }

    Action getFindAction() {
        if (fFindAction == null)
            fFindAction = new DTMenuBar.PlaceHolderAction(
                sMLRes.getString("menuitem.Find"), MLMenuMergeTag.FIND);
        return fFindAction;
    }

    Action getFindFilesAction() {
        if (fFindFilesAction == null)
            fFindFilesAction = new FindFilesAction();
        return fFindFilesAction;
    }
    
    static class FindFilesAction extends MJAbstractAction {
        FindFilesAction() {
            super(sMLRes.getString("menuitem.FindFiles"));
            setComponentName("FindFiles");
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }
        public void actionPerformed(ActionEvent evt) {
            Frame frame = MJAbstractAction.getFrame(evt);
            try {
                // The wait cursor is cleared in finally, so an exception from FindFiles.invoke()
                // still restores the frame's cursor.
                MJUtilities.setGlobalWaitCursor(frame);
                FindFiles.invoke();
            }
            finally {
                MJUtilities.clearGlobalCursor(frame);
            }
        }
    }

    Action getEditorHelpAction() {
        if (fEditorHelpAction == null)
            fEditorHelpAction = new EditorHelpAction();
        return fEditorHelpAction;
    }
    
    static class EditorHelpAction extends MJAbstractAction {
        EditorHelpAction() {
            // The name comes from the UsingThis pattern with the editor name as argument {0}.
            setName(MessageFormat.format(
                sMLRes.getString("menuitem.UsingThis"), "M-file Editor"));
            setComponentName("UsingEditorHelp");
        }
        public void actionPerformed(ActionEvent evt) {
            // Seeding runs before displayTopic so the help system has a doc root even if
            // Preferences was never opened.
            seedMLDocRoot();
            Frame frame = MJAbstractAction.getFrame(evt);
            try {
                MJUtilities.setGlobalWaitCursor(frame);
                MLHelpServices.displayTopic(
                    MLHelpServices.getMapfileName("matlab", "matlab_env"),
                    "matlabenvironment_editordebugger");
            }
            finally {
                MJUtilities.clearGlobalCursor(frame);
            }
        }
    }

    /**
     * Example: with a Japanese default locale and root /opt/ml on a Unix-style system, sDocRoot
     * becomes /opt/ml/jhelp, and any other language gives /opt/ml/help. A null root leaves
     * sDocRoot null, so a later call tries again.
     */
    static void seedMLDocRoot() {
        // Seeds the help doc root from the MATLAB root, once
        String mlRoot = EditorStandalone.matlabRoot();
        if (sDocRoot == null && mlRoot != null) {
            if (Locale.getDefault().getLanguage().equals("ja")) {
                sDocRoot = mlRoot + File.separator + "jhelp";
            }
            else {
                sDocRoot = mlRoot + File.separator + "help";
            }
            // The same root is handed to ProductInfoUtils through a second matlabRoot() call.
            MLHelpServices.setDocRoot(sDocRoot);
            ProductInfoUtils.setStandaloneMatlabRoot(EditorStandalone.matlabRoot());
        }
    }
    
    Action getAboutAction() {
        if (fAboutAction == null)
            fAboutAction = new AboutAction();
        return fAboutAction;
    }
    
    static class AboutAction extends MJAbstractAction {
        AboutAction() {
            super(EditorApplication.intlString("msg.AboutBoxTitle"));
            setComponentName("AboutMATLAB");
            DTMenuMergeTag.ABOUT.setTag(this);
        }
        
        public void actionPerformed(ActionEvent evt) {
            // The four values fill arguments {0} to {3} of the AboutBoxText pattern in the order
            // version, release, build year, Java runtime version.
            String version = EditorStandalone.getVerNo();
            String release = EditorStandalone.getRelNo();
            String year = EditorStandalone.getBuildYear();
            String javaVersion = System.getProperty("java.version");
            Object[] args = new Object[] {version, release, year, javaVersion};    
            String msg = MessageFormat.format(
                EditorApplication.intlString("msg.AboutBoxText"), args);
            DialogFactory.showAboutDialog(MJAbstractAction.getFrame(evt), 
                msg, IDEEditor.getIconName());
        }
    }

    /**
     * Private, so sUnitTesting can change only from within this class.
     */
    private static void setUnitTesting(boolean testing) {
        sUnitTesting = testing;
    }
}
