/*
 * Base for states whose successor is built once at construction. moveToNextState asks the
 * DiffReader to switch to it, and isValid stays false unless a subclass overrides it.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

public abstract class LinkedState implements DiffReaderState {

    private final DiffReaderState fNextState;
    private final DiffReader fDiffReader;

    protected LinkedState(DiffReaderState nextState, DiffReader diffReader) {
        fNextState = nextState;
        fDiffReader = diffReader;
    }
    
    protected void moveToNextState() {
        fDiffReader.setState(fNextState);
    }

    @Override
    public boolean isValid() {
        return false;
    }

}
