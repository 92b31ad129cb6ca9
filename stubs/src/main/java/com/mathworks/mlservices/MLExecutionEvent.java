package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

import javax.swing.event.ChangeEvent;

/*
 * Stand-in for the host's event class com.mathworks.mlservices.MLExecutionEvent (not in any part).
 * Called members only. It carries the engine's packed state (see Matlab.getExecutionStatus) and a
 * state from outside the engine (-1 for none), and interprets them as the status numbers the desktop
 * shows (indices of its status texts): 0 waiting, 1 idle, 2 idle and profiling, 3 busy, 4 busy and
 * profiling, 5 paused, 6 at a breakpoint, 7 awaiting input, 8 completing a block, 10 start-up
 * complete. The outside states are 10 (start-up complete), 11 (a command is sent), 12 (the
 * desktop is complete, still waiting for the engine), 14 and 15 (profiler on and off).
 */
public class MLExecutionEvent extends ChangeEvent {
    private int fState;
    private int fNonMATLABState;
    private boolean fProfiling;
    private int fPreviousStatus = 0;
    private boolean fHasStatus;

    public MLExecutionEvent(Object source, int state, int nonMATLABState) {
        super(source);
        setStatus(state, nonMATLABState);
    }

    public static MLExecutionEvent getInstance(Object source, int state, int nonMATLABState) {
        return new MLExecutionEvent(source, state, nonMATLABState);
    }

    /** The event is reused: the status before this one is kept, to tell entering a mode. */
    public void setStatus(int state, int nonMATLABState) {
        if (fHasStatus) {
            fPreviousStatus = getInterpretedStatus();
        }
        fHasStatus = true;
        fState = state;
        fNonMATLABState = nonMATLABState;
        if (nonMATLABState == 14) {
            fProfiling = true;
        } else if (nonMATLABState == 15) {
            fProfiling = false;
        } else if (nonMATLABState == -1) {
            fProfiling = Matlab.getProfilerStatus(state) != 0;
        }
    }

    public int getInterpretedStatus() {
        switch (fNonMATLABState) {
            case 10:
                return 10;
            case 11:
                return fProfiling ? 4 : 3;
            case 12:
                return 0;
            case 14:
            case 15:
                return fProfiling ? 2 : 1;
            default:
                break;
        }
        if (Matlab.getCodeBlockStatus(fState) == Matlab.INCOMPLETE_CODE_BLOCK) {
            return 8;
        }
        switch (Matlab.getInputRequester(fState)) {
            case Matlab.BASE_PROMPT:
                return fProfiling ? 2 : 1;
            case Matlab.DEBUG_PROMPT:
            case Matlab.KEYBOARD_PROMPT:
                return 6;
            case Matlab.INPUT_PROMPT:
                return 7;
            case Matlab.PAUSE_PROMPT:
            case Matlab.MORE_PROMPT:
                return 5;
            default:
                return fProfiling ? 4 : 3;
        }
    }

    /** The engine's packed state as it came, for Matlab's getters to take apart. */
    public int getRawStatus() {
        return fState;
    }

    public boolean isAwaitingInput() {
        return getInterpretedStatus() == 7;
    }

    public boolean isBangMode() {
        return fNonMATLABState == -1 && Matlab.getInputRequester(fState) == Matlab.BANG_PROMPT;
    }

    public boolean isCommandBusy() {
        int status = getInterpretedStatus();
        return status == 3 || status == 4;
    }

    public boolean isEnteringInputMode() {
        return getInterpretedStatus() == 7 && fPreviousStatus != 7;
    }

    public boolean isEnteringKeyboardMode() {
        return getInterpretedStatus() == 6 && fPreviousStatus != 6;
    }

    public boolean isAtKeyboard() {
        return getInterpretedStatus() == 6;
    }

    /** A command has just finished: busy before, not now. */
    public boolean isCommandOver() {
        return (fPreviousStatus == 3 || fPreviousStatus == 4) && !isCommandBusy();
    }

    /** A command sent from the Command Window is still running. */
    public boolean isCommandInProgress() {
        return fNonMATLABState == 11 || isCommandBusy();
    }

    /** Graphics is busy while rendering or running a callback. */
    public boolean getHGBusy() {
        return (Matlab.getHGStatus(fState) & (Matlab.HG_RENDERING | Matlab.HG_CALLBACK_RUNNING)) != 0;
    }
}
