package com.mathworks.toolbox.distcomp.logging;

import java.util.logging.Level;

/**
 * <tt>DistcompLevel</tt>s correspond to what is shown to the user at the MATLAB
 * command prompt, they're the levels of log message that people can configure
 * and want to see.
 * <p>
 * This implementation is designed to work with levels from 0 to 6.
 * <ul>
 * <li>0 = <tt>SEVERE</tt>
 * <li>1 = <tt>WARNING</tt>
 * <li>2 = <tt>INFO</tt>
 * <li>3 = <tt>CONFIG</tt>
 * <li>4 = <tt>FINE</tt>
 * <li>5 = <tt>FINER</tt>
 * <li>6 = <tt>FINEST</tt>
 * </ul>
 * 
 */
public class DistcompLevel extends Level {
    /** Display Level 0 - display all your own messages that are SEVERE */
    public static final Level ZERO = new DistcompLevel("0", SEVERE.intValue());

    /** Display Level 1 - display all your own messages that are WARNING */
    public static final Level ONE = new DistcompLevel("1", WARNING.intValue());

    /** Display Level 2 - display all your own messages that are INFO */
    public static final Level TWO = new DistcompLevel("2", INFO.intValue());

    /** Display Level 3 - display all your own messages that are CONFIG */
    public static final Level THREE = new DistcompLevel("3", CONFIG.intValue());

    /** Display Level 4 - display all your own messages that are FINE */
    public static final Level FOUR = new DistcompLevel("4", Level.FINE.intValue());

    /** Display Level 5 - display all your own messages that are FINER */
    public static final Level FIVE = new DistcompLevel("5", Level.FINER.intValue());

    /** Display Level 6 - display all your own messages that are FINEST */
    public static final Level SIX = new DistcompLevel("6", Level.FINEST.intValue());

    /**
     * Constructor protected so that clients can't create these levels
     * 
     * @param name the name of the object being created
     * @param value the value to give the level
     */
    protected DistcompLevel(final String name, final int value) {
        // The resource bundle is null, so the names "0" to "6" are shown as they are and never
        // localized.
        super(name, value, null);
    }

    /**
     * Takes the level value and returns the matlab representation of what log
     * level to use. Applies the following rule:
     * <ul>
     *  <li> 0 - display only error messages for my package
     *  <li> 1 - display only warning and error messages for my package
     *  <li> 2 - display only info, warning and error messages for my package
     *  <li> 3 - display only configuration, info, warning and error messages
     *  for my package
     *  <li> 4 - display only fine, configuration, info, warning and error
     *  messages for my package
     *  <li> 5 - display only finer, fine, configuration, info, warning and
     *  error messages for my package
     *  <li> 6 or above - display all messages for my package
     * </ul>
     * 
     * @param levelValue the level that is stored in the preferences
     * @return a {@link Level}.
     */
    public static Level getLevelFromValue(final int levelValue) {
        // Values above 6 clamp to SIX, and negative values fall through to OFF. For example, 9
        // gives SIX and -1 gives OFF.
        if (levelValue >= 6) {
            return SIX;
        } else if (levelValue == 5) {
            return FIVE;
        } else if (levelValue == 4) {
            return FOUR;
        } else if (levelValue == 3) {
            return THREE;
        } else if (levelValue == 2) {
            return TWO;
        } else if (levelValue == 1) {
            return ONE;
        } else if (levelValue == 0) {
            return ZERO;
        } else {
            // OFF is not one of the seven levels, so getValueFromLevel turns it into -1 rather
            // than back into the input.
            return OFF;
        }
    }

    /**
     * Takes the level and returns the integer representation of what log
     * level to use.
     * 
     * Note: In this implementation "ALL" is represented by "6". Since
     * "ALL","SIX" and "FINEST" are synonymous we treat them the same when
     * multiplexing on level.
     * 
     * @param level the level to get a value for
     * @return an {@link Integer} representing the level.
     */
    public static int getValueFromLevel(Level level) {
        // Level.equals compares only intValue, so the standard levels match too. For example,
        // Level.WARNING (900) equals ONE and gives 1, and Level.FINEST equals SIX. ALL has its own
        // value and is checked first so that it counts as 6.
        if (level.equals(Level.ALL)) {
            return 6;
        } else if (level.equals(SIX)) {
            return 6;
        } else if (level.equals(FIVE)) {
            return 5;
        } else if (level.equals(FOUR)) {
            return 4;
        } else if (level.equals(THREE)) {
            return 3;
        } else if (level.equals(TWO)) {
            return 2;
        } else if (level.equals(ONE)) {
            return 1;
        } else if (level.equals(ZERO)) {
            return 0;
        } else {
            // OFF, and any level whose value matches none of the seven, gives -1.
            // createFileOutputStream treats -1 like 0 and opens no file.
            return -1;
        }
    }

}
