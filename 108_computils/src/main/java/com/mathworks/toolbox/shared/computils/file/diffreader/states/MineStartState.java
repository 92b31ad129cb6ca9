/*
 * Checks that the input opens with seven '<', then skips the rest of that line and passes control
 * to a MineReadState.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

/**
 * State machine which distinguishes "mine" content else.
 */
public class MineStartState extends LinkedState
{
    private int fCounter = 0;

    public MineStartState(final DiffReader reader)
    {
        super(new MineReadState(reader), reader);
    }

    @Override
    public boolean read(final int character)
    {
        if (fCounter < 7)
        {
            if (character == '<')
            {
                ++fCounter;
            }
            else
            {
                // Any other character among the first seven returns true, and the state does not
                // advance.
                return true;
            }
        }
        else if (character == '\n')
        {
            moveToNextState();
        }
        return false;
    }
}
