/*
 * Bridges the Swing command window and the engine. Evaluations go out through evalStreamOutput,
 * which shares one completion observer and one reply message with its character buffer. The
 * observer's completed callback receives output chunks or status messages. It buffers text into
 * the document, fires execution-state events to registered listeners, and swaps the prompt on the
 * event dispatch thread. Paused, more and bang modes attach key listeners to the view that route
 * the next typed character straight to the engine. All state is static, and sCWView is only
 * assigned by getInstance, so getInstance must run before any method that touches the view.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.LeesCharBuffer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

/**
 * This class provides support for communication with MATLAB; mostly support
 * for MATLAB evals. This class allows Java events to be translated into
 * function calls on MLIF.
 *
 */

public class CmdWinMLIF {
    // The Document to display output in (and which has knowledge
    // about where to display it)
    private static final CmdWinDocument sCWDoc =
	CmdWinDocument.getInstance();
    /**
     * Message id of the MWMessage built in sendUnPausedMessage.
     */
    private static final int POST_KEY = -13;
    /**
     * The observer's replacePrompt asserts that no status ever decodes to this value.
     */
    private static final int EXECUTION_ERROR = 130;
    /**
     * Passing this value makes doEval and doConsoleEval call the engine overloads that take no
     * options argument.
     */
    private static final int NULL_OPTIONS = -1;

    /**
     * One event object shared by every notification: it is created on the first real change and
     * then only updated through setStatus. Until then it is null, so isWaitingForContinuation
     * answers false and new listeners get no replay.
     */
    private static MLExecutionEvent sChangeEvent = null;
    private static EventListenerList sListenerList = new EventListenerList();
    // Last state sent to the listeners, so the same change is not sent twice
    private static int sPreviousState = -1;
    /**
     * Compared together with sPreviousState, so a change in either value fires an event.
     */
    private static int sPreviousNonMATLABState = -1;
    /**
     * True after a completion whose code block status is 1; displayResultText reads it to decide
     * whether a forced message still fires a state change.
     */
    private static boolean sIsIncompleteCode = false;
    /**
     * When true, MoreKeyListener.keyTyped does not end the pause and only clears this flag, so
     * exactly one keystroke is skipped.
     */
    private static boolean sKeyStrokeIsCopy = false;
    /**
     * The same observer is registered in the constructor and passed to every evalStreamOutput
     * call, so all completions arrive at one callback.
     */
    private static final CommandCompletionObserver sObserver =
	new CommandCompletionObserver();
    /**
     * Chooses between the student and normal base prompt everywhere a base prompt is built.
     */
    private static boolean sIsStudent = false;
    /**
     * Stays true until pingMatlab gets its answer. Until then sendInterruptMsg does nothing and
     * addTextFromC does not take its end position from the prompt.
     */
    private static boolean sInitializing = true;
    /**
     * Built once in the constructor with id -2 and holding sCharBuffer under "result". It is
     * reused for every streamed eval.
     */
    private static MWMessage sReplyMsg;
    private static LeesCharBuffer sCharBuffer;
    private static MatlabMCR sMatlab;
    private static MoreKeyListener sMoreKeyListener;
    private static BangKeyListener sBangKeyListener;
    /**
     * Set by setPaused, setMoreMode and setPassThrough. While true, processKeyFromC sends only the
     * key character to the engine instead of replaying the key in the view.
     */
    private static boolean sPaused = false;
    /**
     * Guards setMoreMode so that enabling it twice does not attach a second MoreKeyListener.
     */
    private static boolean sMoreModeOn = false;
    /**
     * While true, characters go to the engine at once without waiting for it to be ready, and
     * doEval sends text character by character instead of streaming it.
     */
    private static boolean sBangMode = false;
    /**
     * Set by doEval before an eval is sent. Cleared when a buffer completion arrives whose
     * execution status is not 33, or recomputed from the park count.
     */
    private static boolean sIsWaitingForResponse = false;
    /**
     * Set only when getNextPrompt sees input requester 2. It makes doExecuteCommand feed the text
     * as console input rather than send it as a new command.
     */
    private static boolean sIsWaitingForInput = false;
    private static boolean sInProg = false; // while set, doExecuteCommand does nothing
    // End of the text inserted from C, handed to sendCurrentCommand
    private static int sSlashREndPos = 0;
    /**
     * Assigned only in getInstance; it stays null until that is called.
     */
    private static XCmdWndView sCWView = null;
    /**
     * Declared after the static fields it depends on, because static initializers run in text
     * order. Moved above, for example, sIsStudent, the later "= false" initializer would overwrite
     * what the constructor set.
     */
    private static final CmdWinMLIF sInterface = new CmdWinMLIF();
    //Check for when to do a prompt change.
    // Started in toNullPrompt, and ended in toBasePrompt.
    static boolean sIgnorePromptChange = false;

