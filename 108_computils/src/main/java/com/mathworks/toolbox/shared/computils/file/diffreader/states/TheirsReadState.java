package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.Collections;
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
            // straight after the markers (a marker with no label) does the same; any other line
            // is kept as theirs data.
            if (character == ' ')
            {
                fIsValid = true;
                fDiffReader.setTheirsData(fDataBuffer.subList(0, (fDataBuffer.size() - 7)));
            }
            if (character == '\n')
            {
                if (!fIsValid && endsWithMarker())
                {
                    fIsValid = true;
                    fDiffReader.setTheirsData(fDataBuffer.subList(0, (fDataBuffer.size() - 7)));
                }
                if (fIsValid)
                {
                    moveToNextState();
                    return true;
                }
                fCounter = 0;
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

    private boolean endsWithMarker()
    {
        final int size = fDataBuffer.size();
        return size >= 7 && Collections.frequency(fDataBuffer.subList(size - 7, size), (int) '>') == 7;
    }

    @Override
    public boolean isValid()
    {
        return fIsValid;
    }
}
