/*
 * Holds the editor's process-wide state: a lazily created singleton, the JMI Matlab handle when
 * MATLAB is available, and a flag for debug mode. Class loading creates the Matlab object first
 * and then the singleton. When sMatlab is set, the singleton's constructor registers for
 * debug-stop and leave-debug notifications, for stack up/down changes and for external-editor
 * preference changes, then asks MATLAB for dbstack to set the starting debug state. Callbacks may
 * arrive off the Swing event thread, so each one moves its work onto that thread before changing
 * the debug flag or opening a file. Debug-state changes go out as one ActionEvent to listeners
 * chained with AWTEventMulticaster.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class EditorApplication {
    /**
     * Initialized before the static block runs, so intlString already works while the singleton is
     * being built.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor");
    protected static final String DEBUGSTATECHANGED = "DebugStateChanged";
    
    private static boolean sIsStandalone = false;
    private static EditorApplication sInstance;
    
    private static Matlab sMatlab;
    private static boolean sDBStopRegistered = false;

    private static boolean sWeDebugging = false;    
    private static ActionListener sActionListener = null;
    
    /**
     * Holds the last debugActivate flag passed to debugStopFromCCode.
     */
    static boolean sDebugActivate = false;//set by debugStopFromCCode

    static EditorServices sServices;
    
    /**
     * Special Token to protect singleton usage
     */
    private final static Object sCOK = new Object();

    static {
        // Create the Matlab (JMI) object if we are running in MATLAB
        if (Matlab.isMatlabAvailable()) {
            // Left null outside MATLAB, which turns off every notification setup in the
            // constructor.
            sMatlab = new Matlab();
        }
        // Runs after sMatlab and sCOK are set, because the constructor checks both; EditorServices
        // is fetched only after the singleton exists.
        getInstance();// Ensures EditorApplication is initialized
        sServices = EditorServices.getInstance();
    }

    /**
     * Get the single object instance for this class.
     * 
     * @return  A handle to the unique instance.
     */
    static synchronized EditorApplication getInstance() {
        // Synchronized so that concurrent first calls cannot build two instances; the static block
        // normally makes the first call during class loading.
        if (sInstance == null) {
            sInstance = new EditorApplication(sCOK);
        }
        return sInstance;
    }
      
    private EditorApplication(Object aCOK) {
        // Rejects any token but the private one, so only getInstance can construct the class.
        if(aCOK != sCOK ){
           throw new IllegalArgumentException("EditorApplication is a non-public singleton.");
        }
        
        // If we're in MATLAB, set up for notifications.
        if (Matlab.isMatlabAvailable() && sMatlab != null) {
            // Debug stop notifications
            sMatlab.registerInterest(1,
                67108864,
                new InterestCallback());
                
            // Notifications that leave debug mode
            sMatlab.registerInterest(1,
                268435456,
                new InterestCallback());

            // Of all the debug observer callbacks, only the stack up/down change is acted on; the
            // rest are empty.
            MatlabDebugServices.addDefaultObserverListener(new MatlabDebugObserver(){
                public void doSetBreakpoints(String filename, int[] lines){
                }
                
                public void doRemoveBreakpoints(String filename, int[] lines){
                }
                public void doDBClearAll(){
                }
                public void doDBCont(){
                }
                public void doDBQuit(){
                }
                public void doDBStop(String filename, int lines){
                }
                public void doStopConditions(int stopcondtion){
                }
                public void doDebugMode(boolean debugmode){
                }

                public void doWorkspaceChange(MatlabDebugServices.StackInfo info) {
                }
                
                public void doDbupDbdownChange(String filename, int lineno){
                    filename = MFilePathUtil.mapPFileToMFile(filename);
                    // Adds one to the received line before opening the file, unlike the debug-stop
                    // path, which passes its line number unchanged.
                    InterestCallback.handleFileEvent(filename,lineno+1);
                }
            });
        }

        if (sMatlab != null) {
            ExtEditorPrefListener prefListener = new ExtEditorPrefListener();
            Prefs.addListener(prefListener, "EditorBuiltinEditor");
            Prefs.addListener(prefListener, "EditorOtherEditor");

            // Starts the asynchronous dbstack query whose callback sets the initial debug state.
            // Until it completes, the flag keeps its initial false value unless another
            // notification changes it.
            initializeInDebugMode();
        }
    }

    /**
     * Gets the instance of the Desktop.  If the editor is a standalone
     * the EditorDesktop instance is returned, otherwise the MLDesktop
     * instance is returned.
     * @return EditorDesktop or MLDesktop.
     */
    static Desktop getParentDesktop() {
        // Chooses by the sIsStandalone flag, which main or setStandalone sets; matlabRoot instead
        // chooses by whether MATLAB is available.
        if (isStandalone()) {
            return EditorDesktop.getInstance();
        } else {
            return MLDesktop.getInstance();
        }
    }

    private static void initializeInDebugMode() {
        if (sMatlab != null) {
            sMatlab.eval("dbstack", new DBStackCallback(), 512);
        } else {
            setInDebugMode(false);
        }
    }

    /**
     * Returns matlabroot.
     *
     * @return the name of the MATLAB root installation directory.
     */
    static String matlabRoot () {
		  if (Matlab.isMatlabAvailable()) {
			  return Matlab.matlabRoot();
		  } else {
			  return EditorStandalone.matlabRoot();
		  }
    }

    private static class DBStackCallback implements CompletionObserver {
        public void completed(int requestID, Object result) {
            // Only requester codes 1 and 3 are taken to mean MATLAB is in debug mode.
            boolean inDebug = (Matlab.getInputRequester(requestID) == 1 ||
				Matlab.getInputRequester(requestID) == 3);

            // Debug state is changed only on the Swing event thread. From any other thread, the
            // update is queued with the result copied into a final local.
            if (SwingUtilities.isEventDispatchThread()) {
                setInDebugMode(inDebug);
            } else {
                final boolean debugMode = inDebug;
                QueueEvent.postQueueEvent(new QueueEvent() {
                    public void dispatch() {
                        setInDebugMode(debugMode);
                    }
                });
            }
        }
    }

    private static void setInDebugMode(boolean inDebug) {
        // Listeners hear only real transitions; repeating the current state fires no event.
        if (inDebug != sWeDebugging) {            
            sWeDebugging = inDebug;
            processActionEvent();
        }
    }
    
    static boolean getInDebugMode(){        
        return sWeDebugging;
    }

    // Called from native code when execution stops in the debugger.
    private static void debugStopFromCCode(String filename, int lineno, boolean debugActivate) {
        sDebugActivate = debugActivate;
        // Opens the file only while sDBStopRegistered is still false, which holds until an event
        // -8 with familyid 0 arrives, and only when graphical debugging is enabled.
        if (!sDBStopRegistered && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            EditorServices.getInstance().openDocumentToLine(filename, lineno, true, true);
        }
    }

    private static class InterestCallback implements CompletionObserver {
        public void completed(int requestID, Object RESULT) { 
            
            // Copied into a final local so the anonymous QueueEvent can use it when the callback
            // arrives off the event thread.
            final Object result = RESULT;

            if (SwingUtilities.isEventDispatchThread()) {
                dispatchAction(result);
            } else {
                QueueEvent.postQueueEvent(new QueueEvent() {
                    public void dispatch() {
                        dispatchAction(result);
                    }
                });
            }
        }

        private void dispatchAction(Object result) {
            // Routes by the message's eventid: the debug-stop id opens the file, the leave-debug
            // id clears debug mode, and -8 with familyid 0 sets sDBStopRegistered. Any other id is
            // ignored.
            MWMessage message = (MWMessage)result;
            Integer iEventID = (Integer)(message.findData("eventid"));
            int eventID = iEventID.intValue();
            if (eventID == 67108864) {
                interestDebugStop(message);
            } else if (eventID == 268435456) {
                setInDebugMode(false);
            } else
            if (eventID == -8) {
                iEventID = (Integer) message.findData("familyid");
                if (iEventID.intValue() == 0) {
                    sDBStopRegistered = true;
                }
            }
        } // end dispatchAction()

        private void interestDebugStop(MWMessage message) {
            if (message == null) {
                return;
            }

            String filename = (String)message.findData("string");
            // A stop message without a file name is dropped without changing the debug state.
            if (filename == null || filename.length() <= 0) {
                return;
            }

            // Applies the same path mapping as the stack up/down callback.
            filename = MFilePathUtil.mapPFileToMFile(filename);

            handleFileEvent(filename,(Integer)(message.findData("lineno")));
                            
        } // end interestDebugStop()

        private static void handleFileEvent(String filename, int lineno) {
            // Debug mode is set before the file is opened, so debug-state listeners fire first.
            setInDebugMode(true);
            // Make sure EEI is loaded
            if (EditorServices.sEEIEditor == null) {
                // Loads the EEI editor on the first debug event if nothing has loaded it yet.
                EditorServices.loadEEIEditor();
            }
            EditorServices.sEEIEditor.openDocumentForDebug(filename, lineno);
        }
    }
    
    private static class ExtEditorPrefListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
           // Reloads the EEI editor whenever the built-in or other-editor preference changes,
           // whatever the new value.
           EditorServices.loadEEIEditor();
        }
    }

    /**
     * Launch the BasicEditor from the command line.
     */
    public static void main(String[] args) {
        try {
            // Set before the first document is created so getParentDesktop returns the
            // EditorDesktop; class loading has already run the constructor by this point.
            EditorApplication.sIsStandalone = true;
            // With no argument, a new untitled document opens; with one, that file opens; with
            // more than one, an error is printed and the process exits with status -1.
            if (args == null || args.length == 0) {
                sServices.newDocument((String)null);
            } else if (args.length == 1) {
                sServices.openDocument(args[0]);
            } else {
                System.out.println(intlString("error.Onlyoneargumentallowed"));
                System.exit(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String intlString(String key) {
        return sRes.getString(key);
    }

    static ResourceBundle getSRes() {
        return sRes;
    }

    public static boolean isStandalone() {
        return sIsStandalone;
    }

    static void setStandalone(boolean value) {
        sIsStandalone = value;
    }

    /**
     * Return the Matlab instance for this application.
     *
     * @return the Matlab instance
     */
    static Matlab getMatlab() {
        return sMatlab;
    }
    
    static void addDebugStateListener(ActionListener l){
        // AWTEventMulticaster chains listeners into one, so sActionListener stays null until the
        // first add and returns to null after the last remove.
        sActionListener=AWTEventMulticaster.add(sActionListener,l);
    }

    static void removeDebugStateListener(ActionListener l){
         sActionListener=AWTEventMulticaster.remove(sActionListener,l);
    }

    private static void processActionEvent(){
        
        // With no listeners, the field is null and no event is built. Otherwise every chained
        // listener gets one ActionEvent with sInstance as its source and DEBUGSTATECHANGED as its
        // command.
        if(sActionListener!=null){
             sActionListener.actionPerformed( new ActionEvent(
                                              sInstance,
                                              ActionEvent.ACTION_FIRST,
                                              DEBUGSTATECHANGED));                                
        }
        
    }    
    
    public static String [] getClassNames(){
        // Each call builds a new array, and when the built-in editor option is off, callers get an
        // empty array rather than null.
        if(EditorOptions.getBuiltinEditor()){
            String classNames [] = {
                    "com.mathworks.mde.editor.EditorSyntaxTextPane",
                    "com.mathworks.mde.editor.EditorViewContainer",
                    "com.mathworks.mde.editor.breakpoints.BreakpointDisplay",
                    "com.mathworks.mde.editor.ExecutionArrowDisplay",
                    "com.mathworks.mde.editor.EditorView",
                    "com.mathworks.mde.editor.EditorDocument",
                    "com.mathworks.mde.editor.Codepad",
                    "com.mathworks.mlwidgets.stack.StackComboBox",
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
            return classNames;
        } else {
            String [] noClassNames={};
            return noClassNames;
        }
    }

    /**
     * Selects the desktop client that contains the given text component
     * and requests focus for the text component.
     */
    static boolean activateComponent(JTextComponent textComponent) {
        boolean focusObtained = false;
        Component aComponent = textComponent.getParent();

        // First find Container for Component textComponent
        while (!(aComponent instanceof DTClientBase) && aComponent != null) {
            // Walks up from the component's parent to the nearest DTClientBase. If none is found,
            // no client is selected and false is returned without asking for focus.
            aComponent = aComponent.getParent();
        }

        if (aComponent != null) {
            getParentDesktop().setClientSelected(aComponent, true);
            // The result is that of requestFocusInWindow, so true means focus is likely to be
            // granted, not that it has already moved.
            focusObtained = textComponent.requestFocusInWindow();
        }

        return focusObtained;
    }
} // End class
