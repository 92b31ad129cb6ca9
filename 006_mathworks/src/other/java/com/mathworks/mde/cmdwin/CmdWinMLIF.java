package com.mathworks.mde.cmdwin;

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

public class CmdWinMLIF  {

	// Contains logic to drive buffering and syntax based on MATLAB execution
	// status changes.
	private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();

	// *************************************************************************
	//
	// --Constants--
	//
	// *************************************************************************

	/** Message id used for posting a key. */
	private static final int POST_KEY = -13;
        private static final int EXECUTION_ERROR =  130;
	private static final int NULL_OPTIONS = -1;
        
	// *************************************************************************
	//
	// --MLIF members--
	//
	// *************************************************************************
	/** The current MLExecutionEvent as calculated in fireMLExecutionChanged */
	private static MLExecutionEvent sChangeEvent = null;

	/** Contains the listeners registed w/ this class. */
	private static EventListenerList sListenerList = new EventListenerList();

	// Values for previous state. Used to stop duplicate execution changes from
	// propagating through the system.
	private static int sPreviousState = -1;
	private static int sPreviousNonMATLABState = -1;

	/**
	 * While true, the next typed key does not unpause MATLAB, and the flag is then cleared.
	 */
	private static boolean sKeyStrokeIsCopy = false;

	/** Keeps track of whether or not this is a student version. */
	private static boolean sIsStudent = false;

	/** Track whether or not we are still initializing. */
	private static boolean sInitializing = true;

	/** Accessor to MATLAB (C)*/
	private static MatlabMCR sMatlab;

	/** Listens for character strokes when in pause mode */
	private static KeyStrokeListener sKeyStrokeListener = null;
	/** Listens for keys when in pass-thru mode */
	private static BangKeyListener sBangKeyListener = null;

	/** Pause nesting count; greater than zero while paused for input (pause, keyboard, etc.). */
	private static int sPaused = 0;

	/** Used to track if we are currently in pass thru mode. */
	private static boolean sBangMode = false;

	/** End position of the text last inserted after the prompt. */
	private static int sSlashREndPos = 0;

	/** Contains all of the logic to manipulate the command window view. */
	private static XCmdWndView sCWView = null;

	/**
	 * One shared runnable serves every return to the null prompt.
	 */
	private static GoToNullPrompt sGoToNullPrompt = null;

	/** Singleton instance **/
	private static final CmdWinMLIF sInterface = new CmdWinMLIF();

	// *************************************************************************
	//
	// Private constructor to prevent outside instantion.
	//
	// *************************************************************************
	private CmdWinMLIF() {
		// do initialization.
		sMatlab = new MatlabMCR();
		// These fields are declared above sInterface, so their initializers have already run when
		// this constructor executes, and the values set here stay. Moving the singleton above them
		// would let their initializers reset sMatlab, sIsStudent and sGoToNullPrompt afterwards.
		sIsStudent = Matlab.isStudentVersion();
		sGoToNullPrompt = new GoToNullPrompt();
	}

	// *************************************************************************
	//
	//  --Buffering functions--
	//
	// *************************************************************************

	// *************************************************************************
	// Registers a listener and immediately tells it the current state, if any.
	// *************************************************************************
	static void addMLExecutionListener(MLExecutionListener theListener) {
		// A late registrant is told the last propagated state at once. Until any state has been
		// fired, it hears nothing.
		sListenerList.add(MLExecutionListener.class, theListener);
		if (sChangeEvent != null) {
			theListener.stateChanged(sChangeEvent);
		}
	}

	// *************************************************************************
	// Sends the given character to MATLAB. When MATLAB is BangMode, the
	// character is evaluated immediately; otherwise once MATLAB is ready.
	// *************************************************************************
	static void sendMATLABAChar(final char theChar) {

		// build the post-key message for the character
		MWMessage msg = new MWMessage(POST_KEY);
		msg.addInteger("arguments", theChar);

		if (sBangMode) {
			sMatlab.eval(theChar);
		}
                    // Otherwise wait until MATLAB is ready before evaluating.
                else {
                	Matlab.whenMatlabReady(new Runnable() {
				public void run() {
					sMatlab.eval(theChar);
				}
			});
		}
	}

