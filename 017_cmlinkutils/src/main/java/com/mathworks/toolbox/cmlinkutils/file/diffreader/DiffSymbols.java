package com.mathworks.toolbox.cmlinkutils.file.diffreader;

/**
 * Character constants relevant to parsing the conventional git diff format
 */
public class DiffSymbols
{
    public static final int LEFT_MARK = '<';
    public static final int RIGHT_MARK = '>';
    public static final int DIVIDER = '=';
    public static final int ORIGINAL = '|';
    /**
     * Each marker line ends at a newline.
     */
    public static final int TERMINATOR = '\n';

    /**
     * A marker is seven repeats of one character, e.g. "<<<<<<<".
     */
    public static final int NUM_MARKERS = 7;
    
    /**
     * Separates a diff marker from a description that may follow it.
     */
    public static final int MARKER_TYPE_SEPARATOR = ' ';
}
