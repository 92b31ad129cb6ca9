/*
 * Buffers the mine section until a newline follows a run of seven '=' or seven '|', then stores it
 * without the run. The run character picks the successor: '|' leads to a BaseReadState and '=' to
 * a TheirsReadState. The successor is created only when reached, because it depends on that
 * character.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

import java.util.ArrayList;
import java.util.List;

public class MineReadState implements DiffReaderState {

    private int fCounter = 0;
    private final List<Integer> fDataBuffer = new ArrayList<Integer>();
    private final DiffReader fDiffReader;
    private int fCurrentTerminationCharacter = -1;
    
    public MineReadState(DiffReader diffReader) {
        fDiffReader = diffReader;
    }

    @Override
    public boolean read(int ch) {
        if ((ch == '\n') && (fCounter >= 8)) {
            setDataAndUpdateState();
            return false;
        }
        // Switching to the other marker character restarts the count, so in "===|||||||" only the
        // seven '|' count as the run and "===" stays as data.
        if ((ch == '=') || ch == '|') {
            if (ch != fCurrentTerminationCharacter) {
                fCounter = 1;
            }
            fCurrentTerminationCharacter = ch;
        }
        if ((fCounter < 8) && (ch != fCurrentTerminationCharacter)) {
            // restart the count unless we already have 7 equals or |
            fCounter = 0;
        }
        fCounter++;
        fDataBuffer.add(ch);
        return false;

    }

    private void setDataAndUpdateState() {
        fDiffReader.setMineData(fDataBuffer.subList(0, fDataBuffer.size() - (fCounter - 1)));
        if (fCurrentTerminationCharacter == '|') {
            fDiffReader.setState(new BaseReadState(fDiffReader));
        }
        else {
            fDiffReader.setState(new TheirsReadState(fDiffReader));
        }
    }
    
    @Override
    public boolean isValid() {
        return false;
    }
}
