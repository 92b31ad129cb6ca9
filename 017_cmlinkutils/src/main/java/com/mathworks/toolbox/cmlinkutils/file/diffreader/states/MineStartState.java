/*
 * Expects exactly seven '<' first and returns true on any other character before then. After the
 * seventh it ignores the rest of that line and moves to a MineReadState at its newline.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

public class MineStartState extends LinkedState {

    private int fCounter = 0;
    
    public MineStartState(DiffReader diffReader) {
        super(new MineReadState(diffReader), diffReader);
    }

    @Override
    public boolean read(int ch) {
        if (fCounter < 7) {
            if (ch == '<') {
                fCounter++;
                return false;
            }
            else {
                return true;
            }
        }
        if (ch == '\n') {
            moveToNextState();
        }
        return false;
    }

}
