/*
 * One step of the conflict-marker reader, fed one character per read call.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.states;

public interface DiffReaderState {
    
    public boolean read(int ch);
    public boolean isValid();
    
}
