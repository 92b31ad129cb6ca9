package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.text.JTextComponent;

/**
 * Process-wide holder for editor state: whether the Editor runs standalone, the MATLAB link, the
 * current debug mode and the debug-state listeners. Class initialization creates the single
 * instance, which registers the debug observer and preference listeners.
 */
public class EditorApplication {
	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor");
    protected static final String DEBUGSTATECHANGED = "DebugStateChanged";
    private static boolean sIsStandalone = false;
    private static EditorApplication sInstance;
    private static Matlab sMatlab = null;
    /**
     * Written from debug observer callbacks before the hop to the event thread and read elsewhere,
     * so volatile. Once set it is never cleared.
     */
    private static volatile boolean sDBStopRegistered = false;
    /**
     * Changed only on the event dispatch thread. Volatile so getInDebugMode sees the latest value
     * from any thread.
     */
    private static volatile boolean sWeDebugging = false;
    /**
     * Vector keeps add and remove synchronized. Dispatch iterates a snapshot, so listeners may add
     * or remove listeners while being notified.
     */
    private static final Collection<ActionListener> sListeners = new Vector<ActionListener>();
    static boolean sDebugActivate = false;
	static EditorServices sServices;
    /**
     * Private token for the constructor, so only this class can create the instance.
     */
    private static final Object sCOK = new Object();

    static {
    	// sMatlab must be set before getInstance runs. The constructor registers observers and
    	// preference listeners only when sMatlab is non-null.
    	if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
        getInstance();
        sServices = EditorServices.getInstance();
    }

    /**
     * Synchronized lazy creation. Class initialization already calls this, so later calls return
     * the existing instance.
     */
    synchronized static EditorApplication getInstance() {
        if (sInstance==null) {
            sInstance = new EditorApplication(sCOK);
        }
        return sInstance;
    }

