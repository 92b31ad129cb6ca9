/*
 * Buffers the mine region until a line of seven '=' or '|' markers, stores it as mine data, then
 * moves to the state that marker selects.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

/**
 * State machine which distinguishes "mine" content else
 */
public class MineReadState implements DiffReaderState
{
    private int fCounter = 0;
    private final List<Integer> fDataBuffer = new ArrayList<>();

    private final DiffReader fDiffReader;

    /**
     * Marker of the current run; -1 before any '=' or '|'.
     */
    private int fCurrentTerminationCharacter = -1;

    public MineReadState(final DiffReader diffReader)
    {
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(final int character)
    {
        if (character == '\n' && fCounter >= 8)
        {
            setDataAndUpdateState();
            return false;
        }
        if (character == '=' || character == '|')
        {
            // A change between '=' and '|' restarts the run, so the counter is one plus the length
            // of a run of one marker character.
            if (character != fCurrentTerminationCharacter)
            {
                fCounter = 1;
            }
            fCurrentTerminationCharacter = character;
        }
        if (fCounter < 8 && character != fCurrentTerminationCharacter)
        {
            fCounter = 0;
        }

        ++fCounter;
        fDataBuffer.add(character);

        return false;
    }

    private void setDataAndUpdateState()
    {
        // E.g. "||||||| b" then a newline: the counter reaches 8 after the markers and keeps
        // growing through " b" to 10, so 9 characters, marker and label, are cut.
        fDiffReader.setMineData(fDataBuffer.subList(0, (fDataBuffer.size() - (fCounter - 1))));
        if (fCurrentTerminationCharacter == '|')
        {
            fDiffReader.setState(new BaseReadState(fDiffReader));
        }
        else
        {
            fDiffReader.setState(new TheirsReadState(fDiffReader));
        }
    }

    @Override
    public boolean isValid()
    {
        return false;
    }
}
