package com.mathworks.toolbox.javabuilder;

/**
 * Stand-in for the deployment runtime's array kind of the same name (see MWArray): a character
 * array made from a string, whose text is that string.
 */
public class MWCharArray extends MWArray {
    private final String fText;

    public MWCharArray() {
        this("");
    }

    public MWCharArray(String text) {
        fText = text;
    }

    public String toString() {
        return fText;
    }
}
