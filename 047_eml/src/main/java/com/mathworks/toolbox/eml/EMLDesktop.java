/*
 * Holds the single desktop that hosts embedded editor views; getInstance creates it and doClose
 * drops it. Each time the desktop builds a menu bar for a frame, it moves its window listener to
 * that frame and sets the frame's icon. While the shared resize flag is set, it also applies the
 * saved bounds from the document layout. The listener saves the frame's bounds when the window
 * closes and clears the flag when the window is activated, so later menu bar builds keep the
 * user's placement. Menu actions are created once per desktop, and most of them run commands
 * through the manager. A close request goes to the manager first, and it reaches the base desktop
 * only after doClose has set the closing flag.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * 
 * @see Desktop
 * @see DTClient
 */
class EMLDesktop extends Desktop {

    /**
     * Created by getInstance and reset to null by doClose, so the next getInstance call builds a
     * fresh desktop.
     */
    static EMLDesktop sInstance;

    // The first time, this variable must be true and the correct values are
    // read from the EMLDocumentApi layout. Later on, it will be manipulated.
    static boolean fNeedsToUpdateFrameSize = true;
    
    private static final String[] sNameTable = new String[] {
                "Embedded MATLAB Editor" };

    /**
     * The frame that currently holds fWindowListener; it is replaced in emlInitFrameIfNew and
     * cleared in cleanup.
     */
    private DTFrame fEMLFrame;
    /**
     * Created once per desktop and set to null by cleanup, after which no frame is given a
     * listener.
     */
    private LocalEMLDesktopWindowListener fWindowListener;

    private EMLMenuBar fMenuBar;
    /**
     * Set only by doClose; while it is false, close() sends the request to the manager instead of
     * closing.
     */
    private boolean fIsClosing = false;

    private Action fNewModelAction;
    private Action fOpenAction;
    private Action fQuitAction;

    private Action fHelpEMLAction;
    private Action fHelpEMLEditorAction;
    private Action fHelpDeskAction;

    private static String getResourceString(final String key) {
        return EMLEditorApi.getResourceString(key);
    }

    private EMLDesktop() {
        super(getResourceString("editor.title"), false);
        fEMLFrame = null;
        fMenuBar = null;
        fWindowListener = new LocalEMLDesktopWindowListener();
    }

    /**
     * Creates the desktop on the first call and then returns the same one until doClose clears it.
     */
    static EMLDesktop getInstance() {
        if (sInstance == null) {
            sInstance = new EMLDesktop();
        }
        return sInstance;
    }

    /**
     * Do the new DT thing and not the old SDI thing
     */
    public boolean canHaveMainFrame() {
        return false;
    }

    /**
     * Sets the initial location of the editor client: DTLocation.create("E")
     * places it on the East side of the desktop.
     */
    public void setDefaultDesktop() {
        EMLEditorApi.prln("EMLDesktop.setDefaultDesktop");
        // The client is found by its class name string, so a view container must already be
        // registered; if none is registered, nothing is shown.
        DTClient eml_client = findClientOfClass("com.mathworks.toolbox.eml.EMLEditorViewContainer");
        if (eml_client != null) {
            setClientShowing(eml_client, true, DTLocation.create("E"), false);
        }
    }

    static void updateFrameSize(boolean val) {
        fNeedsToUpdateFrameSize = val;
    }

    static boolean updateFrameSizeStatus() {
        return fNeedsToUpdateFrameSize;
    }

    void setEMLIconFrame(DTFrame df) {
        if (df != null) {
            String mbr = EMLMan.getMatlabRoot();
            // The root string is joined to the relative path with no separator in between, so the
            // root must end with one for the icon to load.
            String imgMatlabLocation = mbr
                    + "toolbox/shared/dastudio/resources/";
            String imgIconPath = imgMatlabLocation + "eml.png";
            Image image = Toolkit.getDefaultToolkit().getImage(imgIconPath);
            df.setSmallIconImage(null);
            df.setIconImage(image);

        }
    }

