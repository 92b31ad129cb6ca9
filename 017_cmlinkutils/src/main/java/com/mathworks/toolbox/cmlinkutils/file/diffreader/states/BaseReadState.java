/*
 * Buffers the base section one character at a time until a newline follows a run of seven '='. It
 * hands the buffer without that run to the DiffReader, then passes to a TheirsReadState.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

public class BaseReadState extends LinkedState {

    private int fCounter = 1;
    private final DiffReader fDiffReader;
    private final List<Integer> fDataBuffer = new ArrayList<Integer>();
    
    public BaseReadState(DiffReader diffReader) {
        super(new TheirsReadState(diffReader), diffReader);
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(int ch) {
        // fCounter is one more than the current '=' run and keeps counting past eight. For
        // "ab=======x\n", ten chars are buffered and eight are removed, which leaves "ab".
        if ((ch == '\n') && (fCounter >= 8)) {
            fDiffReader.setBaseData(fDataBuffer.subList(0, fDataBuffer.size() - (fCounter - 1)));
            moveToNextState();
            return false;
        }
        if ((fCounter < 8) && (ch != '=')) {
            // restart the count unless we already have 7 equals
            fCounter = 0;
        }
        fCounter++;
        fDataBuffer.add(ch);
        return false;

    }
}