	// *************************************************************************
	/**
	 * Unpauses MATLAB and sends the given character. The character is sent
	 * raw to MATLAB.
	 */
	private static synchronized void unpauseMATLAB(char c) {
		// The check and the unpause are atomic under the class lock. A keystroke that arrives once
		// MATLAB is no longer paused is dropped and not sent.
		pauseInvariants();
		if (sPaused > 0) { // still paused?
			setPaused(false,0); // && unpause
			sendMATLABAChar(c);    		
		}
	}

    // *************************************************************************
    //
    // *************************************************************************
    static void removeMLExecutionListener(MLExecutionListener theListener) {
           sListenerList.remove(MLExecutionListener.class, theListener);
    }

    // *************************************************************************
    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.   The event instance
     * is lazily created using the parameters passed into
     * the fire method.  This method does not notify any
     * listener that is not registered as an MLExecutionListener.
     */
    protected static void fireMLExecutionChanged(int state,
                                                 int nonMATLABState) {
        // The duplicate check, the update of the previous state and the notification run under one
        // lock, so concurrent fires cannot interleave.
        synchronized(MLExecuteServices.class) {
            // These execution statuses are not propagated.
            int status = Matlab.getExecutionStatus(state);
            // Filtered statuses return before sPreviousState is updated. The duplicate check below
            // therefore always compares against the last state that was actually propagated.
            if ( status == 33 ) return;
            else if ( status == 34 || status == 35 ) return;

            // If it's the same event as before, quit.
            if ((sPreviousState == state) &&
                (sPreviousNonMATLABState == nonMATLABState)) {
                return;
            }

            // The previous state is recorded before listeners run. A listener that fires the same
            // state again from inside stateChanged is then dropped as a duplicate.
            sPreviousState = state;
            sPreviousNonMATLABState = nonMATLABState;

            // Guaranteed to return a non-null array
            Object[] listeners = sListenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            // The event instance is lazily created using the parameters passed into
            // the fire method.
            if (sChangeEvent == null) {
                sChangeEvent = MLExecutionEvent.getInstance(sInterface,
                                                            state,
                                                            nonMATLABState);
            }
            else {
                // One event instance is reused and updated in place. A listener that keeps the
                // event will later see newer states, not the one it was notified with.
                sChangeEvent.setStatus(state, nonMATLABState);
            }

            // The listener list holds pairs of (class, listener). Stepping back by 2 from length-2
            // visits each pair, so the most recently added listener hears first.
            for (int i = listeners.length - 2; i >= 0; i -=2) {
                if (listeners[i] == MLExecutionListener.class) {
                     ((MLExecutionListener)listeners[i+1]).stateChanged(sChangeEvent);
                }
            }

            // Highlight only when MATLAB is neither awaiting input nor in bang mode.
            sCWDoc.shouldSyntaxHighlight(!sChangeEvent.isAwaitingInput() && !sChangeEvent.isBangMode());
        }
    }

    // *************************************************************************
	/**
	 * Calls MATLAB's evalStreamOutput (given options). 
	 */
	static void doEval(final String theCommand, int options) {

		// Listeners are told a command is running before evaluation starts. In bang mode on
		// Windows the command goes character by character. In bang mode elsewhere nothing is sent.
		if (sBangMode == false) {
			// Report that a command is executing before evaluating it.
			fireMLExecutionChanged(0, 11);
                        // NULL_OPTIONS selects the overload that takes no options argument.
                        if ( options == NULL_OPTIONS ) sMatlab.evalStreamOutput(theCommand, null);
                        else sMatlab.evalStreamOutput(theCommand, null, options);
		} else if (sBangMode && PlatformInfo.isWindows()) { 
			for (int i=0; i<theCommand.length(); i++) {
				sendMATLABAChar(theCommand.charAt(i));
			}
		} 
		// else -> BANG MODE is on and not on Windows. The command is not sent.
	}

    // *************************************************************************
	static void doEval(final String theCommand) {
            doEval(theCommand, NULL_OPTIONS);
        }
    // *************************************************************************
    
