package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A helper implementation of {@link ExecutionDisplayAdapter}.
 * 
 */
public class MExecutionDisplayAdapter implements ExecutionDisplayAdapter {
    private final List<RepaintListener> fRepaintListeners = new ArrayList<RepaintListener>();
    protected static final int NO_LINE = -1;
    private int fCurrentLine;
    private boolean fIsAfterLine;
    private final List<Integer> fStackLines = new ArrayList<Integer>();

    public MExecutionDisplayAdapter() {
        fCurrentLine = NO_LINE;
        fIsAfterLine = false;
    }

    
    public void addListener(final RepaintListener repaintListener) {
        fRepaintListeners.add(repaintListener);
    }

    
    public void removeListener(final RepaintListener repaintListener) {
        fRepaintListeners.remove(repaintListener);
    }

    protected void firePaintNeededEvent() {
        // Iterating over a copy lets listeners add or remove themselves during repaintNeeded
        // without disturbing the loop. Null entries are skipped.
        final List<RepaintListener> repaintListeners = new ArrayList<RepaintListener>(fRepaintListeners);
        for (final RepaintListener repaintListener : repaintListeners) {
            if (repaintListener != null) {
                repaintListener.repaintNeeded();
            }
        }
    }

    protected int getCurrentLine() {
        return fCurrentLine;
    }

    protected boolean isAfterLine() {
        return fIsAfterLine;
    }

    protected void setCurrentLine(final int currentLine) {
        fCurrentLine = currentLine;
    }

    protected void setIsAfterLine(final boolean isAfterLine) {
        fIsAfterLine = isAfterLine;
    }

    
    public void dispose() {
        fRepaintListeners.clear();
    }
    
    protected List<Integer> getStackLines() {
        return fStackLines;
    }

    
	public EnumSet<LineDebugState> getLineDebugState(final int line) {
		final EnumSet<LineDebugState> result = EnumSet.noneOf(LineDebugState.class);

        // Is this line on the top of the stack? We also want to cope with the situation of the current line not being set.
        if (line == getCurrentLine() && getCurrentLine() != NO_LINE) {
            // If the line is just past the event, we want to paint the current line in a special way.
            if (isAfterLine()) {
            	result.add(LineDebugState.EXITING_STACK);
            } else {
            	result.add(LineDebugState.TOP_OF_STACK);
            }
        }

        // Is the current line somewhere on the stack?
        if (fStackLines.contains(line)) {
        	// IN_STACK can be combined with TOP_OF_STACK or EXITING_STACK. Those two never occur
        	// together.
        	result.add(LineDebugState.IN_STACK);
        }

        // The result is never empty. NOT_ON_STACK is returned only when no other state applies.
        return result.isEmpty() ? EnumSet.of(LineDebugState.NOT_ON_STACK) : result;
	}
}
