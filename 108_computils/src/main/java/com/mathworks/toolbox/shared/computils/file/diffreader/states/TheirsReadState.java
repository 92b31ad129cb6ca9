package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

/**
 * State machine which distinguishes "theirs" content else.
 */
public class TheirsReadState extends LinkedState
{
    private int fCounter = 0;
    private final List<Integer> fDataBuffer = new ArrayList<>();
    private final DiffReader fDiffReader;
    private boolean fIsValid = false;

    public TheirsReadState(final DiffReader diffReader)
    {
        super(new ValidState(), diffReader);
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(final int character)
    {
        // The counter is incremented before it is tested, so the seventh '>' gives 7, and 7 is
        // dropped below.
        ++fCounter;
        if (fCounter >= 7)
        {
            // A space after seven '>' marks the region valid and stops buffering. A newline
            // straight after the markers moves on without recording theirs data.
            if (character == ' ')
            {
                fIsValid = true;
                fDiffReader.setTheirsData(fDataBuffer.subList(0, (fDataBuffer.size() - 7)));
            }
            if (character == '\n')
            {
                moveToNextState();
                return true;
            }
        }

        // A character other than '>' before the run is complete restarts the count at 0.
        if (fCounter < 7 && character != '>')
        {
            fCounter = 0;
        }
        if (!fIsValid)
        {
            fDataBuffer.add(character);
        }

        return false;
    }

    @Override
    public boolean isValid()
    {
        return fIsValid;
    }
}
