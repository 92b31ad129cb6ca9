package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects theirs data until a '>' run followed by a space, or by the end of its line when the
 * marker has no label. The label after the space is not buffered.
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
            // Reading stops at this newline once the space was seen, or when the line ends with
            // the '>' run (a closing marker with no label); otherwise the line is kept as data and
            // the search continues.
            if (ch == '\n') {
                if (!fIsValid && endsWithMarker()) {
                    fIsValid = true;
                    fDiffReader.setTheirsData(fDataBuffer.subList(0, fDataBuffer.size() - 7));
                }
                if (fIsValid) {
                    moveToNextState();
                    return true;
                }
                fCounter = 0;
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

    private boolean endsWithMarker() {
        final int size = fDataBuffer.size();
        return (size >= 7) && (Collections.frequency(fDataBuffer.subList(size - 7, size), (int) '>') == 7);
    }

    @Override
    public boolean isValid() {
        return fIsValid;
    }
    
}
