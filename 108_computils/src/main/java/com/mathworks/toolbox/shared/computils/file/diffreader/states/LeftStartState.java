/*
 * Checks the opening marker of a conflict block: the first seven bytes must all be '<'. After them
 * the rest of that line is skipped, and its newline hands control to LeftReadState.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

/**
 * State associated with the start of a diff
 */
public class LeftStartState extends LinkedState
{

    private int fCounter;

    private boolean fValid;

    public LeftStartState(DiffReader diffReader)
    {
        super(new LeftReadState(diffReader), diffReader);
        fCounter = 0;
        fValid = true;
    }

    @Override
    public boolean read(int aByte)
    {
        if (fCounter < 7)
        {
            if (aByte == '<')
            {
                fCounter++;
            }
            else
            {
                // Any other byte among the first seven, as in "<<x", marks the block invalid and
                // returns true.
                fValid = false;
                return true;
            }
        }
        else
        {
            if (aByte == '\n')
            {
                moveToNextState();
            }
        }
        return false;
    }

    @Override
    public boolean isValid()
    {
        return fValid && super.isValid();
    }
}
