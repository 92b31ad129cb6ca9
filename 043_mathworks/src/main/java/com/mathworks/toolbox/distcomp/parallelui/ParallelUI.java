package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.ResourceBundle;

/**
 * Public entry-point into the parallel UI.
 */
public class ParallelUI {

    /** JVM resources for access to UI strings, etc.. */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.parallelui.resources.RES_parallelui");
    
    // ------------------------------------------------------------
    // These variables maintain a global state for the parallel UI.
    // ------------------------------------------------------------
    private static Labs sLabs;
    /**
     * This global state is set by start and cleared by stop.
     */
    private static LabsState sLabsState = null;
    private static OutputCollection sOutputCollection = null;
    private static LabsCompletionObserver sLabsObserver = null;
     
    /**
     * Only main() sets this flag, and nothing resets it.
     */
    private static boolean sStartedFromMain = false;
    private static boolean sIsPromptPadEnabled = false;
    private static boolean sIsTabCompletionEnabled = false;
    /**
     * This records whether Command History was showing before serial mode closed it, so that stop
     * can put it back.
     */
    private static boolean sWasSerialHistoryShowing = false;
    // Indicates whether we've put ParallelGUI into serial-Matlab mode.
    static boolean sIsSerialMatlab = false;
    
    /** Cannot instantiate this client-object. */
    private ParallelUI() { }
    
    // ============================================================
    // Start / stop the UI
    // ============================================================