    void emlInitFrameIfNew(DTFrame df) {
        // When a different frame arrives, the listener is removed from the old frame and added to
        // the new one, so at most this one frame reports to it; repeated calls with the same frame
        // skip this step.
        if (df != fEMLFrame) {
            if (fWindowListener != null) {
                if (fEMLFrame != null) {
                    fEMLFrame.removeWindowListener(fWindowListener);
                }
                df.addWindowListener(fWindowListener);
            }
            fEMLFrame = df;
        }
        if (fEMLFrame != null) {
            // Bounds are applied only while the flag is set: it is true at start-up and after a
            // window closes, and false once a frame is activated, so building menu bars again on
            // an active frame does not move it.
            if (updateFrameSizeStatus()) {
                // The layout array holds x, y, width and height in that order, for example the
                // defaults 10, 5, 700 and 500.
                int[] bounds = EMLDocumentApi.layout();
                fEMLFrame.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            }
        }
    }

    void cleanup() {
        // The listener is dropped only when a frame holds it; if there is no frame, the listener
        // stays set.
        if (fEMLFrame != null && fWindowListener != null) {
            fEMLFrame.removeWindowListener(fWindowListener);
            fWindowListener = null;
        }
        if (fMenuBar != null) {
            fMenuBar.cleanup();
            fMenuBar = null;
        }
        fEMLFrame = null;
    }

    public void close(boolean forceClose) {
        // While the desktop is not closing, the request becomes a close command to the manager,
        // and no frame is closed here.
        if (!fIsClosing) {
            EMLMan.manage_emldesktop("close");
        } else {
          super.close(forceClose);
        }
    }