    /**
	 * Calls MATLAB's evalConsoleOutput (given options). 
	 */
	static void doConsoleEval(final String theCommand, int options) { 

		// Make sure a command currently isn't being typed.
		if ((sCWDoc.getCurrentPrompt() == Prompt.NULL_PROMPT) ||
			(sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT)) {
                        // The command runs directly only when nothing is being typed, that is, at
                        // the null or input prompt.
                        if ( options == NULL_OPTIONS ) sMatlab.evalConsoleOutput(theCommand);
                        else sMatlab.evalConsoleOutput(theCommand, null, options);
		} else {
			// Otherwise, switch to the NULL prompt on the event thread and
			// evaluate the command from there.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The prompt is reset first, then the command goes through doEval, which
					// streams its output rather than using console output.
					sCWDoc.setPrompt(Prompt.NULL_PROMPT);
					try {
						sCWDoc.replacePrompt();
					} catch (javax.swing.text.BadLocationException e) {
						Log.logException(e);
					}
					doEval(theCommand, options);
				}
			});
		}
	}
    
	// *************************************************************************
	static void doConsoleEval(final String theCommand) { doConsoleEval(theCommand, NULL_OPTIONS); }
	
	// *************************************************************************
	// Inserts a MATLAB command stored in a String variable into the command
	// window and issues it.
	// *************************************************************************
	static void doExecuteCommand(final String runCommand) {
		// Work is redone on the event dispatch thread when called from elsewhere. A null command
		// is ignored.
		if (SwingUtilities.isEventDispatchThread()) {
			Assert._assert(CmdWinEditorKit.getInstance() != null,
											   "doExecuteCommand: The command window editor kit is not available");
			if (runCommand != null) {
				try {
					if (sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT) {
						// At the input prompt the command is inserted and
						// evaluated through the console output.
						CmdWinEditorKit.getInstance().insertCommand(runCommand);
						// At the input prompt the text is only inserted, and evaluation happens
						// here. Elsewhere the editor kit both inserts and sends.
						sMatlab.evalConsoleOutput(runCommand);
					}
					else {
						CmdWinEditorKit.getInstance().insertCommandAndSend(runCommand);
					}
				}
				catch (BadLocationException e) {
					Log.logException(e);
				}
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doExecuteCommand(runCommand);
				}});
		} 
	}

	// *************************************************************************
	// FORCES pause mode OFF, regardless of how many pause levels are active.
	// *************************************************************************
	private static synchronized void forcePausedOff() {
		// Forcing the count to 1 lets a single setPaused(false) reach zero. That runs the
		// last-unpause cleanup once, however deeply pauses were nested.
		if (sPaused > 0) {
			sPaused = 1;
			setPaused(false,0); // && unpause
		}
		pauseInvariants();
	}

	// *************************************************************************
	// Sanity checks for pause stuff
	// *************************************************************************
	private static void pauseInvariants() {
		assert(sPaused >= 0);
	}

	// *************************************************************************
	// Places this logic into pass-thru mode or out of it. In pass thru mode, every
	// typed character is sent to MATLAB separately.
	// *************************************************************************
	private static void setPassThrough(boolean enable) {
		// Enabling when already on does nothing, so no second listener is added and no duplicate
		// state is fired. Disabling always clears the flag. Only Unix uses the key listener.
		if (enable && (sBangMode == false)) {
			if (PlatformInfo.isUnix()) {
				if (sBangKeyListener == null) {
					sBangKeyListener = new BangKeyListener();
				}
				sCWView.addKeyListener(sBangKeyListener);
			}
			sBangMode = true;
			fireMLExecutionChanged(0, 9);
		} else if (!enable) {
			// turn off pass thru mode if it's on!
			if (PlatformInfo.isUnix()) {
				sCWView.removeKeyListener(sBangKeyListener);
			}
			sBangMode = false;
		}
	}

	// *************************************************************************
	/**
	 * Process the specified String as a command.  This routine inserts the
	 * specified String at the MCODE prompt.
	 */
	private static void addCommandText(String text) {
		// Empty text must never reach addTextFromC, because that method reads text.charAt(0).
		if (text.length() > 0) {
			// The text is added on the event dispatch thread.
			if (EventQueue.isDispatchThread()) {
				addTextFromC(text);
			}
			else {
				EventQueue.invokeLater(new AddCommandTextOnEventThread(text));
			}
		}
	}

	// *************************************************************************
	//
	// Replays a key event received from native code on the command window view,
	// or unpauses MATLAB with the key when paused. Control (except Ctrl+C), Alt
	// and Mac menu shortcut (except with period) keys are ignored.
	// *************************************************************************
	public static void processKeyFromC(final KeyEvent event) {
		// Keys pass only if Control is up or the key is C, Alt is up, and on Mac the menu shortcut
		// modifier is absent unless the key is period. Everything else returns here.
		if ((!event.isControlDown() || (event.getKeyCode() == KeyEvent.VK_C)) &&
		    (!(event.isAltDown()))
		    && !((PlatformInfo.isMacintosh())
			 && ((event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0)
			 && (event.getKeyCode() != KeyEvent.VK_PERIOD))
			) 
		{ // key is handled below
		} else { return; }
		
		EventQueue.invokeLater (new Runnable() {
				public void run() {
					if (!isPaused()) {
						MLDesktop.getInstance().showCommandWindow();
                        KeyEvent forwardEvent;
                        // A pressed, typed, released sequence is rebuilt on the view, in the same
                        // order AWT delivers it. A KEY_TYPED event carries no key code, hence the
                        // 0.
                        forwardEvent = new KeyEvent(sCWView, KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
                        sCWView.processKeyEvent(forwardEvent);
                                                char c;
                                                c = event.getKeyChar();
                                                // KEY_TYPED needs a real character, so an undefined
                                                // character becomes 0.
                                                if (event.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
                                                    c = (char)0;
                                                }
                        forwardEvent = new KeyEvent(sCWView, KeyEvent.KEY_TYPED, event.getWhen(), event.getModifiers(), 0, c);
                        KeyEvent forwardEventCR = forwardEvent; // keeps the typed event while the released event is built
                        forwardEvent = new KeyEvent(sCWView, KeyEvent.KEY_RELEASED, event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
                        // The arrow keys used here produce no KEY_TYPED in AWT, so none is
                        // replayed for them.
                        if ((event.getKeyCode() == KeyEvent.VK_UP) ||
                            (event.getKeyCode() == KeyEvent.VK_DOWN)) { // no typed event for up/down
                        } else {
                            sCWView.processKeyEvent(forwardEventCR);
                        }
                        sCWView.processKeyEvent(forwardEvent);
					} else { // paused -- pass key to MATLAB
						// While paused, the key is not replayed. Its raw character goes to MATLAB
						// instead.
						unpauseMATLAB(event.getKeyChar());
					}
				}
			});
	}

	// *************************************************************************
	// Inserts text coming from native code after the prompt, sends the current
	// command when the text ends with a newline, and unpauses MATLAB.
	// *************************************************************************
	private static void addTextFromC(String text) {
		try {
			if(!sInitializing) {
				// During initialization the end position is left as is. Afterwards it starts at
				// the prompt offset, so a lone newline sends from there.
				sSlashREndPos = sCWDoc.getAfterThePrompt();
			}
			// A lone newline is not inserted, but it still sends the current command at
			// sSlashREndPos and unpauses with '\n'.
			if(text.length()==1 && text.equals("\n")) {
				// Ignore single returns
			} else {
				sCWDoc.insertString(sCWDoc.getAfterThePrompt(),
									text,
								    null);
				// The end position is the prompt offset read after the insert, plus the text
				// length. For example, an offset of 100 and "abc\n" give 104.
				sSlashREndPos = sCWDoc.getAfterThePrompt() + text.length();
			}
			if(text.endsWith("\n")) {
				// Execute the line.
				CmdWinEditorKit.getInstance().sendCurrentCommand(sSlashREndPos);
			} 

			// UNPAUSE MATLAB with the first character of the string being
			// entered.
			unpauseMATLAB(text.charAt(0));
		}
		catch (BadLocationException e) {
			Log.logException(e);
		}
	}

	// *************************************************************************
	// DOCUMENT METHODS
	// *************************************************************************
        
	/**
	 * Event for calling MLIF#addTextFromC on the Event Thread.
	 */     
	private static class AddCommandTextOnEventThread implements Runnable {
		private String fCommandString;
		public AddCommandTextOnEventThread(String commandString) {
			fCommandString = commandString;
		}
		public void run() {
			CmdWinMLIF.addTextFromC(fCommandString);
		}
	}

	// *************************************************************************
	// Returns the document to the null prompt.
	// *************************************************************************
	private static class GoToNullPrompt implements Runnable {
		public void run() {
			sCWDoc.setPrompt(Prompt.NULL_PROMPT);
			try {
				sCWDoc.replacePrompt();
			} catch (BadLocationException e) {
				Log.logException(e);
			}
		}
	}

        

	// *************************************************************************
	// In pass-thru mode, sends each typed character straight to MATLAB,
	// except Ctrl+C and Ctrl+V.
	// *************************************************************************
  	private static class BangKeyListener extends KeyAdapter {
			boolean iKeyPressed = false;
			int iKey = 0;
    		public void keyPressed(KeyEvent ke) {
				iKeyPressed = true;
				iKey = ke.getKeyCode();
  			}
  		public void keyTyped(KeyEvent ke) {
			// Only a character that follows a key press is sent. Ctrl+C and Ctrl+V are left
			// unconsumed so the view still handles copy and paste. Other characters are consumed
			// so they are not also inserted into the view.
			if (iKeyPressed) { // only handle characters that follow a key press
				iKeyPressed = false;
				if (ke.isControlDown() &&
					((iKey == KeyEvent.VK_C) || (iKey == KeyEvent.VK_V))) {
					// do nothing - this is copy or paste
				} else {
					sendMATLABAChar(ke.getKeyChar());
					ke.consume();
				} 
			}
  			
  		}
  	}

	// *************************************************************************
	//
	// *************************************************************************
	static boolean isInBangMode() {
		return sBangMode;
	}

	// *************************************************************************
	//
	// *************************************************************************
	private static boolean isPaused() {
		return (sPaused > 0);
	}

	// *************************************************************************
	// Whether this is a student version.
	// *************************************************************************
	static boolean isStudentVersion() {
		return sIsStudent;
	}
	// *************************************************************************
	// Whether MATLAB has not yet answered the initial ping.
	// *************************************************************************
	static boolean isInitializing() {
		return sInitializing;
	}
    
	// *************************************************************************
	/** 
	 * Turns keyboard mode on and off, cumulatively. Pauses on the first time,
	 * and removes the pause when the count has returned to Zero.
	 */
	private static synchronized void setPaused(boolean paused, int requester) {

		if (paused) {
			// Only the first pause adds the listener and shows the requester's prompt. Nested
			// pauses just raise the count.
			if (++sPaused == 1) {
				// Add the special appropriate key listener to the command window.
				if (sKeyStrokeListener == null) {
					sKeyStrokeListener = new KeyStrokeListener();
				}
                                                                
				// Any copy mark left from an earlier pause is cleared, so the first keystroke of
				// this pause can unpause.
				setIsKeyStrokeCopy(false);
				sCWView.addKeyListener(sKeyStrokeListener);

				final Prompt prompt = getNextPrompt(requester);

				// Show the prompt for the requester on the event thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// Set the prompt to the appropriate context.
						sCWDoc.setPrompt(prompt);   
						try {
                                                    sCWDoc.replacePrompt();
                                                } catch (BadLocationException e) {
							Log.logException(e);
						}
					}
				});
			}
		}
		else {
			// Only the last unpause removes the key listener and restores the null prompt. Callers
			// must only unpause while sPaused > 0, or the count goes negative and pauseInvariants
			// fails.
			if (--sPaused == 0) {
				sCWView.removeKeyListener(sKeyStrokeListener);
				if (EventQueue.isDispatchThread()) {
					sGoToNullPrompt.run();
				} else {
					EventQueue.invokeLater(sGoToNullPrompt);
				}
			}
		}
		pauseInvariants();
	}

	// *************************************************************************
	/**
	 * Interrupts execution. Resets pause mode and puts a fresh prompt in
	 * the document before interrupting MATLAB.
	 */
	static void sendInterruptMsg() {
		// Interrupts are ignored until initialization ends. Pause mode is cleared and the document
		// gets a fresh prompt before MATLAB is interrupted.
		if (! sInitializing) {
			forcePausedOff();

			// Insert a return in the command window when needed.
			try {

				// A newline is added at a command prompt, or when the prompt line holds text after
				// the prompt, so the new prompt starts on its own line.
				if (Prompt.isCommandPrompt(sCWDoc.getCurrentPrompt()) ||
					(sCWDoc.getAfterThePrompt() != sCWDoc.getPromptLineEndOffset(true))) {
					sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(true), "\n", null);
				}

				// Insert the prompt.
				sCWDoc.appendPrompt();
			} catch (BadLocationException e) {
				Log.logException(e);
			}

			sMatlab.interrupt();
		}
	}

	// *************************************************************************
	/**
	 * Passes the size of the command window to MATLAB.
	 */
	static void setCWSize(int nHorzChars, int nVertChars) {
		sMatlab.setWindowSize(nHorzChars, nVertChars);
	}
	// *************************************************************************
	//
	// --XInterface methods (Abstract--
	//
	// *************************************************************************
	public static CmdWinMLIF getInstance() {
		// sCWView stays null until the first call here. setPassThrough, setPaused, processKeyFromC
		// and home all use it, so getInstance must run before any of them.
		sCWView = XCmdWndView.getInstance();
		return sInterface;
	}

	static MatlabMCR getMatlab() {
		return sMatlab;
	}

	static boolean isWaitingForContinuation() {
		// This is false until the first state has been fired.
		return ((sChangeEvent != null) &&
				sChangeEvent.getInterpretedStatus() == 8);
	}

	// *************************************************************************
	// Lets the command window know the desktop is ready.
	// *************************************************************************

	static void notifyDesktopComplete() {
		fireMLExecutionChanged(0, 12);

		pingMatlab();
	}

        
	// *************************************************************************
	// Evaluates an empty command; its completion ends initialization.
	// *************************************************************************
	static void pingMatlab() {
		sMatlab.eval("",
		             new MatlabListener() {
		                    // The listener runs when the evaluation completes. Initialization is
		                    // cleared only after state 10 is fired, and state 11 follows only at
		                    // the null prompt.
		                    public void matlabEvent(MatlabEvent event) {
                                        fireMLExecutionChanged(0, 10);
		                    			sInitializing = false;
		                    			if (sCWDoc.getCurrentPrompt() == Prompt.NULL_PROMPT) {
		                    				 fireMLExecutionChanged(0, 11);
		                    			}
		                                    }
		              });
	}

	// *************************************************************************
	// Gives the appropriate next COMMAND prompt.
	// *************************************************************************
	private static Prompt getNextPrompt(int requester) {
		Prompt prompt = null;
		// Requesters 1 and 3 both give the keyboard prompt, and -1 gives the null prompt. Any
		// other value gives the base prompt chosen by the student flag cached at construction.
		switch (requester) {
			case 1:
				prompt = Prompt.KEYBOARD_PROMPT;
				break;
			case 3:
				prompt = Prompt.KEYBOARD_PROMPT;
				break;
			case 2:
				prompt = Prompt.INPUT_PROMPT;
				break;
			case 8:
				prompt = Prompt.MORE_PROMPT;
				break;
			case 4:
				prompt = Prompt.PAUSE_PROMPT;
				break;
			case -1:
				prompt = Prompt.NULL_PROMPT;
				break;
			case 7:
				prompt = Prompt.INCOMPLETE_BLOCK_PROMPT;
				break;
			default:
				prompt = Prompt.getBasePrompt(sIsStudent);
		}
		return prompt;
	}

	private static void inputRequested(final int status) {
		// The nonMATLAB state is -1 here. The syntax state is saved only when the block status is
		// 1 and cleaned otherwise.
		fireMLExecutionChanged(status, -1);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// SYNTAX ----------------------------------------------------------

				int blockStatus = Matlab.getCodeBlockStatus(status);
				if (blockStatus == 1) {
					CmdWinSyntaxWrapper.saveState();
				} else {
					CmdWinSyntaxWrapper.cleanState();
				}
			
				// Next Prompt
				Prompt prompt = getNextPrompt(Matlab.getInputRequester(status)); 
			
				// Only update the prompt in the document if we actually have a new prompt.
				if (prompt != sCWDoc.getCurrentPrompt()) {
					// The prompt is replaced only when it differs, so the document is not
					// rewritten for an unchanged prompt.
					sCWDoc.setPrompt(prompt);
					try {
						sCWDoc.replacePrompt();
					} catch (BadLocationException e) {
						Log.logException(e);
					}
				}
			}
		});

	}
    
	// *************************************************************************
	//  Pauses until a key is pressed.
	// *************************************************************************
	private static void keyStrokeRequested(int requester) {
		setPaused(true, requester);
	}


	// *************************************************************************
	// Reports entering or leaving profiler mode.
	// *************************************************************************
	private static void profilerActive(boolean active) {
		fireMLExecutionChanged(0,
							   active ? 14 :
							   			                  		15);
	}

	// *************************************************************************
	// Helps deal with cases where the base prompt may change, such as when we enter
	// the debugger, but MATLAB still expects a complete command. This captures other
	// continuation cases as well.
	// *************************************************************************
	static void toNullPrompt() {
		// The flag arms toBasePrompt. Without an earlier toNullPrompt, toBasePrompt does nothing.
		sIgnorePromptChange = true;
		EventQueue.invokeLater(sGoToNullPrompt);
	}

	// *************************************************************************
	// Helps deal with cases where the base prompt may change, such as when we exit
	// the debugger, but MATLAB still expects a complete command.
	// *************************************************************************
	static boolean sIgnorePromptChange = false;

	static void toBasePrompt() {
		// Ignore if we need to do nothing.
		if (!sIgnorePromptChange) return;
		sIgnorePromptChange = false;
	    // The prompt changes at once, but the document text is replaced later on the event thread.
	    sCWDoc.setPrompt(Prompt.getBasePrompt(sIsStudent));

                EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						sCWDoc.replacePrompt();
					} catch (Exception e) {
						Log.logException(e);
					}
				}
			});
	}

	// *************************************************************************
	// Clears the command window document.
	// *************************************************************************
	private static void clc() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				sCWDoc.clear();
			}
		});
	}
	// *************************************************************************
	//
	// *************************************************************************
	private static void home() {
		EventQueue.invokeLater(new Runnable() {
				public void run() {
					sCWView.home();
				}
			});
	}
	
	// *************************************************************************
	/**
	 *  Flushes the given characters to the document ahead of the prompt.
	 */
	void bufferBeforePrompt(char[] b, int c2, boolean initialized) {
		// Flushes b[0] up to but not including b[c2].
		sCWDoc.flushBuffer(b, 0, c2, initialized);
	}
	
	static void setIsKeyStrokeCopy(boolean isCopy) {
		// Marks key strokes that belong to a copy, so they do not unpause MATLAB.
		sKeyStrokeIsCopy = isCopy;  
	}

	// *************************************************************************
	// Unpauses MATLAB on key strokes while paused.
	// *************************************************************************
	private static class KeyStrokeListener extends KeyAdapter {
    private boolean shouldUnPause = false;

		// *****************************************************************
		public void keyTyped(java.awt.event.KeyEvent event) {
			// A key unpauses only once per key press, and not when marked as a copy. A typed event
			// that does not unpause clears the copy mark, so the mark covers one keystroke.
			if(shouldUnPause && !sKeyStrokeIsCopy) {
				unpauseMATLAB(event.getKeyChar());
				event.consume();
				shouldUnPause = false;
			} else {
				setIsKeyStrokeCopy(false);
			}
		}	

		public void keyPressed(java.awt.event.KeyEvent event) {
			shouldUnPause = true;
			// Arrow keys, shift, the keypad return and (on Mac) escape
			// unpause MATLAB directly.
			if((event.getKeyCode()== KeyEvent.VK_UP) ||
					(event.getKeyCode()==KeyEvent.VK_DOWN) ||
					(event.getKeyCode()== KeyEvent.VK_LEFT) ||
					(event.getKeyCode()== KeyEvent.VK_RIGHT) ||
					(event.getKeyCode()== KeyEvent.VK_SHIFT) || // shift
					((event.getKeyCode()==KeyEvent.VK_ENTER) && (event.getKeyLocation()== 4 /*KeyEvent.KEY_LOCATION_NUMPAD*/)) // Keypad return
					|| ((event.getKeyCode() == KeyEvent.VK_ESCAPE) && (PlatformInfo.isMacintosh()))
					) { 
				unpauseMATLAB(event.getKeyChar());
				event.consume();
			} else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
				// Swallow enter while paused.
				event.consume();
			}
		}
	}
}
