/*
 * Buffers the base region of a conflict until a line of seven '=' markers, stores it as base data
 * and hands over to a TheirsReadState.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

/**
 * State machine which distinguishes base content else.
 */
public class BaseReadState extends LinkedState
{
    private int fCounter = 1;

    private final DiffReader fDiffReader;
    private final List<Integer> fDataBuffer = new ArrayList<>();

    public BaseReadState(final DiffReader diffReader)
    {
        super(new TheirsReadState(diffReader), diffReader);
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(final int character)
    {
        if (character == '\n' && fCounter >= 8)
        {
            // E.g. "ab\n=======" then a newline: the counter is 8, so 7 characters are cut,
            // leaving "ab\n"; once the counter reaches 8 it stops resetting, so a label after the
            // markers is cut too.
            fDiffReader.setBaseData(fDataBuffer.subList(0, (fDataBuffer.size() - (fCounter - 1))));
            moveToNextState();
            return false;
        }
        else if (fCounter < 8 && character != '=')
        {
            fCounter = 0;
        }

        ++fCounter;
        fDataBuffer.add(character);

        return false;
    }
}