    /**
     * Runs once, during class initialization through sInterface. It looks up the engine, allocates
     * the shared reply message and buffer, and defers observer registration to the event dispatch
     * thread.
     */
    private CmdWinMLIF () {
        sMatlab = CmdWinRegistration.getMatlabInstance();
        if (sMatlab == null)
            Log.printLn ("Couldn't find Matlab");
        sIsStudent = Matlab.isStudentVersion();
        sReplyMsg = new MWMessage (-2);
        sCharBuffer = new LeesCharBuffer (4096,4096);
        sReplyMsg.addObject("result",sCharBuffer);

        final CmdWinRegistration theReg = CmdWinRegistration.getInstance();

        EventQueue.invokeLater(new Runnable(){
            public void run() {
                theReg.setObserver(sObserver);
            }
        });
    }

    /**
     * Adds an MLExecution listener to the CW.
     */
    static void addMLExecutionListener (MLExecutionListener listener) {
        // A listener added after the first change immediately receives the current shared event,
        // so it starts in step with the others.
        sListenerList.add (MLExecutionListener.class, listener);
        if (sChangeEvent != null)
            listener.stateChanged (sChangeEvent);
    }

    /**
     * Removes an MLExecution listener from the CW.
     */
    static void removeMLExecutionListener (MLExecutionListener listener) {
        sListenerList.remove (MLExecutionListener.class, listener);
    }

