/*
 * Final state: every read returns true and isValid reports true.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

public class ValidState implements DiffReaderState {

    @Override
    public boolean read(int ch) {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

}
