package com.mathworks.toolbox.shared.computils.file.diffreader;

/**
 * Class containing the Constant values such as the symbols used within the SVN diff reader
 * and constant values used by the diff algorithm.
 */
public class DiffSymbols {
    /**
     * The symbols used in the SVN files
     */
    public static final int LEFT_MARK = '<';
    public static final int RIGHT_MARK = '>';
    public static final int DIVIDER = '=';
    public static final int ORIGINAL = '|';
    /**
     * Each marker line is one symbol repeated NUM_MARKERS times, for example seven '<'. In the
     * examples it may be followed by MARKER_TYPE_SEPARATOR and a label, and it is ended by
     * TERMINATOR.
     */
    public static final int TERMINATOR = '\n';

    /**
     * An appropriate number defining the length of the marker instances
     */
    public static final int NUM_MARKERS = 7;
    /**
     * The marker used to determine whether to skip the marker followed by identifiable
     * information relating to the diff
     */
    public static final int MARKER_TYPE_SEPARATOR = ' ';
}
