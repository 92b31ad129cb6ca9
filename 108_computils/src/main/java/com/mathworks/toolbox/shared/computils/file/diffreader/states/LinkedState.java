/*
 * Base for states that advance to one fixed successor, chosen at construction, by replacing the
 * reader's current state.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

/**
 * A {@link DiffReaderState} which relies on a next state for progression.
 */
public abstract class LinkedState implements DiffReaderState
{
    private final DiffReaderState fNextState;
    private final DiffReader fDiffReader;

    protected LinkedState(final DiffReaderState nextState, final DiffReader diffReader)
    {
        fNextState = nextState;
        fDiffReader = diffReader;
    }

    protected void moveToNextState()
    {
        fDiffReader.setState(fNextState);
    }

    @Override
    public boolean isValid()
    {
        // Subclasses stay invalid unless they override this, as TheirsReadState does once its
        // closing marker is seen.
        return false;
    }
}
