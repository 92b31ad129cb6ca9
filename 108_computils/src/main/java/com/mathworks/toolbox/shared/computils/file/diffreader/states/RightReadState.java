package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.util.ArrayList;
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
        // The counter no longer resets once seven consecutive '>' reach 7, so any later space on
        // that line stores the data.
        if (fCounter >= 7)
        {
            // The last seven buffered bytes are dropped: "cd\n" plus seven '>' is 10 bytes, stored
            // as "cd\n".
            if (aByte == ' ')
            {
                fIsValid = true;
                fDiffReader.setRData(fDataBuffer.subList(0, fDataBuffer.size() - 7));
            }

            // A newline with no space before it advances while the state is still invalid.
            if(aByte == '\n')
            {
                moveToNextState();
                return true;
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

    @Override
    public boolean isValid()
    {
        return fIsValid;
    }
}
