package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects theirs data until a '>' run followed by a space. The label after the space is not
 * buffered.
 */
public class TheirsReadState extends LinkedState {

    private int fCounter = 0;
    private final List<Integer> fDataBuffer = new ArrayList<Integer>();
    private final DiffReader fDiffReader;
    private boolean fIsValid = false;

    public TheirsReadState(DiffReader diffReader) {
        super(new ValidState(), diffReader);
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(int ch) {
        fCounter++;
        if (fCounter >= 7) {
            if (ch == ' ') {
                fIsValid = true;
                // Example: "theirs\n>>>>>>> b" leaves the buffer at "theirs\n>>>>>>>"; dropping 7
                // keeps "theirs\n".
                fDiffReader.setTheirsData(fDataBuffer.subList(0, fDataBuffer.size() - 7));
            }
            // Reading stops at this newline either way; isValid reports whether the space was
            // seen.
            if (ch == '\n') {
                moveToNextState();
                return true;
            }
        }
        if ((fCounter < 7) && ch != '>') {
            fCounter = 0;
        }
        if (!fIsValid) {
            fDataBuffer.add(ch);
        }
        return false;
    }

    @Override
    public boolean isValid() {
        return fIsValid;
    }
    
}