    /**
     * Start the parallel UI on the given labs, doing enough
     * initialization steps to discover how many labs are involved
     * and ensure that the UI shows up when it needs to.
     */
    public static void start(final Labs labs) {
        
        // Do setup in the dispatch thread
        if (!EventQueue.isDispatchThread()) {
            // The method re-posts itself to the dispatch thread and returns at once, so its
            // effects happen later than the caller's return.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    start(labs);
                }
            });            
            return;
        }

        // If the command window is already running, then
        // this is a no-op.
        if (ParallelCommandWindow.getInstance() != null) {
            // A running window is left untouched, and the new labs argument is ignored.
            System.out.println(sRes.getString("error.AlreadyRunning"));
            return;
        }

        // Enable docking.
        MJUtilities.initJIDE();

        // Store the labs.
        sLabs = labs;

        // Initialize the state-monitor for the labs, but only if
        // we don't already have one.
        if (sLabsState == null) {
            // The state is sized from this labs count. An existing object is kept even if it was
            // made for another count.
            sLabsState = new LabsState(sLabs.getNumLabs());
        }
        
        // Initialize output-collection object, but only if we
        // don't already have one.
        if (sOutputCollection == null) {
            sOutputCollection = new OutputCollection(sLabs.getNumLabs());
            // Recalled commands are loaded first, so the date-time record comes after them.
            sOutputCollection.recallCommands();
            sOutputCollection.injectDateTimeRecord();
        }
        
        // Construct the command window but only if it is not already available.
        if (ParallelCommandWindow.getInstance() == null) {
            ParallelCommandWindow.createInstance(sLabs,sLabsState,sOutputCollection);
        }
        
        // Store the longest prompt on the text pane.
        OutputTextPane.setLongestPrompt(Prompt.getLongestString(sLabs.getNumLabs()));
        
        // Keep an existing observer. This is reset in stop().
        if (sLabsObserver == null) {
            // getObserver returns null until this runs, and again after stop.
            sLabsObserver = new LabsObserver();
        }

        // If we started from the main function, then we're going to
        // use a new desktop. Show the command window within that
        // desktop.
        //
        // Otherwise, we're part of the embedded MATLAB desktop and
        // add the command window there.
        if (sStartedFromMain) {

            // Set up a new desktop and add this client.
            Desktop desktop = new Desktop("Parallel UI Test",false);
            desktop.initMainFrame(false,false);
            desktop.addClient(ParallelCommandWindow.getInstance(),"Parallel Command Window");

            // Add a blob for the Labs.
            desktop.addClient(new MJPanel(),
                              "Labs",
                              true,
                              DTLocation.create("W"),
                              false);
        }

        // This is what the code looks like when running embedded.
        else {

            // Get the embedded desktop.
            Desktop desktop = MLDesktop.getInstance();

            // If the command window has not been shown before, pick
            // a location for it.
            DTLocation cwLocation = null;
            // A location is chosen only the first time this desktop gets the client; otherwise
            // cwLocation stays null.
            if (!desktop.hasClient("Parallel Command Window")) {

                // In serial-Matlab mode, use the location of the
                // Command Window if it has one.
                if (sIsSerialMatlab) {
                    Component mcw = desktop.getClient("Command Window");
                    if (mcw != null) {
                        cwLocation = desktop.getClientLocation(mcw);
                    }
                }
                
                // If we still don't have a location for the PCW, then default to
                // an external window.
                if (cwLocation == null) {
                    Rectangle rect;
                    // Use the bounds of the desktop's main frame, shrunk a little.
                    if (desktop.hasMainFrame()) {
                        rect = desktop.getMainFrame().getBounds();
                        // This shrinks each side by 50. A frame at 0,0 of size 1000x800 becomes
                        // 50,50 with size 900x700.
                        rect.grow(-50, -50);
                    }
                    // Without a main frame, use the screen's bounds, shrunk
                    // by a tenth on each side.
                    else {
                        rect = WindowUtils.getScreenBounds();
                        // This shrinks each side by a tenth. A 1920x1080 screen gives 192,108 with
                        // size 1536x864.
                        rect.grow((int) (-0.1 * rect.width),
                                  (int) (-0.1 * rect.height));
                    }
                    cwLocation = DTLocation.createExternal(rect.x,rect.y,rect.width,rect.height);
                }
            }
                
            // Pop up the desktop client.
            desktop.addClient(ParallelCommandWindow.getInstance(),
                              "Parallel Command Window",
                              true,
                              cwLocation,
                              true,
                              new DTClientAdapter() {
                // Closing the window ends the whole UI. Against real labs, "pmode exit" is
                // evaluated first.
                public void clientClosed(DTClientEvent clientEvent) {
                    // If we were running against real labs, then
                    // we had better exit pmode.
                    if (!(sLabs instanceof SimulatedLabs) && 
                        !(sLabs instanceof SerialMatlab)) {
                    
                        Matlab matlab = new Matlab();
                        matlab.evalConsoleOutput("pmode exit");
                    }
                    // Kill everything.
                    stop();
                }
            });
            
            // While running in serial-Matlab mode, also close the
            // command-history window.
            if (sIsSerialMatlab) {
                // The showing state is captured before closing Command History, because stop
                // restores it only if it was showing.
                sWasSerialHistoryShowing = desktop.isClientShowing("Command History");
                desktop.closeClient("Command History");
            }
        }
    }

    /** Stop the user interface. */
    public static void stop() {
        // All of the cleanup runs in the dispatch thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    stop();
                }
            });
            return;
        }
        
        // Save any unsaved commands.
        if (sOutputCollection != null) {
            // Commands are saved before the collection reference is dropped below.
            sOutputCollection.saveCommands();
        }
        
        // Cleanup any simulated components first..
        if (sLabs instanceof SimulatedLabs) {
            ((SimulatedLabs) sLabs).cleanup();
        }
        else if (sLabs instanceof SerialMatlab) {
            ((SerialMatlab) sLabs).cleanup();
            // Put the history window back up, if it was up
            // when we started.
            if (sWasSerialHistoryShowing) {
                // This runs only in serial mode and only when the history was showing at start.
                MLDesktop.getInstance().showClient("Command History");
            }
        }
        
        // If we are running embedded, then remove our client from the
        // MATLAB desktop and clean up the command window instance.
        if (!sStartedFromMain && 
            ParallelCommandWindow.getInstance() != null) {
            // In main() mode this is skipped, because the JVM exits below.
            MLDesktop.getInstance().removeClient(ParallelCommandWindow.getInstance());
            ParallelCommandWindow.cleanupInstance();
        }

        // Remove our references.
        sLabs = null;
        // Clearing these fields makes the next start build fresh state, and makes addOutput,
        // recordError and clearOutput do nothing.
        sLabsState = null;
        sOutputCollection = null;
        sLabsObserver = null;

        // Only the serial flag is reset. The prompt-pad, tab-completion and main() flags keep
        // their values.
        sIsSerialMatlab = false;

        // If we started from main() mode, exit the JVM.
        if (sStartedFromMain) {
            // Nothing after a stop in main() mode runs, since the VM ends here.
            System.exit(0);
        }
    }

    /**
     * Suspend the command window, if there is one.
     */    
    public static void suspend() {

        // Execute the suspend method on the dispatch thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    suspend();
                }
            });            
            return;
        }
            
        ParallelCommandWindow inst = ParallelCommandWindow.getInstance();
        // Does nothing when no window exists.
        if (inst != null) inst.suspend();
    }

    /**
     * Resume a previously suspended command window, if there is one.
     */    
    public static void resume() {
        
        // Make sure the resume code all runs on the dispatch thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    resume();
                }
            });            
            return;
        }
            
        ParallelCommandWindow inst = ParallelCommandWindow.getInstance();
        if (inst != null) inst.resume();
    }
    
    // ============================================================
    // Inner simulation controls.
    // ============================================================
    
    /**
     * Simulate lab startup.
     */
    public static void startSimulation(int nlabs) {
        SimulatedLabs labs = new SimulatedLabs(nlabs);
        // The simulation's own window is shown only in main() mode.
        if (sStartedFromMain) labs.showUI();
        start(labs);
    }
    
    /** Shutdown the inner-simulation. */
    public static void stopSimulation() {

        // Make sure the simulation window disappears
        // if it was run from main().
        if (sStartedFromMain && sLabs instanceof SimulatedLabs) {
            // The window is hidden first because in main() mode stop exits the VM.
            SimulatedLabs labs = (SimulatedLabs) sLabs;
            labs.hideUI();
        }
        
        // Now stop the underlying UI. In main() mode, this will
        // cause the VM to terminate.
        stop();
    }
    
    // ============================================================
    // Serial mode and option flags.
    // ============================================================

    /*
     * Run in serial-mode against the local MATLAB.
     */
    public static void startSerial() {
        // The flag and options must be set before start, which reads sIsSerialMatlab for placement
        // and for closing the history.
        sIsSerialMatlab = true;
        setTabCompletionEnabled(true);
        setPromptPadEnabled(true);
        start(new SerialMatlab());
    }
    
    public static void setTabCompletionEnabled(boolean flag) {
        sIsTabCompletionEnabled = flag;
    }
    
    public static boolean isTabCompletionEnabled() {
        return sIsTabCompletionEnabled;
    }
    
    public static void setPromptPadEnabled(boolean flag) {
        sIsPromptPadEnabled = flag;
    }
    
    public static boolean isPromptPadEnabled() {
        return sIsPromptPadEnabled;
    }
    
    /**
     * Update the given lab's state to the indicated state. Used
     * by the LabsObserver to react to notifications even as they
     * come on other threads.
     */
    public static void setState(final int lab, final LabsState.State state, final String stopLocation) {
        // State changes are applied only on the dispatch thread, so calls from lab threads are
        // queued.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    setState(lab, state, stopLocation);
                }
            });
            return;
        }
        // In case this is being called when we're not initialized, just do nothing.
        if (sLabsState == null) return;
        // Inform the labs-state object of the state-change.
        sLabsState.setState(lab, state, stopLocation);
    }
    
    /**
     * Append the indicated output to the indicated lab.
     */
    public static void addOutput(int labNumber, char[] outputChars, int off, int nchars, boolean isWhitespace) {
        // In case this is being called when we're not initialized, just do nothing.
        if (sOutputCollection == null) return;
        // Unlike setState, this runs on the caller's thread.
        sOutputCollection.addOutput(labNumber,outputChars,off,nchars,isWhitespace);
    }
    
    /** Record an error from the given lab. */
    public static void recordError(int labNumber) {
        // In case this is being called when we're not initialized, just do nothing.
        if (sOutputCollection == null) return;
        sOutputCollection.recordError(labNumber);
    }
    
    /** Clear the output for the indicated lab. */
    public static void clearOutput(int labIndex) {
        // In case this is being called when we're not initialized, just do nothing.
        if (sOutputCollection == null) return;
        sOutputCollection.clearOutput(labIndex);
    }
    
    public static void clearOutput() {
        // In case this is being called when we're not initialized, just do nothing.
        if (sOutputCollection == null) return;
        sOutputCollection.clearSession();
    }
    
    /**
     * Obtain the observer for lab-notifications.
     */
     static LabsCompletionObserver getObserver() {
         return sLabsObserver;
     }
    
    /**
     * Indicate that the given labs are in the busy state.
     */
    static void setBusy(IntSet labs) {
        for (Integer labi : labs) {
            // Each lab is set separately; off the dispatch thread each one becomes its own queued
            // event.
            setState(labi.intValue(),LabsState.State.BUSY,null);
        }
    }
    
    // ============================================================
    // Internal class that observes output and completion notifications
    // from the labs.
    // ============================================================
    
    /**
     * Local class that observes notifications from the
     * labs whenever we get output or some kind of exec
     * control message.
     */
    private static class LabsObserver implements LabsCompletionObserver {
        
        // Scan the output for the "???" call-out marker and flag
        // whether only whitespace precedes it.
        public void handleOutput(String text, ProcessInstance pi) {
            // Without a "???" marker, the output is never flagged as whitespace.
            boolean isWhitespace = false;
            int iCallOut = text.indexOf("???");
            if (iCallOut >= 0) {
                
                // Only examine output up to the point where we
                // we see the callout marker. Do the necessary
                // massaging to deal with MATLAB-style embedded
                // backspace characters.
                isWhitespace = true;
                // Kept characters never outnumber the characters scanned, so iCallOut is enough
                // room.
                char[] truncated = new char[iCallOut];
                int nchars = 0;
                for (int n=0;n<iCallOut;n++) {
                    char c = text.charAt(n);
                    if (c == 8) {
                        // A backspace deletes the last kept character, and one at the start is
                        // ignored. "x\b  ???" keeps two spaces, so it counts as whitespace.
                        if (nchars>0) nchars--;
                    }
                    else truncated[nchars++] = c;
                }
                
                // The text before the marker is whitespace only if it
                // all consists of blank characters.
                int i=0;
                // A marker at index 0 leaves nothing to test, so the result stays true.
                while (isWhitespace && i < nchars) {
                    isWhitespace = Character.isWhitespace(truncated[i]);
                    i++;
                }
            }
            // The full text is appended; the cleaned prefix was used only to set the flag.
            ParallelUI.addOutput(pi.getLabIndex(),text.toCharArray(),0,text.length(),isWhitespace);
        }
        
        public void handleExecStatus(int status, ProcessInstance pi) {
            
            // Extract information from the status.
            int execStatus = Matlab.getCodeBlockStatus(status);
            int execState = Matlab.getExecutionStatus(status); // See Matlab.getExecutionStatus for interp
            int labIndex = pi.getLabIndex();
            
            // Mark the output of this lab as done.
            OutputCollection outputCollection = sOutputCollection;
            if (outputCollection != null) outputCollection.outputDone(labIndex);
            
            // When execution completes, we can switch state.
            if (execStatus == 0) {
                   
                // A requester value of 1 leaves the lab STOPPED; any other value makes it IDLE.
                if (Matlab.getInputRequester(status) == 1) {
                    // Set the next state of this lab to be
                    // stopped because we're waiting on input
                    // from the user.
                    setState(labIndex,LabsState.State.STOPPED,null);
                }
                else {
                    setState(labIndex,LabsState.State.IDLE,null);
                }
            }
            
            // When we see failures, record the error for this lab.
            if (execState == 1 || 
                execState == 2) {
                recordError(labIndex);
            }
        }
    }
    
    // ============================================================
    // Handy main methods for testing the UI standalone
    // ============================================================
     
    public static void main(String[] args) {
        new MJStartup();

        // Defaults to 4 labs. A non-numeric first argument makes parseInt throw.
        int nlabs = 4;
        if (args.length > 0) {
            nlabs = Integer.parseInt(args[0]);
        }

        // This must be set before startSimulation, which reads it to show the simulation window
        // and to build its own desktop.
        sStartedFromMain = true;
        startSimulation(nlabs);
    }
}