    private EditorApplication(Object cok) {
        // Identity check against the private token rejects any other argument.
        if (cok != EditorApplication.sCOK) {
            throw new IllegalArgumentException("EditorApplication is a non-public singleton.");
        }

        // With no MATLAB link, no debug events arrive and sWeDebugging stays false.
        if (Matlab.isMatlabAvailable() && sMatlab != null) {
            MatlabDebugServices.addDefaultObserverListener(new MatlabDebugObserver() {
                public void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo) {}
                public void doStopConditions(int i) {}
                public void doSetBreakpoints(String path, int[] lines) {}
                public void doRemoveBreakpoints(String path, int[] lines) {}
                public void doDBQuit() {}
                public void doDBStop(final String stopLineName, final int stopLine) {
                    // A stop and a dbup/dbdown both move the displayed frame, so both go through
                    // debugStackChanged.
                    debugStackChanged(stopLineName, stopLine);
                }
                public void doDBCont() {}
                public void doDbupDbdownChange(final String stopLineName, final int stopLine) {
                    debugStackChanged(stopLineName, stopLine);
                }
                public void doDebugMode(final boolean isDebugMode) {
                    // Set on the first debug-mode notification. From then on debugStopFromCCode no
                    // longer opens C files.
                    sDBStopRegistered = true;
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // Compare and set on the event thread, so listeners fire only on a
                            // real change. Repeated notifications with the same value are ignored.
                            if (isDebugMode != sWeDebugging) {
                                sWeDebugging = isDebugMode;
                                processActionEvent();
                            }
                        }
                    });
                }
                public void doDBClearAll() {}
            });
        }

        // A change to either editor preference reloads the external editor interface. The event's
        // contents are ignored.
        if (sMatlab != null) {
            ExtEditorPrefListener ls = new ExtEditorPrefListener();
            Prefs.addListener(ls, "EditorBuiltinEditor");
            Prefs.addListener(ls, "EditorOtherEditor");
        }
    }


    /**
     * Get the Desktop that is the parent of all Documents and Views. Will be one of:
     * <ul>
     *   <li>The running MATLAB MLDesktop</li>
     *   <li>A freestanding "application-ized" EditorDesktop.</li>
     * </ul>
     */
    static Desktop getParentDesktop() {
        return isStandalone() ? (Desktop)EditorDesktop.getInstance() : (Desktop)MLDesktop.getInstance();
    }

    /**
     * Get the matlabroot: the running MATLAB's one if MATLAB is available,
     * else the one determined by the standalone Editor.
     */
    static String matlabRoot() {
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot();
        }
        return EditorStandalone.matlabRoot();
    }

    /**
     * Get whether MATLAB is in debug mode. Only valid if this is being run
     * in a live MATLAB.
     * @return true if we're currently debugging.
     */
    static boolean getInDebugMode() {
        return sWeDebugging;
    }

    /**
     * Called from C code when execution stops in a C file.
     */
    private static void debugStopFromCCode(String path, int line, boolean forceActivate) {
        // Recorded before the check, so the flag is kept even when no document is opened.
        sDebugActivate = forceActivate;

        /* Only open the C file if no M-file debug stop has been registered. */
        if (!sDBStopRegistered && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            EditorServices.getInstance().openDocumentToLine(path, line, true, true);
        }
    }

    static String intlString(String key) {
        // Throws MissingResourceException if the key is absent from the bundle.
        return sRes.getString(key);
    }

    static ResourceBundle getSRes() {
        return sRes;
    }

    public static boolean isStandalone() {
        return sIsStandalone;
    }

    static void setStandalone(boolean sIsStandalone) {
        EditorApplication.sIsStandalone = sIsStandalone;
    }

    static Matlab getMatlab() {
        return sMatlab;
    }

    /**
     * Add a debug state change listener.
     * @param l The listener.
     */
    static void addDebugStateListener(ActionListener l) {
        sListeners.add(l);
    }

    /**
     * Remove a debug state change listener.
     * @param l The listener to remove.
     */
    static void removeDebugStateListener(ActionListener l) {
        sListeners.remove(l);
    }

    /**
     * Builds one event with this instance as source. A listener removed by an earlier listener
     * during the same dispatch is skipped by the contains check.
     */
    private static void processActionEvent() {
        ActionEvent ae = new ActionEvent(sInstance, ActionEvent.ACTION_PERFORMED, DEBUGSTATECHANGED);
        ActionListener[] al = sListeners.toArray(new ActionListener[sListeners.size()]);
        ActionListener l;
        for (int i = 0; i < al.length; i++) {
            l = al[i];
            if (sListeners.contains(l)) {
                l.actionPerformed(ae);
            }
        }
    }

    private static class ExtEditorPrefListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            EditorServices.loadEEIEditor();
        }
    }

    /**
     * Entry point for running the Editor standalone.
     */
    public static void main(String[] args) {
        try {
            // Set before any document is opened, so isStandalone and getParentDesktop report the
            // standalone desktop during opening.
            sIsStandalone = true;
            // Could be no args, one arg, or an error.
            if ((args == null) || (args.length == 0)) {
                // No arguments opens a new untitled document. One argument is passed to
                // openDocument. More than one prints an error and exits with status -1.
                sServices.newDocument((String) null);
            }
            else {
                if (args.length == 1) {
                    sServices.openDocument(args[0]);
                }
                else {
                    System.out.println(intlString("error.Onlyoneargumentallowed"));
                    System.exit(-1);
                }
            }
        }
        catch (Exception e) {
            // Exceptions are printed, not rethrown, so main returns normally after a failed open.
            e.printStackTrace();
        }
    }

    /**
     * Open the debugger stack stop location in the Editor.
     * @param fullPath The full path to the stop line.
     * @param line The line number.
     */
    private static void debugStackChanged(final String fullPath, final int line) {
        // Read on the calling thread before the hop to the event thread, so it reflects the state
        // at the time of the stop.
        final boolean inKeyboardMode = MatlabDebugServices.isMatlabKeyboardMode();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
            	// Load the editor on demand. It is loaded even in keyboard mode, when no document
            	// is opened.
            	if (EditorServices.sEEIEditor == null) {
            		EditorServices.loadEEIEditor();
            	}
                if (!inKeyboardMode) {
                    // P-file paths are mapped to the matching M-file, and the line is passed plus
                    // one: a reported 40 opens line 41.
                    EditorServices.sEEIEditor.openDocumentForDebug(
                            MFilePathUtil.mapPFileToMFile(fullPath), line + 1);
                }
            }
        });
    }

    /**
     * Get the class names that may be relevant for support and debugging.
     * @return An array of class names, empty if the builtin editor is not used.
     */
    public static String[] getClassNames() {
        if (EditorOptions.getBuiltinEditor()) {
            return new String[] {
                // com.mathworks.mde.editor namespace.
                "com.mathworks.mde.editor.EditorSyntaxTextPane",
                "com.mathworks.mde.editor.EditorViewContainer",
                "com.mathworks.mde.editor.breakpoints.BreakpointDisplay",
                "com.mathworks.mde.editor.ExecutionArrowDisplay",
                "com.mathworks.mde.editor.EditorView",
                "com.mathworks.mde.editor.EditorDocument",
                "com.mathworks.mde.editor.Codepad",
                // com.mathworks.mlwidgets.* namespace.
                "com.mathworks.mlwidgets.stack.StackComboBox",
                // com.mathworks.widgets.* namespace.
                "com.mathworks.widgets.SyntaxTextPane",
                "com.mathworks.widgets.text.PrintableDocument",
                "com.mathworks.widgets.text.TextDragAndDrop",
                "com.mathworks.widgets.text.MWKit",
                "com.mathworks.widgets.text.MWEditorUI",
                "com.mathworks.widgets.text.MWStatusBar",
                "com.mathworks.widgets.text.MWToolTipSupport",
                "com.mathworks.widgets.text.mcode.MFormatter",
                "com.mathworks.widgets.text.mcode.CmdManager",
                "com.mathworks.widgets.text.mcode.MSyntaxSupport",
                "com.mathworks.mwswing.undo.MUndoManager",
                // org.netbeans.editor space.
                "org.netbeans.editor.ActionFactory",
                "org.netbeans.editor.BaseKit",
                "org.netbeans.editor.AcceptorFactory",
                "org.netbeans.editor.FinderFactory",
                "org.netbeans.editor.Registry",
                "org.netbeans.editor.LineRootElement",
                "org.netbeans.editor.MarkChain",
                "org.netbeans.editor.FindSupport",
                "org.netbeans.editor.ext.ExtKit",
                "org.netbeans.editor.MultiKeymap",
                "org.netbeans.editor.LeafView",
                "org.netbeans.editor.SettingsUtil",
                "org.netbeans.editor.Analyzer",
                "org.netbeans.editor.FontMetricsCache",
                "org.netbeans.editor.Annotations",
                "org.netbeans.editor.ext.plain.PlainSyntax",
                "org.netbeans.editor.DrawEngine",
                "org.netbeans.editor.DrawEngineLineView",
                "org.netbeans.editor.DrawLayerList",
                "org.netbeans.editor.GapStart",
                "org.netbeans.editor.DocumentContent",
                "org.netbeans.editor.FixLineSyntaxState"
            };
        }
        else {
            // Empty array, never null, when the builtin editor is off.
            return new String[] {};
        }
    }

    /**
     * Select the desktop client containing the given component and give the component focus.
     * @param component The component that will become the focus owner. If it has no
     * client ancestor, this method does nothing.
     * @return Whether the request was successful.
     */
    static boolean activateComponent(JTextComponent component) {
        // Walks up to the nearest DTClientBase ancestor. With none, returns false without touching
        // the desktop. A null component throws NullPointerException.
        boolean result = false;
        Component parent = component.getParent();
        while (!(parent instanceof DTClientBase) && parent != null) {
            parent = parent.getParent();
        }
        if (parent != null) {
            getParentDesktop().setClientSelected(parent, true);
            // The result is only whether the focus request was accepted.
            result = component.requestFocusInWindow();
        }
        return result;
    }
}
