/*
 * Exception that carries a MATLAB error ID and its message arguments as Java strings and hands
 * them out as char[][] through MatlabAPIUtils.getMatlabString.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MatlabAPIExceptions that can automatically be mapped back to public API
 * exceptions.
 */
public class AutoConvertableException extends MatlabAPIException {

    protected final String fMatlabErrorID;
    protected final List<String> fMatlabErrorArguments;
    
    /**
     * The varargs are copied into a new list, so later changes to the caller's array do not reach
     * the exception.
     */
    public AutoConvertableException(String matlabErrorID, String... matlabErrorArguments) {
        super();
        fMatlabErrorArguments = new ArrayList<>(matlabErrorArguments.length);
        Collections.addAll(fMatlabErrorArguments, matlabErrorArguments);
        fMatlabErrorID = matlabErrorID;
    }

    @Override
    public char[][] getMatlabID() {
        return MatlabAPIUtils.getMatlabString(fMatlabErrorID);
    }
    
    /**
     * The index is zero-based and must be below getNumberOfMessageArguments, or List.get throws
     * IndexOutOfBoundsException.
     */
    public char[][] getMessageArgument(int i) {
        return MatlabAPIUtils.getMatlabString(fMatlabErrorArguments.get(i));
    }

    public int getNumberOfMessageArguments() {
        return fMatlabErrorArguments.size();
    }
}