    /**
     * Update the MLExecution state with new information.
     */
    protected static void fireMLExecutionChanged (int newState, int newNonMATLABState) {
        // Serializes updates of the previous-state pair and the shared event, since completions
        // and UI calls may fire from different threads.
        synchronized(MLExecuteServices.class) {
            // Statuses whose execution status is 33, 34 or 35 never reach listeners and leave the
            // previous state untouched; 34 and 35 are counted by updateParkCount instead.
            if (Matlab.getExecutionStatus(newState) == 33) {
                // Ignored
            } else if (Matlab.getExecutionStatus(newState) == 34 ||
                Matlab.getExecutionStatus(newState) == 35) {
                // Do nothing
            } else if ((sPreviousState != newState) || (sPreviousNonMATLABState != newNonMATLABState)) {
                // An actual value changed. Perform the set and fire the event to listeners
                sPreviousState = newState;
                sPreviousNonMATLABState = newNonMATLABState;

                // The array holds class and listener pairs side by side, so the loop steps by two
                // and checks the class slot before casting the next slot.
                Object[] listeners = sListenerList.getListenerList();
                if (sChangeEvent == null)
                    sChangeEvent = new MLExecutionEvent (sInterface, newState, newNonMATLABState);
                else
                    sChangeEvent.setStatus (newState, newNonMATLABState);

                // Process the listener list in reverse order
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == MLExecutionListener.class)
                        ((MLExecutionListener)listeners[i+1]).stateChanged (sChangeEvent);
                }
                // Highlighting is off while the engine awaits input or is in bang mode, so text
                // typed as an answer or as raw keys is not highlighted as code.
                CmdWinMLIF.sCWDoc.shouldSyntaxHighlight
                    (!sChangeEvent.isAwaitingInput() && !sChangeEvent.isBangMode());
            }
        }
    }

    /**
     * Sends one character raw to the engine: at once in bang mode, else once the engine is ready.
     */
    static void sendMATLABAChar(final char theChar) {
        // In bang mode the character is evaluated immediately; otherwise it is queued until the
        // engine reports ready.
        if (sBangMode) {
            sMatlab.eval(theChar);
        } else {
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    sMatlab.eval(theChar);
                }
            });
        }
    }

    /**
     * Do a normal eval
     */
    static void doEval (String code, int options) {
        // Fires state (0,11) and marks the wait before sending, so listeners see the change before
        // any completion can clear it. In bang mode text is sent only on Windows, one character at
        // a time through sendUnPausedMessage, which also leaves paused mode.
        if (! sBangMode) {
            fireMLExecutionChanged (0,11);
            sIsWaitingForResponse = true;
            if (options == NULL_OPTIONS)
                sMatlab.evalStreamOutput(code, sObserver, sReplyMsg);
            else
                sMatlab.evalStreamOutput(code, sObserver, sReplyMsg, options);
        } else if (sBangMode && PlatformInfo.isWindows()) {
            for (int i = 0; i< code.length(); i++)
                sendUnPausedMessage(code.charAt(i));
        }
    }

    /**
     * Same as doEval with NULL_OPTIONS, so the engine call carries no options.
     */
    static void doEval(String code) {
        doEval (code, NULL_OPTIONS);
    }

    /**
     * Process text through MatlabMCR's console out thread.
     */
    static void doConsoleEval (final String code, final int options) {
        // While an eval is still awaiting its response, the text is handed to console output
        // directly. Otherwise pending output is flushed, and on the event thread the prompt
        // becomes the null prompt and is redrawn before doEval starts a new streamed eval.
        if (sObserver.isWaitingForResponse()) {
            if (options == NULL_OPTIONS)
                sMatlab.evalConsoleOutput (code);
            else
                sMatlab.evalConsoleOutput (code, null, options);
        } else {
            final String theCommand = code;
            sCWDoc.flushBeforePrompt();
            SwingUtilities.invokeLater (new Runnable () {
                public void run () {
                    sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                    try {
                        sCWDoc.replacePrompt();
                    } catch (BadLocationException e) {
                        Log.logException(e);
                    }
                    doEval (theCommand, options);
                }
            });
        }
    }

    static void doConsoleEval (String code) {
        // -1 is the NULL_OPTIONS value, so no options are passed on.
        doConsoleEval (code,-1);
    }

    /**
     * doExecuteCommand inserts a command into the command window and sends it
     * off, always on the event dispatch thread.
     */
    static void doExecuteCommand(final String runCommand) {
        // Off the event dispatch thread the call reposts itself there, so the editor kit is only
        // touched on that thread. A null command is silently ignored.
        if (SwingUtilities.isEventDispatchThread()) {
            Assert._assert( CmdWinEditorKit.getInstance() != null,
                    "doExecuteCommand: The command window editor kit is not available");
            if (runCommand != null) {
                if (sInProg == true) {
                    return;
                } else {
                    try {
                        // When the engine is waiting for input, the text is shown in the window
                        // and fed to the engine as the answer instead of being sent as a new
                        // command.
                        if( sIsWaitingForInput ) {
                            CmdWinEditorKit.getInstance().insertCommand( runCommand );
                            sMatlab.evalConsoleOutput(runCommand);
                        } else {
                            CmdWinEditorKit.getInstance().insertCommandAndSend( runCommand );
                        }
                    } catch (BadLocationException e) {
                        Log.logException(e);
                    }
                }
            }
        } else {
            SwingUtilities.invokeLater( new Runnable(){ public void run(){ doExecuteCommand(runCommand); }});
        }
    }

    /**
     * Set and Unset "PassThrough mode" which will send the next key pressed
     * to MATLAB.
     */
    private static void setPassThrough(boolean isEnabled) {
        // Enabling only creates a listener when not already in bang mode, so repeated enabling
        // adds no second listener; the key listener is used on Unix only. Disabling clears both
        // sPaused and bang mode but fires no state change.
        sPaused = isEnabled;
        if (isEnabled && !sBangMode) {
            if (PlatformInfo.isUnix()) {
                sBangKeyListener = new BangKeyListener();
                sCWView.addKeyListener(sBangKeyListener);
            }
            sBangMode = true;
            fireMLExecutionChanged(0,9);
        } else if (!isEnabled) {
            if (PlatformInfo.isUnix())
                sCWView.removeKeyListener(sBangKeyListener);
            sBangMode = false;
        }
    }

    /**
     * This method takes a String and queues it up for processing the
     * current MATLAB command. It uses the helper class AddCommandTextOnEventThread
     * to queue up this addition correctly on the Event Dispatch Thread.
     */
    private static void addCommandText(final String commandString) {
        // An empty string is dropped. Otherwise addTextFromC runs on the event dispatch thread:
        // directly if already there, else queued.
        if (commandString.length() > 0) {
            if (EventQueue.isDispatchThread())
                addTextFromC(commandString);
            else
                EventQueue.invokeLater(new AddCommandTextOnEventThread(commandString));
        }
    }
    /**
     * Replays a key event coming from C in the command window, or sends the
     * key on to MATLAB when paused. Control and Alt combinations other than
     * Ctrl-C, and menu shortcuts other than "." on the Mac, are ignored.
     */
    public static void processKeyFromC(final KeyEvent event) {
        // Key filter. Ctrl+C passes, Ctrl+X and any Alt combination are dropped, and on the Mac
        // Cmd+. passes while other Cmd combinations are dropped.
        if(((event.isControlDown() && event.getKeyCode() != KeyEvent.VK_C)
            || event.isAltDown())
            || (PlatformInfo.isMacintosh() && (event.getModifiers() & Toolkit.getDefaultToolkit().
                getMenuShortcutKeyMask()) != 0 && event.getKeyCode()!= KeyEvent.VK_PERIOD))
            return;

        // When not paused, the command window is shown and the key is replayed on the view as
        // pressed, typed and released events. The typed event carries '\0' when the key has no
        // character. Up and Down arrows skip the typed event. When paused, only the character goes
        // to the engine, which also ends the pause.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (!sPaused) {
                    MLDesktop.getInstance().showCommandWindow();
                    KeyEvent keyDownEvent = new KeyEvent(sCWView, KeyEvent.KEY_PRESSED,
                        event.getWhen(),event.getModifiers(),event.getKeyCode(),event.getKeyChar());
                    sCWView.processKeyEvent(keyDownEvent);
                    char tempChar = event.getKeyChar();
                    if (event.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
                        tempChar = '\0';
                    KeyEvent keyTypedEvent = new KeyEvent(sCWView, KeyEvent.KEY_TYPED,
                        event.getWhen(),event.getModifiers(),KeyEvent.VK_UNDEFINED,tempChar);
                    KeyEvent keyUpEvent = new KeyEvent(sCWView, KeyEvent.KEY_RELEASED,
                        event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());

                    // if the event isn't either an Up or a Down Arrow, send the character
                    // along.
                    if ((event.getKeyCode() != KeyEvent.VK_UP) && (event.getKeyCode()!= KeyEvent.VK_DOWN))
                        sCWView.processKeyEvent(keyTypedEvent);
                    sCWView.processKeyEvent(keyUpEvent);
                } else {
                    CmdWinMLIF.sendUnPausedMessage(event.getKeyChar());
                }
            }
        });
    }

    /**
     * This method updates the CW with appropriate characters based on the
     * state of the CW.
     */
    private static void addTextFromC(String commandString) {
        // Records where inserted text ends, for sendCurrentCommand. A lone "\n" is not inserted,
        // but because it ends with a newline the current command is still sent, using the end
        // position taken before insertion, or the previous value while initializing.
        try {
            if (!sInitializing)
                sSlashREndPos = sCWDoc.getAfterThePrompt();

            // A lone newline is not inserted after the prompt.
            if (!(commandString.length() == 1  && commandString.equals("\n"))) {
                sCWDoc.insertString(sCWDoc.getAfterThePrompt(), commandString, null);
                sSlashREndPos = sCWDoc.getAfterThePrompt() + commandString.length();
            }
            // if there is a newline at the end of the characters just inserted into
            // the command window, send off the current command

            if (commandString.endsWith("\n"))
                CmdWinEditorKit.getInstance().sendCurrentCommand( sSlashREndPos );

            // If pausing, send key on
            if (sPaused)
                sendUnPausedMessage(commandString.charAt(0));
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    static boolean isPaused() {
        return sPaused;
    }

    static boolean isInBangMode() {
        return sBangMode;
    }

    static boolean isStudentVersion() {
        return sIsStudent;
    }

    static boolean isInitializing () {
        return sInitializing;
    }

    /**
     * Set and Unset paused mode. While paused, the next key typed is sent
     * into MATLAB.
     */
    private static void setPaused(boolean paused) {
        // The listener is added only on the change from not paused to paused, so setPaused(true)
        // twice does not stack listeners. Unpausing removes whatever sMoreKeyListener holds, which
        // setMoreMode also assigns. The copy flag is reset so a stale mark cannot swallow the
        // first key.
        if (isPaused() == false && paused == true) {
            // Start listening for the key that ends the pause
            sMoreKeyListener = new MoreKeyListener();
            setIsKeyStrokeCopy(false);
            sCWView.addKeyListener(sMoreKeyListener);
        } else if (paused == false) {
            // Stop listening once the pause is over
            sCWView.removeKeyListener(sMoreKeyListener);
        }
        sPaused = paused;
    }

    /**
     * Leaves paused mode and sends the given character to MATLAB.
     */
    static void sendUnPausedMessage (final char keyChar) {
        // Clean up any current selections in the command window
        final XCaret caret = (XCaret) sCWView.getCaret();
        caret.setDot(caret.getInsertDot());

        // Paused mode ends before the character is sent, so the more listener is removed and later
        // keys reach the view normally.
        setPaused(false);
        MWMessage theMWMessage =
            new MWMessage(POST_KEY);
        theMWMessage.addInteger("arguments",keyChar);
        if( sBangMode ) {
            sMatlab.eval(keyChar);
        } else {
            Matlab.whenMatlabReady(
            new Runnable() {
                public void run() {
                    sMatlab.eval(keyChar);
                }
            });
        }
    }

    /**
     * Shares sPaused and sMoreKeyListener with setPaused, so disabling either mode removes the
     * same listener field. setWindowSize(-1,0) is called on both enable and disable.
     */
    private static void setMoreMode(boolean isEnabled) {
        sPaused = isEnabled;
        sMatlab.setWindowSize (-1,0);
        if (isEnabled && (! sMoreModeOn)) {
            sMoreKeyListener = new MoreKeyListener();
            setIsKeyStrokeCopy(false);
            sCWView.addKeyListener(sMoreKeyListener);
            sMoreModeOn = true;
        } else if (!isEnabled) {
            sCWView.removeKeyListener(sMoreKeyListener);
            sMoreModeOn = false;
        }
    }

    static void setCWSize (int width, int height) {
        sMatlab.setWindowSize(width,height);
    }

    /**
     * Ignored during initialization. Any pause is dropped before interrupting, so keys typed
     * afterwards go to the view.
     */
    static void sendInterruptMsg() {
        if (!sInitializing) {
            setPaused(false);
            sMatlab.interrupt();
        }
    }

    /**
     * Refreshes sCWView on every call; key listeners and key replay use this field, so it must be
     * called before them.
     */
    public static CmdWinMLIF getInstance() {
        sCWView = XCmdWndView.getInstance();
        return sInterface;
    }

    static MatlabMCR getMatlab () {
        return sMatlab;
    }

    static void invariants() {
    }

    /**
     * Reads the same flag doEval sets and completions clear.
     */
    public static boolean isInInputMode() {
        return (sObserver.isWaitingForResponse());
    }

    /**
     * False before any state change has been fired, since the shared event is still null.
     */
    static boolean isWaitingForContinuation() {
        return ((sChangeEvent != null) &&
            (sChangeEvent.getInterpretedStatus() == 8));
    }

    /**
     * Fires (0,12), then pings. The ping's answer fires (0,10) and ends initialization.
     */
    static void notifyDesktopComplete () {
        fireMLExecutionChanged(0,12);
        pingMatlab();
    }

    /**
     * Ping MATLAB. When it answers, initialization is over and the
     * busy state is updated.
     */
    static void pingMatlab () {
        // An empty eval serves only to get a callback once the engine processes its queue.
        sMatlab.eval("", new MatlabListener() {
            public void matlabEvent(MatlabEvent evt) {
                // If an eval started during initialization, (0,11) is fired again, so listeners
                // end on the state doEval set rather than on (0,10).
                fireMLExecutionChanged(0,10);
                sInitializing = false;
                if (sIsWaitingForResponse)
                    fireMLExecutionChanged(0,11);
            }
        });
    }

    static void toNullPrompt () {
        // The flag is set before the prompt changes, so the observer's later prompt updates will
        // not restore the base prompt until toBasePrompt runs.
        sIgnorePromptChange = true;
        sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            sCWDoc.flushBeforePrompt();
        EventQueue.invokeLater(
            new Runnable() {
                public void run() {
                    try {
                    sCWDoc.replacePrompt();
                } catch (Exception ex){
                        Log.logException(ex);
                }
                }
            });
    }

    /**
     * A call not preceded by toNullPrompt does nothing. Otherwise it clears the flag, restores the
     * base prompt, flushes output and redraws on the event thread.
     */
    static void toBasePrompt () {
        // Only act after a toNullPrompt call.
        if (!sIgnorePromptChange) {
            return;
        }
        sIgnorePromptChange = false;
        sCWDoc.setPrompt(Prompt.getBasePrompt(sIsStudent));
        sCWDoc.flushBeforePrompt();
        EventQueue.invokeLater(
            new Runnable() {
                public void run() {
                    try {
                    sCWDoc.replacePrompt();
                }
                catch (Exception ex)
                {
                        Log.logException(ex);
                }
                }
            });
    }

    /**
     * This class implements the observer needed to configure with MATLAB
     * when you use evalStreamOutput.
     */
    private static class CommandCompletionObserver
        implements CompletionObserver {
        /**
         * Number of parked levels; only whether it is zero matters.
         */
        private static int sIqmStackCount = 0;

        public CommandCompletionObserver () {
        }

        /**
         * Let the CW get the state of things.
         */
        private boolean isWaitingForResponse() {
            return sIsWaitingForResponse;
        }

        /**
         * Maps the input requester to the next prompt, with side effects on modes. Code block
         * status 1 forces requester -1, giving the null prompt and saving syntax state. For
         * example, requester 4 gives the null prompt and enters paused mode; 5 enters more mode;
         * 0, 6 and 8 leave more mode. Unlisted values such as 33 keep the base prompt.
         */
        private static Prompt getNextPrompt(int inputQuery, int cbs,
            boolean fullExit, final int status) {
            Prompt theNextPrompt;
            theNextPrompt = Prompt.getBasePrompt(sIsStudent);

            if (cbs == 1) {
                inputQuery = -1;
                sIsIncompleteCode = true;
                CmdWinSyntaxWrapper.saveState();
            } else {
                sIsIncompleteCode = false;
                CmdWinSyntaxWrapper.cleanState();
            }

            // Any requester except 33 clears the input-wait flag; case 2 sets it again.
            if (inputQuery != 33) {
                sIsWaitingForInput = false;
            }

            switch (inputQuery) {
                case -1:
                    theNextPrompt = Prompt.NULL_PROMPT;
                    break;
                case 0:
                case 6:
                case 8:
                    if (CmdWinMLIF.sMoreModeOn)
                        CmdWinMLIF.setMoreMode(false);
                    theNextPrompt = Prompt.getBasePrompt(CmdWinMLIF.sIsStudent);
                    break;
                case 1:
                    theNextPrompt = Prompt.KEYBOARD_PROMPT;
                    break;
                case 2:
                    sIsWaitingForInput = true;
                    theNextPrompt = Prompt.NULL_PROMPT;
                    break;
                case 3:
                    theNextPrompt = Prompt.KEYBOARD_PROMPT;
                    break;
                case 4:
                    theNextPrompt = Prompt.NULL_PROMPT;
                    CmdWinMLIF.setPaused(true);
                    break;
                case 5:
                    theNextPrompt = Prompt.NULL_PROMPT;
                    CmdWinMLIF.setMoreMode(true);
                    break;
                case 7:
                    CmdWinSyntaxWrapper.cleanState();
                    theNextPrompt = Prompt.getBasePrompt(CmdWinMLIF.sIsStudent);
                    break;
            }

            return theNextPrompt;
        }

        /**
         * For execution statuses 0 to 4, pending output is flushed on the calling thread before
         * the prompt decision is queued on the event thread. Other statuses queue a runnable that
         * does nothing.
         */
        private void replacePrompt(final int status, final Prompt theNextPrompt) {
            if ((Matlab.getExecutionStatus(status) == 4) ||
                    (Matlab.getExecutionStatus(status) == 0) ||
                    (Matlab.getExecutionStatus(status) == 3) ||
                    (Matlab.getExecutionStatus(status) == 2) ||
                    (Matlab.getExecutionStatus(status) == 1)) {
                sCWDoc.flushBeforePrompt();
            }
            EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        Prompt thePrompt = theNextPrompt;

                        int eventStatus = Matlab.getExecutionStatus(status);
                        Assert._assert(eventStatus != EXECUTION_ERROR);

                        switch (eventStatus) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case EXECUTION_ERROR: //Should not get this condition.
                                int isWaitingForInput = Matlab.getInputRequester(status);
                                // Status 4 only records the new prompt without redrawing it.
                                if (eventStatus == 4) {
                                    sCWDoc.setPrompt(theNextPrompt);
                                    return;
                                } else if (isWaitingForInput == 7) {
                                    try {
                                        // Reinsert the prompt on a new line.
                                        sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(true),"\n", null);
                                        if (sCWDoc.getInUsePrompt() == Prompt.TYPEAHEAD_PROMPT)
                                            sCWDoc.setPromptOffset(sCWDoc.getPromptOffset()-1);
                                        if (sCWDoc.getCurrentPrompt() == Prompt.NULL_PROMPT)
                                            sCWDoc.setPrompt(Prompt.getBasePrompt(sIsStudent));
                                        sCWDoc.appendPrompt();
                                        return;
                                    } catch(BadLocationException e) {
                                        Log.logException(e);
                                    }
                                }
                                // A redraw happens when the prompt differs while not paused, when
                                // paused and the current prompt is not null, or always for
                                // statuses 1 and 2.
                                if (((sCWDoc.getCurrentPrompt() != thePrompt) && !sPaused) ||
                                        ((sCWDoc.getCurrentPrompt() != Prompt.NULL_PROMPT) && sPaused) ||
                                        (eventStatus == 2) || (eventStatus == 1)) {
                                    thePrompt = theNextPrompt;
                                    // Prevent inappropriate prompts from being displayed
                                    // during a run
                                    if ((sIqmStackCount != 0 && (theNextPrompt != Prompt.KEYBOARD_PROMPT)) ||
                                        (sChangeEvent.isCommandBusy()) ||
                                            (sIsWaitingForResponse == true && sInitializing == true)) {
                                        thePrompt = Prompt.NULL_PROMPT;
                                    }

                                    try {
                                        // While sIgnorePromptChange is set, a base prompt is
                                        // skipped entirely. Any other prompt clears the flag and
                                        // is drawn.
                                        if (thePrompt == Prompt.getBasePrompt(sIsStudent)) {
                                            if (sIgnorePromptChange)
                                                break;
                                        } else if (sIgnorePromptChange) {
                                            sIgnorePromptChange = false;
                                        }
                                        sCWDoc.setPrompt (thePrompt);
                                        sCWDoc.replacePrompt();
                                    } catch (Exception ex) {
                                        Log.logException(ex);
                                    }
                                }
                                break;
                        }
                    }
                });
        }

        /**
         * Callback function for an MCR CompletionObserver.
         */
        public void completed(int status, Object answer) {
            // Two answer shapes arrive. A LeesCharBuffer is a streamed output chunk. An MWMessage
            // is handled only for family 5 and carries a buffer and an optional status.
            LeesCharBuffer theLeesCharBuffer= null;
            // if this is for evalStreamOutput, then we know we will get
            // a LeesCharBuffer with results. If it isn't a LeesCharBuffer,
            // then it must be a message and need to check if it is an MWMessage.
            if (answer instanceof LeesCharBuffer) {
                theLeesCharBuffer = (LeesCharBuffer)answer;
                // A chunk with execution status 33 keeps the wait flag, so more output for the
                // same eval is still expected.
                if (Matlab.getExecutionStatus(status) != 33)
                    sIsWaitingForResponse = false;
                Prompt thePrompt = displayResultText(status,
                    theLeesCharBuffer.getChars(),theLeesCharBuffer.length(),false);
                theLeesCharBuffer.releaseChars();
                if (thePrompt != null)
                    replacePrompt(status, thePrompt);
            } else if (answer instanceof MWMessage) {
                MWMessage theResultMessage = (MWMessage)answer;
                int familyId = ((Integer)theResultMessage.findData("familyid")).intValue();
                if (familyId == 5) {
                    LeesCharBuffer theBuffer = (LeesCharBuffer)theResultMessage.findData("result");
                    Integer eventResult = (Integer)theResultMessage.findData("status");
                    // A non-zero status field selects a control action: -1 clears the window, -2
                    // homes the view, 34 and 35 adjust the park count, and anything else updates
                    // the prompt without text. The buffer is unlocked afterwards.
                    if ((eventResult != null) && (eventResult.intValue() != 0)) {
                        if (eventResult.intValue() == -1) {
                            clc();
                        } else if (eventResult.intValue() == -2) {
                            home();
                        } else {
                        int eventStatus = Matlab.getExecutionStatus(eventResult);
                        if ((eventStatus == 34) ||
                                (eventStatus == 35)) {
                            updateParkCount(eventStatus);
                        } else {
                            Prompt thePrompt = displayResultText(eventResult, null, 0, true);
                            if (thePrompt != null)
                                replacePrompt(eventResult, thePrompt);
                            }
                        }
                        if (theBuffer != null)
                            theBuffer.unlock();
                    } else {
                        Prompt thePrompt = displayResultText(status,theBuffer.getChars(),
                            theBuffer.length(),true);
                        theBuffer.releaseChars();
                        if (thePrompt != null)
                            replacePrompt(status, thePrompt);
                    }
                }
            }
        }

        /**
         * The prompt is computed first, so its mode side effects happen even when null is
         * returned.
         */
        private Prompt displayResultText(final int status, final char[] theText, int theLength,
            boolean doForced) {
            int inputRequester = Matlab.getInputRequester(status);
            Prompt thePrompt = getNextPrompt(inputRequester,
                Matlab.getCodeBlockStatus(status), false, status);

            // A state change is always fired except for a forced call with execution status 0,
            // non-zero HG status, requester 0, and either the wait flag or incomplete code set.
            // Example: forced, status 0, HG 5, requester 0, waiting true gives no event.
            if (!doForced || (Matlab.getExecutionStatus(status) != 0) ||
                (Matlab.getHGStatus(status) == 0) ||
                    (Matlab.getInputRequester(status) != 0) ||
                        (!sIsWaitingForResponse && !sIsIncompleteCode))
                fireMLExecutionChanged(status, -1);

            // A prompt is returned, and completed then redraws, when there is text, when requester
            // is 7, or when the prompt changes outside the forced, status 0, requester 0 case,
            // unless HG is 0 or 64.
            if (((sCWDoc.getCurrentPrompt() != thePrompt) &&
                    ((doForced == false) || (Matlab.getExecutionStatus(status) != 0) ||
                    (inputRequester != 0) || (Matlab.getHGStatus(status) == 0) ||
                    (Matlab.getHGStatus(status) == 64))) ||
                        (theLength != 0) || (inputRequester == 7)) {

                if (theLength > 0) {
                    // A chunk shorter than the buffer is treated as the last one.
                    boolean lastCall = false;
                    // A chunk shorter than 4094 characters is treated as the last one; a
                    // 4096-character chunk is not, while a 100-character chunk is.
                    if (theLength < 4094)
                        lastCall = true;
                    display(status,theText,theLength,lastCall);
                }
                return thePrompt;
            }
            return null;
        }

        private void display(final int status, final char[] theText,
            int theLength, boolean lastCall) {
            if (theText != null) {
                // Execution status 1 or 2 passes true as the last argument of bufferBeforePrompt;
                // all others pass false.
                if( (Matlab.getExecutionStatus(status) == 2) ||
                        (Matlab.getExecutionStatus(status) == 1) ) {
                    sCWDoc.bufferBeforePrompt(theText,theLength,lastCall,true);
                } else {
                    sCWDoc.bufferBeforePrompt(theText, theLength,lastCall,false);
                }
            }
        }

        private void clc() {
            // Pending output is flushed before the clear is queued on the event thread.
            sCWDoc.flushBeforePrompt();
            EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        sCWDoc.clear();
                        }
                    });
        }


        private void home() {
            // Pending output is flushed before moving the view home on the event thread.
            sCWDoc.flushBeforePrompt();
            EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        sCWView.home();
                    }
                });
        }

        private void updateParkCount(int eventStatus) {
            if (eventStatus == 34) { // up the counter
                sIqmStackCount++;
            } else {
                sIqmStackCount--;
            }
            // The wait flag follows the count: for example, 34, 34, 35 leaves 1, so it is still
            // true; a further 35 makes it false.
            sIsWaitingForResponse = (sIqmStackCount != 0);
        }
    }

    /**
     * Ends paused or more mode on the next real key, sending that key's character to the engine.
     */
    private static class MoreKeyListener extends KeyAdapter {
        // A previous key was pressed
        private boolean shouldUnPause = false;

        /**
         * Acts only after a keyPressed and when the stroke is not marked as a copy. Otherwise it
         * just clears the copy mark, so a marked stroke is skipped once.
         */
        public void keyTyped(KeyEvent event) {
            if (shouldUnPause && !sKeyStrokeIsCopy) {
                    // Do the unpause
                sendUnPausedMessage(event.getKeyChar());
                event.consume();
                shouldUnPause = false;
            } else {
                setIsKeyStrokeCopy(false);
            }
        }

        /**
         * Arrows, Shift, keypad Enter, and Escape on the Mac end the pause at press time and are
         * consumed. Main Enter is consumed at press without being sent here.
         */
        public void keyPressed(KeyEvent event) {
            // A real key was pressed
            shouldUnPause = true;
            if (event.getKeyCode() == KeyEvent.VK_UP ||
                    event.getKeyCode() == KeyEvent.VK_DOWN ||
                        event.getKeyCode() == KeyEvent.VK_LEFT ||
                            event.getKeyCode() == KeyEvent.VK_RIGHT ||
                                event.getKeyCode() == KeyEvent.VK_SHIFT ||
                                    // Enter on the numeric keypad
                                    (event.getKeyCode() == KeyEvent.VK_ENTER && event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) ||
                                    (event.getKeyCode() == KeyEvent.VK_ESCAPE && PlatformInfo.isMacintosh())) {
                sendUnPausedMessage(event.getKeyChar());
                event.consume();
            } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                event.consume();
            }
        }
    }

    /**
     * Used in bang mode on Unix: every typed character after a press goes to the engine except
     * Ctrl+C and Ctrl+V.
     */
    private static class BangKeyListener extends KeyAdapter {
        boolean iKeyPressed = false;
        int iKey = 0;

        /**
         * The key code is remembered so keyTyped, whose own key code is undefined, can recognize
         * Ctrl+C and Ctrl+V.
         */
        public void keyPressed(KeyEvent event) {
            iKeyPressed = true;
            iKey = event.getKeyCode();

        }

        public void keyTyped(KeyEvent event) {
            // Only the first typed event after a press is handled; the flag is reset before any
            // check.
            if (iKeyPressed) {
                iKeyPressed = false;
                // Leave "Ctrl+C" and "Ctrl+V" to copying and pasting.
                if ( (event.isControlDown()) &&
                     ((iKey == KeyEvent.VK_C) || (iKey == KeyEvent.VK_V))
                   )
                    return;
                else {
                    sendUnPausedMessage(event.getKeyChar());
                    event.consume();
                }
            }
        }
    }

    /**
     * Carries a string to the event dispatch thread for addTextFromC.
     */
    private static class AddCommandTextOnEventThread
        implements Runnable {
        private String fCommandString;

        public AddCommandTextOnEventThread(String commandString) {
        fCommandString = commandString;
        }

        public void run() {
        addTextFromC(fCommandString);
        }
    }
    /**
     * True makes MoreKeyListener ignore the next typed key once; every shown call here sets it to
     * false.
     */
    static void setIsKeyStrokeCopy (boolean setValue) {
        sKeyStrokeIsCopy = setValue;
    }
}
