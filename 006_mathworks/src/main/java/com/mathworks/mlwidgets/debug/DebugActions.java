/*
 * Builds one shared set of Swing actions for debugger commands (step, step in, step out, continue,
 * exit debug, clear all breakpoints, the stop-if dialog and a graphical debugging toggle) and
 * hands them out through static getters. Class loading first installs keybindings from a
 * platform-specific XML resource, then registers a debug observer that enables or disables the
 * stepping actions when debug mode changes. Each action is a DebugAction whose integer type picks
 * its label, icon and initial state at construction and the service call made when it fires.
 * Clearing all breakpoints also notifies listeners added through addClearBkptsListener.
 */
package com.mathworks.mlwidgets.debug;

import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class DebugActions {

    /**
     * Supplies every action name and tooltip; getString throws MissingResourceException if a key
     * is absent, which would abort the action's construction.
     */
    static final ResourceBundle sRes =
    ResourceBundle.getBundle("com.mathworks.mlwidgets.debug.resources.RES_debug");

    /**
     * Holds ClearBkptListener entries as class/listener pairs; only the clear-all action reads it.
     */
    private static EventListenerList sClearBkptsListenerList = new EventListenerList();

    /**
     * Each action exists once per class load, so every getter caller shares the same object and
     * sees the same enabled state.
     */
    private static Action sStepAction = new DebugAction(DebugAction.STEP);
    private static Action sStepActionNoEcho = new DebugAction(DebugAction.STEP_NOECHO);
    private static Action sStepInAction = new DebugAction(DebugAction.STEP_IN);
    private static Action sStepInActionNoEcho = new DebugAction(DebugAction.STEP_IN_NOECHO);
    private static Action sStepOutAction = new DebugAction(DebugAction.STEP_OUT);
    private static Action sStepOutActionNoEcho = new DebugAction(DebugAction.STEP_OUT_NOECHO);
    private static Action sContinueAction = new DebugAction(DebugAction.CONTINUE);
    private static Action sContinueActionNoEcho = new DebugAction(DebugAction.CONTINUE_NOECHO);
    private static Action sExitDebugAction = new DebugAction(DebugAction.EXIT_DEBUG);
    private static Action sClearBkptsAction = new DebugAction(DebugAction.CLEAR_BKPTS);
    private static Action sSetErrorBkptsAction = new DebugAction(DebugAction.SET_ERROR_BKPTS);
    private static Action sEnableGraphicalDebugAction = new DebugAction(DebugAction.ENABLE_GRAPHICAL_DEBUG);
    /**
     * Preference key that both the toggle action writes and its preference listener filters on.
     */
    private static final String sGraphicalDebugKey = "EditorGraphicalDebugging";

    static {
        // Initialize the keybindings from the XML file
        // bundled with this class
        java.net.URL kb_xml_url = null;
	try {
            // Looks up this class only to resolve the keybinding files relative to its package.
            java.lang.Class lc = Class.forName("com.mathworks.mlwidgets.debug.DebugActions");
	    // If we are on the Mac...
	    if (PlatformInfo.isMacintosh()) {
		// Load the Mac Keybinding XML file
		kb_xml_url = lc.getResource("resources/MacKeybindings.xml");
	    } else {
		// Load the normal Keybinding XML file
		kb_xml_url = lc.getResource("resources/Keybindings.xml");
	    }
        } catch (ClassNotFoundException e) {
            // On failure the URL stays null, so the branch below reports a missing URL and no
            // bindings are installed.
            System.out.println("Could not find keybindings XML class: " + e.getMessage());
        }
        // A missing resource or unreadable stream is only reported; class loading carries on and
        // the actions still work without keybindings.
        if (kb_xml_url != null) {
            java.io.InputStream kb_is = null;
            try {
                kb_is = kb_xml_url.openStream();
		KeyBindingCollection kb_collection = new KeyBindingCollection(kb_is);
		KeyBinding[] list_of_kbs = kb_collection.getAll();
		KeyBindingRegistry.getInstance().setBindings(list_of_kbs);
            } catch (java.io.IOException e) {
                System.out.println("Could not load keybinding collection " + e.getMessage());
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not parsing succeeded; an error from close is
                // ignored.
                if (kb_is != null) try {
                    kb_is.close();
                } catch (java.io.IOException err) {
                }
            }
        } else {
            System.out.println("Could not find appropriate URL for keybinding XML file.");
        }

	// Only debug-mode changes matter here; all other observer callbacks are empty.
	MatlabDebugServices.addDefaultObserverListener(new MatlabDebugObserver() {
	    public void doDBStop(String fileName, int lineNo) {};
	    public void doDBClearAll() {};
	    public void doDBCont() {};
            public void doDBQuit() {};
            public void doSetBreakpoints(String fileName, int[] ilines) {};
            public void doRemoveBreakpoints(String fileName, int[] ilines) {};
            public void doStopConditions(int errs) {};
            public void doDebugMode(final boolean inDbmode) {
                // The enabled flags are changed on the event dispatch thread, since the callback
                // may arrive on another thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        sStepAction.setEnabled(inDbmode);
                        sStepActionNoEcho.setEnabled(inDbmode);
                        sStepInAction.setEnabled(inDbmode);
                        sStepInActionNoEcho.setEnabled(inDbmode);
                        sStepOutAction.setEnabled(inDbmode);
                        sStepOutActionNoEcho.setEnabled(inDbmode);
                        sContinueAction.setEnabled(inDbmode);
                        sContinueActionNoEcho.setEnabled(inDbmode);
                        // Clear-breakpoints, stop-if and graphical-debug actions are left as they
                        // are, so they stay usable outside debug mode.
                        sExitDebugAction.setEnabled(inDbmode);
                    }
                });
            }
            public void doDbupDbdownChange(String fileName, int level) {}
            public void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo) {};
        });
    }

    public static Action getStepAction() {
        return sStepAction;
    }

    public static Action getStepNoEchoAction() {
        return sStepActionNoEcho;
    }

    public static Action getStepInAction() {
        return sStepInAction;
    }

    public static Action getStepInNoEchoAction() {
        return sStepInActionNoEcho;
    }

    public static Action getStepOutAction() {
        return sStepOutAction;
    }

    public static Action getStepOutNoEchoAction() {
        return sStepOutActionNoEcho;
    }

    public static Action getContinueAction() {
        return sContinueAction;
    }

    public static Action getContinueNoEchoAction() {
        return sContinueActionNoEcho;
    }

    public static Action getExitDebugAction() {
        return sExitDebugAction;
    }

    public static Action getClearAllBkptsAction() {
        return sClearBkptsAction;
    }

    public static Action getEnableGraphicalDebugAction() {
        return sEnableGraphicalDebugAction;
    }

    public static Action getSetErrorBkptsAction() {
        return sSetErrorBkptsAction;
    }

    public static void addClearBkptsListener(ClearBkptListener listener) {
        sClearBkptsListenerList.add(ClearBkptListener.class, listener);
    }

    public static void removeClearBkptsListener(ClearBkptListener listener) {
        sClearBkptsListenerList.remove(ClearBkptListener.class, listener);
    }
    /**
     * One class covers every debug command; fType, fixed at construction, selects the behaviour in
     * both the constructor and actionPerformed.
     */
    private static class DebugAction extends MJAbstractAction {

        /**
         * Each NOECHO type shares its label and icon with its echoing counterpart and differs only
         * in the service method called when it fires.
         */
        private static final int STEP = 0;
        private static final int STEP_IN = 1;
        private static final int STEP_OUT = 2;
        private static final int CONTINUE = 3;
        private static final int EXIT_DEBUG = 4;
        private static final int CLEAR_BKPTS = 5;
        private static final int SET_ERROR_BKPTS = 6;
        private static final int SHOW_EXECUTION_POINT = 7;
        private static final int STEP_NOECHO = 8;
        private static final int STEP_IN_NOECHO = 9;
        private static final int STEP_OUT_NOECHO = 10;
        private static final int CONTINUE_NOECHO = 11;
        private static final int ENABLE_GRAPHICAL_DEBUG = 12;

        private int fType;
        /**
         * fLineNo and fFilename change only for the SHOW_EXECUTION_POINT type, through
         * setCurrentExecutionPoint.
         */
        private int fLineNo;
        private String fFilename = null;

        public DebugAction(int type) {
            fType = type;
	    ImageIcon icon = null;

            // Stepping, continue and exit actions start disabled and become enabled only when the
            // debug observer reports debug mode.
            putValue("ActionContext", "DEBUG ACTIONS");
	    switch (fType) {
                case STEP:
                case STEP_NOECHO:
                    setNameCommandKey("menuitem.Step", "tooltip.Step");
		    icon =  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/debug_step.gif"));
                    setEnabled(false);
                    break;
                case STEP_IN:
                case STEP_IN_NOECHO:
                    setNameCommandKey("menuitem.StepIn", "tooltip.StepIn");
		    icon =  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/debug_stepin.gif"));
                    setEnabled(false);
                    break;
                case STEP_OUT:
                case STEP_OUT_NOECHO:
                    setNameCommandKey("menuitem.StepOut", "tooltip.StepOut");
		    icon =  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/debug_stepout.gif"));
                    setEnabled(false);
                    break;
                case CONTINUE:
                case CONTINUE_NOECHO:
                    setNameCommandKey("menuitem.Continue", "tooltip.Continue");
		    icon =  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/debug_go.gif"));
                    setEnabled(false);
                    break;
                case EXIT_DEBUG:
                    setNameCommandKey("menuitem.ExitDebugMode", "tooltip.ExitDebugMode");
		    icon =  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/debug_exit.gif"));
                    setEnabled(false);
                    break;
                case CLEAR_BKPTS:
                    setNameCommandKey("menuitem.ClearAllBreakpoints", "tooltip.ClearAllBreakpoints");
		    icon =  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/clearallbkpt.gif"));
                    break;
                case SET_ERROR_BKPTS:
                    setNameCommandKey("menuitem.StopIfDialog");
                    break;
                case SHOW_EXECUTION_POINT:
                    setNameCommandKey("menuItem.ShowExecutionPoint");
                    break;
                // The check state starts from the current service value and then follows the
                // preference, so changes made elsewhere also update this action.
                case ENABLE_GRAPHICAL_DEBUG:
                    setNameCommandKey("menuItem.EnableGraphicalDebug");
                    setSelected(MatlabDebugServices.isGraphicalDebuggingEnabled());
                    Prefs.addListener(new PrefListener() {
                        public void prefChanged(PrefEvent ev) {
                            if(ev.getPrefKey().equals(sGraphicalDebugKey)) {
                                // The new state is read back from the debug services rather than
                                // taken from the event.
                                boolean newValue = MatlabDebugServices.isGraphicalDebuggingEnabled();
                                setSelected(newValue);
                            }
                        }
                    }, sGraphicalDebugKey);
                     break;
            }
	    if (icon != null) {
		this.setButtonOnlyIcon(icon);
	    }

	    // Runs last, after the name, command key and icon have been set.
	    this.registerAccelerator();
        }

        /**
         * Same as the one-argument form, plus a tooltip from the bundle.
         */
        private void setNameCommandKey(String nameKey, String tipKey) {
            setNameCommandKey(nameKey);
            setTip(sRes.getString(tipKey));
        }

        private void setNameCommandKey(String nameKey) {
            setName(sRes.getString(nameKey));
            String cmdKey = nameKey;
            // The command key is the text after the last dot, e.g. "menuitem.StepIn" gives
            // "StepIn"; with no dot, or a trailing dot as in "menuitem.", the whole key is kept.
            int lastIndex = nameKey.lastIndexOf(".");
            if (lastIndex != -1 && lastIndex < nameKey.length()-1) {
                cmdKey = nameKey.substring(lastIndex+1);
            }
            putValue(Action.ACTION_COMMAND_KEY, cmdKey);
	    // The command key also serves as the component name.
	    this.setComponentName(cmdKey);
        }

        /**
         * Ignored for every type except SHOW_EXECUTION_POINT; actionPerformed has no case for that
         * type, so firing it does nothing.
         */
        void setCurrentExecutionPoint(String filename, int lineNo) {
            if (fType == SHOW_EXECUTION_POINT) {
                fFilename = filename;
                fLineNo = lineNo;
            }
        }

        /**
         * Echoing and no-echo types pass the same code to dbCommand and dbCommandNoEcho
         * respectively; types with no case do nothing.
         */
        public void actionPerformed(ActionEvent e) {
            switch (fType) {
                case STEP:
                    MatlabDebugServices.dbCommand(1);
                    break;
                case STEP_IN:
                    MatlabDebugServices.dbCommand(2);
                    break;
                case STEP_OUT:
                    MatlabDebugServices.dbCommand(3);
                    break;
                case CONTINUE:
                    MatlabDebugServices.dbCommand(4);
                    break;
                case EXIT_DEBUG:
                    MatlabDebugServices.dbCommand(5);
                    break;
                case CLEAR_BKPTS:
                    MatlabDebugServices.dbCommand(8);
                    // The command is sent before listeners hear of it, so listeners run after the
                    // request is issued.
                    Object[] listeners = sClearBkptsListenerList.getListenerList();
                    // The array alternates class and listener, so it is walked backwards in steps
                    // of two; with two listeners the length is 4, i visits 2 then 0, and the
                    // later-added listener is called first.
                    for (int i=listeners.length-2; i>=0; i-=2) {
                        if (listeners[i]==ClearBkptListener.class) {
                            ((ClearBkptListener)listeners[i+1]).clearBkpts();
                        }
                    }
                    break;
                case SET_ERROR_BKPTS:
                    StopIfDialog stopIfDialog = null;
                    // The dialog is parented to the frame holding the source component; a
                    // non-component source gives a dialog with no parent.
                    if (e.getSource() instanceof Component) {
                        MJFrame parentFrame;
                        Component sourceEditor = (Component)e.getSource();
                        // An item in a popup menu is resolved through the popup's invoker, because
                        // the popup itself sits outside the frame's hierarchy.
                        if (sourceEditor.getParent() instanceof javax.swing.JPopupMenu) {
                            parentFrame = MJFrame.getFrame(((javax.swing.JPopupMenu)sourceEditor.getParent()). getInvoker());
                        } else {
                            parentFrame = MJFrame.getFrame(sourceEditor);
                        }
                        stopIfDialog = new StopIfDialog(parentFrame);
                    } else {
                        stopIfDialog = new StopIfDialog(null);
                    }
                    stopIfDialog.showDialog();
                    break;
                case STEP_NOECHO:
                    MatlabDebugServices.dbCommandNoEcho(1);
                    break;
                case STEP_IN_NOECHO:
                    MatlabDebugServices.dbCommandNoEcho(2);
                    break;
                case STEP_OUT_NOECHO:
                    MatlabDebugServices.dbCommandNoEcho(3);
                    break;
                case CONTINUE_NOECHO:
                    MatlabDebugServices.dbCommandNoEcho(4);
                    break;
                case ENABLE_GRAPHICAL_DEBUG:
                    // Only the preference is written here; the check mark updates when the
                    // preference listener registered in the constructor reports the change.
                    Prefs.setBooleanPref(sGraphicalDebugKey, !MatlabDebugServices.isGraphicalDebuggingEnabled());
                    break;
            }
        }
    }
    /**
     * Called for each registered listener after the clear-all-breakpoints command has been sent.
     */
    public static interface ClearBkptListener extends EventListener {
        public void clearBkpts();
    }
}