    void doClose() {
        // Because the instance is cleared first, any getInstance call from this point builds a new
        // desktop even while this one is still closing.
        sInstance = null;
        fIsClosing = true;
        // The actual close and cleanup run later on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // close now sees fIsClosing as true and reaches the base close; cleanup then
                // detaches the listener and disposes of the menu bar.
                close(false);
                cleanup();
            }
        });
    }

    protected DTMenuBar createMenuBar(DTFrame g, DTClient c, DTGroup frameGroup) {
        // Runs for every frame whose menu bar the desktop builds, so frame set-up happens here;
        // fMenuBar keeps only the latest bar, and that is the one cleanup disposes of.
        emlInitFrameIfNew(g);
        setEMLIconFrame(g);
        fMenuBar = new EMLMenuBar(this, g, c, frameGroup);
        return fMenuBar;
    }

    /**
     * Each action getter creates its action on first use and returns the same object afterwards,
     * so all menu bars of this desktop share one instance of each action.
     */
    Action getNewModelAction() {
        if (fNewModelAction == null) {
            fNewModelAction = new NewModelAction();
        }
        return fNewModelAction;
    }

    Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = new OpenAction();
        }
        return fOpenAction;
    }

    Action getQuitAction() {
        if (fQuitAction == null) {
            fQuitAction = new QuitAction();
        }
        return fQuitAction;
    }

    Action getHelpEMLAction() {
        if (fHelpEMLAction == null) {
            fHelpEMLAction = new HelpEMLAction();
        }
        return fHelpEMLAction;
    }

    Action getHelpEMLEditorAction() {
        if (fHelpEMLEditorAction == null) {
            fHelpEMLEditorAction = new HelpEMLEditorAction();
        }
        return fHelpEMLEditorAction;
    }

    Action getHelpDeskAction() {
        if (fHelpDeskAction == null) {
            fHelpDeskAction = new HelpDeskAction();
        }
        return fHelpDeskAction;
    }

    class NewModelAction extends AbstractNewAction {

        NewModelAction() {
            super();
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            setName(getResourceString("menu.newModel"));
            setComponentName("NewModel");
            setTip(getResourceString("tooltips.newmodel"));
            DTMenuMergeTag.NEW.setTag(this);
        }

        public void actionPerformed(ActionEvent actionEvent) {
            String expression = "open_system(new_system)";
            EMLMan.evalConsoleOutput(expression);
        }
    }

    class OpenAction extends AbstractOpenAction {

        OpenAction() {
            super();
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                    MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            setName(getResourceString("menu.openModel"));
            setTip(getResourceString("tooltips.openmodel"));
            DTMenuMergeTag.OPEN.setTag(this);
        }

        public void actionPerformed(ActionEvent actionEvent) {
            String expression = "sfopen";
            EMLMan.evalConsoleOutput(expression);            
        }
    }

    class QuitAction extends MJAbstractAction {

        QuitAction() {
            super();            
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            setName(getResourceString("menu.exit"));
            setComponentName("ExitMATLAB");
            setTip(getResourceString("tooltips.exitmatlab"));
            DTMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent actionEvent) {
            // Evaluates exit, which ends the whole session rather than closing only this editor.
            String expression = "exit";
            EMLMan.evalConsoleOutput(expression);            
        }
    }

    class HelpEMLAction extends MJAbstractAction {

        HelpEMLAction() {
            setName(getResourceString("help.block"));
            setComponentName("Embedded MATLAB");
        }
        public void actionPerformed(ActionEvent actionEvent) {
            Object symbol = null;
            EMLDesktop eml_desktop = EMLDesktop.getInstance();
            // Goes through getInstance instead of the enclosing desktop, and the cast requires the
            // selected client to be an editor view container; when nothing is selected, the
            // general function help is used.
            EMLEditorViewContainer view_container = (EMLEditorViewContainer)eml_desktop.getSelected();
            if(view_container != null){
                view_container.help();
            } else {
                // Here we could do something more appropriate
                EMLMan.eml_functions_help();
            } 
        }
    }

    class HelpEMLEditorAction extends MJAbstractAction {

        HelpEMLEditorAction() {
            setName(getResourceString("help.editor"));
            setComponentName("Embedded MATLAB Editor");
        }
        public void actionPerformed(ActionEvent actionEvent) {
            EMLMan.help_editor();
        }
    }

    class HelpDeskAction extends MJAbstractAction {

        HelpDeskAction() {
            setName(getResourceString("help.desk"));
            setComponentName("Help Desk");
        }
        public void actionPerformed(ActionEvent actionEvent) {
            String expression = "sfhelp('helpdesk');";
            EMLMan.evalConsoleOutput(expression);
        }
    }

    class EMLMenuBar extends DTMenuBar {

        EMLMenuBar(Desktop desktop, DTFrame frame, DTClient client,
                DTGroup g) {
            super(desktop, frame, client, g);
        }

        void cleanup() {
            dispose();
        }

        // Intercepts the menu's F10 binding and replaces its action
        // with a disabled one.

        class ConditionedAction extends AbstractAction {
            /**
             * This is the original F10 action; actionPerformed still forwards to it, but because
             * isEnabled reports false, Swing's key-binding dispatch never invokes it.
             */
            Action fAction;

            ConditionedAction(Action act) {
                fAction = act;
            }

            public void actionPerformed(ActionEvent e) {
                fAction.actionPerformed(e);
            }
            
            public boolean isEnabled() {
                // Always disabled!!
                return false;
            }
        }

        private void overrideF10KeyMap() {
          // Find current keymap name for F10-binded action
          final JComponent menuBar = this;
          // Only the when-in-focused-window input map is checked; F10 bindings in the other maps
          // are left untouched.
          final int focus = JComponent.WHEN_IN_FOCUSED_WINDOW;
          final KeyStroke actKey = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
          Object actKey2 = menuBar.getInputMap(focus).get(actKey);
          // Map it to a disabled action
          if (actKey2 != null) {
            ActionMap actMap = menuBar.getActionMap();
            Action act = actMap.get(actKey2);
            if (act != null) {
               // Replace menu's VK_F10 binding with a disabled one
               actMap.put(actKey2, new ConditionedAction(act));
            }
            
          }
        }

        protected void populate() {
            EMLDesktop desktop = (EMLDesktop) fDesktop;
            add(new FileMenu());
            add(new EditMenu());

            // get the Desktop Menu; it is only shown with a main frame
            MJMenu dtMenu = fFrame.getDesktopMenu();
            // The desktop menu is added only for a main frame or a desktop that has one, and
            // canHaveMainFrame returns false for this desktop.
            if (fFrame.isMainFrame() || fDesktop.hasMainFrame())
                add(dtMenu);

            add(fFrame.getWindowMenu());            
            add(new HelpMenu());
            overrideF10KeyMap();
        }

        class EditMenu extends DTMenu {
            EditMenu() {
                super(getResourceString("edit.edit"), true); // isLightWeight
                populateIfNecessary();
                EMLMenuMergeTag.EDIT.setTag(this);
            }

            protected void populate() {
                EMLDesktop desktop = (EMLDesktop) EMLMenuBar.this.fDesktop;
                // Undo and redo, then cut, copy and paste, come from static actions that every
                // menu bar shares.
                add(DTMenuBar.sUndoAction);
                add(DTMenuBar.sRedoAction);
                addSeparator();
                add(DTMenuBar.sCutAction);
                add(DTMenuBar.sCopyAction);
                add(DTMenuBar.sPasteAction);
            }
        }

        class FileMenu extends DTMenu {
            FileMenu() {
                super(getResourceString("menu.file"), true); // isLightWeight
                populateIfNecessary();
                EMLMenuMergeTag.FILE.setTag(this);
            }

            protected void populate() {
                EMLDesktop desktop = (EMLDesktop) EMLMenuBar.this.fDesktop;
                add(desktop.getNewModelAction());
                add(desktop.getOpenAction());

                // The Close entry exists only when the bar belongs to a client; it wraps the
                // client's close action in a ChildAction with its small icon value replaced.
                if (EMLMenuBar.this.fClient != null) {
                    Action close = new ChildAction(EMLMenuBar.this.fClient.getCloseAction());
                    close.putValue(Action.SMALL_ICON,
                                    ChildAction.NULL_VALUE);
                    JMenuItem close_mi = add(close);
                    EMLMenuMergeTag.CLOSE.setTag(close_mi);
                }
                
                addSeparator();

                add(desktop.getQuitAction());            
            }
        }

        class HelpMenu extends DTMenu {
            HelpMenu() {
                super(getResourceString("help.help"), true); // isLightWeight
                populateIfNecessary();
                EMLMenuMergeTag.HELP.setTag(this);
            }

            protected void populate() {
                EMLDesktop desktop = (EMLDesktop) EMLMenuBar.this.fDesktop;
                add(desktop.getHelpEMLAction());
                addSeparator();
                add(desktop.getHelpEMLEditorAction());
                addSeparator();
                add(desktop.getHelpDeskAction());
            }
        }
    }

    static class EMLMenuMergeTag extends DTMenuMergeTag {
        private EMLMenuMergeTag(String id) {
            super(id);
        }

        static final EMLMenuMergeTag NEW_MODEL = new EMLMenuMergeTag("NewModel");
    }

    class LocalEMLDesktopWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            // Save the frame's bounds and restore them on the next frame set-up
            EMLDesktop.updateFrameSize(true);
            Rectangle bound = e.getWindow().getBounds();
            // setLayout ignores positions of zero or less and sizes under 20; for example, x = -8
            // keeps the stored x while the other three values are updated.
            EMLDocumentApi.setLayout(bound.x, bound.y, bound.width,
                    bound.height);
        }

        public void windowClosed(WindowEvent e) {
            
        }

        public void windowActivated(WindowEvent ev) {
            // Tell the desktop to keep the frame's current position and size
            EMLDesktop.updateFrameSize(false);
        }
        
        public void windowDeactivated(WindowEvent e) {
            
        }
    }
}
