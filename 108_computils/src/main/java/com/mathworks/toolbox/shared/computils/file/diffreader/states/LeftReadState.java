package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

/**
 * State associated with reading the left data from a diff file
 */
public class LeftReadState extends LinkedState
{

    private int fCounter;

    private final List<Integer> fDataBuffer;

    private final DiffReader fDiffReader;

    public LeftReadState(DiffReader diffReader)
    {
        super(new RightReadState(diffReader), diffReader);
        fCounter = 1;
        fDataBuffer = new ArrayList<Integer>();
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(int aByte)
    {
        // Once seven '=' are counted, the newline drops the last fCounter - 1 buffered bytes:
        // "ab\n" plus seven '=' gives a counter of 8, trimming 7 to leave "ab\n".
        if (aByte == '\n' && fCounter >= 8)
        {
            fDiffReader.setLData(fDataBuffer.subList(0, fDataBuffer.size() - (fCounter - 1)));
            moveToNextState();
            return false;
        }
        // Only a run shorter than seven resets, so text after the separator on its line is trimmed
        // too.
        if (fCounter < 8 && aByte != '=')
        {
            fCounter = 0;
        }
        fCounter++;
        fDataBuffer.add(aByte);

        return false;
    }
}
