/*
 * Collects the right-side bytes that follow the left data until a closing run of seven '>' is met.
 * It stores them in the DiffReader without that run, then moves on to ValidState. fCounter tracks
 * the '>' run and resets on any other byte before it reaches seven.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State associated with reading the right data from a diff file
 */
public class RightReadState extends LinkedState
{

    private int fCounter;

    private final List<Integer> fDataBuffer;

    private boolean fIsValid;

    private final DiffReader fDiffReader;

    public RightReadState(DiffReader diffReader)
    {
        super(new ValidState(), diffReader);

        fCounter = 0;
        fDataBuffer = new ArrayList<Integer>();
        fIsValid = false;
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(int aByte)
    {
        fCounter++;
        if (fCounter >= 7)
        {
            if (aByte == ' ')
            {
                fIsValid = true;
                // For "xy\n>>>>>>> theirs\n" the space arrives with the buffer holding "xy\n" plus
                // seven '>', so trimming 7 leaves "xy\n". Later bytes are no longer buffered.
                fDiffReader.setRData(fDataBuffer.subList(0, fDataBuffer.size() - 7));
            }

            // A newline straight after the markers (a marker with no label) also ends the right
            // data; any other line with no space is kept as right data.
            if(aByte == '\n')
            {
                if (!fIsValid && endsWithMarker())
                {
                    fIsValid = true;
                    fDiffReader.setRData(fDataBuffer.subList(0, fDataBuffer.size() - 7));
                }
                if (fIsValid)
                {
                    moveToNextState();
                    return true;
                }
                fCounter = 0;
            }
        }

        if (fCounter < 7 && aByte != '>')
        {
            fCounter = 0;
        }

        if (!fIsValid)
        {
            fDataBuffer.add(aByte);
        }
        return false;
    }

    private boolean endsWithMarker()
    {
        final int size = fDataBuffer.size();
        // This runs before the newline is added, so the last seven buffered bytes are the ones
        // just before it.
        return size >= 7 && Collections.frequency(fDataBuffer.subList(size - 7, size), (int) '>') == 7;
    }

    @Override
    public boolean isValid()
    {
        // True only after the closing marker has been recognised.
        return fIsValid;
    }
}
