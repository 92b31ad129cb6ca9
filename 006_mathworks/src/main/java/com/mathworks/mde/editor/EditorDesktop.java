/*
 * A singleton Swing desktop that hosts the Editor when it runs outside MATLAB. getInstance builds
 * it once, and building it also makes sure the IDEEditor singleton exists. Each window's menu bar
 * is an EditorMenuBar; its File, Edit and Help menus take their items from this desktop's lazy
 * getters, so every window shares one instance of each action. Closing an undocked frame ends the
 * process unless the unit-testing flag is set. The help and preferences actions seed the
 * documentation root from the standalone matlabroot before they call the help services.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.html.HTMLRenderer;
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

/**
 * Freestanding desktop that acts as a client to application-ize the Editor View.
 */
public class EditorDesktop extends Desktop {
    /**
     * Each of these action fields stays null until its getter first runs and then keeps that
     * action, so all menu bars built by this desktop reuse the same objects.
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
    static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    static ResourceBundle sPrintRes = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");
    static EditorDesktop sInstance;
    /**
     * Stays null until seedMLDocRoot finds a matlabroot, so the documentation root is only
     * computed and pushed to the help services once.
     */
    private static String sDocRoot = null;
    /**
     * Private key for the constructor: only getInstance can pass it, so any other caller that
     * supplies a different object gets an IllegalArgumentException.
     */
    private static final Object sCOK = new Object();
    /**
     * When true, closing an undocked frame prints a message instead of calling System.exit; only
     * setUnitTesting changes it.
     */
    private static boolean sUnitTesting = false;

    private EditorDesktop(Object cok) {
        super("MATLAB Editor", false);
        if (cok != EditorDesktop.sCOK) {
            throw new IllegalArgumentException("EditorDesktop is a singleton.");
        }
        // Ensures the IDEEditor singleton exists as soon as the desktop does; the returned
        // instance is not kept here.
        IDEEditor.getInstance();
    }

    /**
     * Synchronized so that two threads calling this for the first time still create only one
     * desktop.
     */
    public static synchronized EditorDesktop getInstance() {
        if (sInstance == null) {
            sInstance = new EditorDesktop(sCOK);
        }
        return sInstance;
    }

    public void close() {
        // A Help client registered as a singleton is closed before the desktop closes; the null
        // check covers the case where Help was never opened.
        DTClient helpClient = getSingleton("Help");
        if (helpClient != null) {
            helpClient.close();
        }
        super.close();
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        DTMultipleClientFrame df = super.createUndockedFrame(group);
        // windowClosed fires after the frame is disposed, so closing any undocked frame ends the
        // whole standalone process with status 0.
        df.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (sUnitTesting == false) {
                    System.exit(0);
                } else {
                	System.out.println("Did not do system exit because of unit test");
                }   
            }
        });
        return df;
    }

    /**
     * @return The menu bar frame for this Desktop.
     */
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new EditorMenuBar(this, frame, client, group);
    }

    /**
     * This standalone desktop never has a main frame.
     * @return false
     */
    public boolean canHaveMainFrame() {
        return false;
    }

    /**
     * Action to invoke the Find Files dialog.
     */
    static class FindFilesAction extends MJAbstractAction {
        FindFilesAction() {
            super(sMLRes.getString("menuitem.FindFiles"));
            setComponentName("FindFiles");
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The wait cursor is cleared in finally, so it is restored even if FindFiles.invoke
            // throws.
            Frame frame = getFrame(e);
            try {
                MJUtilities.setGlobalWaitCursor(frame);
                FindFiles.invoke();
            } finally {
                MJUtilities.clearGlobalCursor(frame);
            }
        }
    }

    static class EditorHelpAction extends MJAbstractAction {
        EditorHelpAction() {
            super();
            // MessageFormat puts "M-file Editor" into the indexed placeholder of the
            // menuitem.UsingThis resource text.
            setName(MessageFormat.format(sMLRes.getString("menuitem.UsingThis"), "M-file Editor"));
            setComponentName("UsingEditorHelp");
        }

        public void actionPerformed(ActionEvent e) {
            // Seeds the doc root first, so the help services can find the documentation when the
            // Editor runs without MATLAB.
            seedMLDocRoot();
            Frame frame = getFrame(e);
            try {
                MJUtilities.setGlobalWaitCursor(frame);
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"),
                        "matlabenvironment_editordebugger");
            } finally {
                MJUtilities.clearGlobalCursor(frame);
            }
        }
    }

    static void seedMLDocRoot() {
        // Does nothing while matlabroot is unknown, so a later call can try again; after one
        // success sDocRoot is set and later calls skip the body. Example: with root /opt/ml on a
        // Unix system, a default locale whose language is "ja" gives /opt/ml/jhelp, and any other
        // language gives /opt/ml/help.
        String matlabRoot = EditorStandalone.matlabRoot();
        if (sDocRoot == null && matlabRoot != null) {
            String docRoot;
            if (Locale.getDefault().getLanguage().equals("ja")) {
                docRoot = matlabRoot + File.separator + "jhelp";
            } else {
                docRoot = matlabRoot + File.separator + "help";
            }
            sDocRoot = docRoot;
            MLHelpServices.setDocRoot(sDocRoot);
            // The same standalone root is also given to the product-info utilities and the HTML
            // renderer, so they resolve files against the same installation.
            ProductInfoUtils.setStandaloneMatlabRoot(EditorStandalone.matlabRoot());
            HTMLRenderer.setMatlabRoot(EditorStandalone.matlabRoot());
        }
    }

    static class AboutAction extends MJAbstractAction {
        AboutAction() {
            super(EditorApplication.intlString("msg.AboutBoxTitle"));
            setComponentName("AboutMATLAB");
            DTMenuMergeTag.ABOUT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            String verNo = EditorStandalone.getVerNo();
            String relNo = EditorStandalone.getRelNo();
            String buildYr = EditorStandalone.getBuildYear();
            String javaVers = System.getProperty("java.version");
            // The array order fixes the MessageFormat indexes: 0 is the version, 1 the release, 2
            // the build year and 3 the Java runtime version from the java.version system property.
            Object[] args = new Object[]{verNo, relNo, buildYr, javaVers};
            String message = MessageFormat.format(EditorApplication.intlString("msg.AboutBoxText"), args);
            DialogFactory.showAboutDialog(getFrame(e), message, IDEEditor.getIconName());
        }
    }

    /** The menu bar used in the standalone Editor's windows. */
    public class EditorMenuBar extends DTMenuBar {
        public EditorMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
            super(desktop, frame, client, group);
        }

        /**
         * Populate the set of menus on the menu bar.
         */
        protected void populate() {
            // The order of the add calls is the left-to-right order of the menus on the bar.
            add(new FileMenu());
            add(new EditMenu());
            // Only frames that hold several clients get the Desktop menu; every frame gets the
            // Window menu.
            if (fFrame instanceof DTMultipleClientFrame) {
                // add the Desktop menu.
                add(fFrame.getDesktopMenu());
            }
            add(fFrame.getWindowMenu());
            add(new HelpMenu());
        }

        /////////////////////////////////////////////////////////////////////////////

        class FileMenu extends DTMenu {
            FileMenu() {
                super(Desktop.sRes.getString("menu.File"), true); // Load mnemonic
                // The File menu is filled in as soon as it is built; the Edit and Help menus leave
                // that to DTMenu.
                populateIfNecessary();
                DTMenuMergeTag.FILE.setTag(this);
            }

            protected void populate() {
                add(getNewMFileAction());
                add(getOpenAction());
                // The group close item appears only when the bar belongs to a group, and the
                // client close item only when it belongs to a client; a bar can have both, one or
                // neither.
                if (fGroup != null) {
                    add(getGroupCloseSelectAction(fGroup));
                }
                if (fClient != null) {
                    // The client's close action is wrapped in a ChildAction with its icon set to
                    // NULL_VALUE, so the menu item shows no icon; the CLOSE tag goes on the item,
                    // not the action.
                    Action closeAction = new ChildAction(fClient.getCloseAction());
                    closeAction.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
                    JMenuItem closeItem = add(closeAction);
                    DTMenuMergeTag.CLOSE.setTag(closeItem);
                }
                addSeparator();
                add(getPreferencesAction());
                addSeparator();
                add(getPageSetupAction());
                add(getPrintAction());
                add(getPrintSelectionAction());
                addSeparator();
                EditorMRUFiles.addToMenu(this);
                // On Macintosh there is no Exit item. Elsewhere the extra separator is added only
                // when the recent-files list put entries in the menu, so two separators never sit
                // next to each other.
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
                add(sUndoAction);
                add(sRedoAction);
                addSeparator();

                add(sCutAction);
                add(sCopyAction);
                add(sPasteAction);

                addSeparator();
                add(sSelectAllAction);
                add(getDeleteAction());
                addSeparator();

                add(getFindAction());
                add(getFindFilesAction());
            }
        }

        class HelpMenu extends DTMenu {
            HelpMenu() {
                super(sMLRes.getString("menu.Help"), true); // Load mnemonic
                DTMenuMergeTag.HELP.setTag(this);
            }

            protected void populate() {
                add(getEditorHelpAction());
                // About is left out on Macintosh, just as Exit is in the File menu.
                if (!PlatformInfo.isMacintosh()) {
                    add(getAboutAction());
                }
            }
        }
    }


    static class EditorPreferencesAction extends MJAbstractAction {
        EditorPreferencesAction() {
            super(MJUtilities.intlString("menuitem.Preferences"));
            putValue(Action.ACTION_COMMAND_KEY, "Preferences");
            setComponentName("Preferences");
            // The ActionContext value ties this action to the Editor context, and
            // registerAccelerator then sets up its key binding.
            putValue("ActionContext", "MATLAB Editor");
            registerAccelerator();
            MLMenuMergeTag.PREFERENCES.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The doc root is seeded before the dialog opens, and the dialog is asked to show the
            // editor/debugger area named in the preferences resource.
            seedMLDocRoot();
            MLPrefsDialogServices.showPrefsDialog(EditorPrefsLanguagePanel.sPrefsRes.getString("area.editordebugger"),
                                                  1);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Following are package methods used by other classes in this package.
    /////////////////////////////////////////////////////////////////////////////

    Action getNewMFileAction() {
        // Each getter creates and tags its action on the first call and returns the cached object
        // after that, so a merge tag is set only once per action.
        if (fNewMFileAction == null) {
            fNewMFileAction = ActionManager.getNewFileAction();
            MLMenuMergeTag.NEW_MFILE.setTag(fNewMFileAction);
        }
        return fNewMFileAction;
    }

    Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = ActionManager.getOpenAction();
            DTMenuMergeTag.OPEN.setTag(fOpenAction);
        }
        return fOpenAction;
    }

    Action getPreferencesAction() {
        if (fPreferencesAction == null) {
            fPreferencesAction = new EditorPreferencesAction();
        }
        return fPreferencesAction;
    }

    Action getPageSetupAction() {
        if (fPageSetupAction == null) {
            // Page Setup, Print, Print Selection, Delete and Find are PlaceHolderActions that
            // carry only a label and a merge tag.
            fPageSetupAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PageSetup"), MLMenuMergeTag.PAGE_SETUP);
        }
        return fPageSetupAction;
    }

    Action getPrintAction() {
        if (fPrintAction == null) {
            fPrintAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.Print"), DTMenuMergeTag.PRINT);
        }
        return fPrintAction;
    }

    Action getPrintSelectionAction() {
        if (fPrintSelectionAction == null) {
            fPrintSelectionAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PrintSelection"),
                                                                    MLMenuMergeTag.PRINT_SELECTION);
        }
        return fPrintSelectionAction;
    }

    Action getDeleteAction() {
        if (fDeleteAction == null) {
            fDeleteAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Delete"), MLMenuMergeTag.DELETE);
        }
        return fDeleteAction;
    }

    Action getFindAction() {
        if (fFindAction == null) {
            fFindAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Find"), MLMenuMergeTag.FIND);
        }
        return fFindAction;
    }

    Action getFindFilesAction() {
        if (fFindFilesAction == null) {
            fFindFilesAction = new FindFilesAction();
        }
        return fFindFilesAction;
    }

    Action getEditorHelpAction() {
        if (fEditorHelpAction == null) {
            fEditorHelpAction = new EditorHelpAction();
        }
        return fEditorHelpAction;
    }

    Action getAboutAction() {
        if (fAboutAction == null) {
            fAboutAction = new AboutAction();
        }
        return fAboutAction;
    }
    
    /**
     * Sets the flag read by the undocked frame's close listener.
     */
    private static void setUnitTesting(boolean t) {
        sUnitTesting = t;
    }
}
