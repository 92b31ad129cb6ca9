/*
 * Defines seven levels named "0" to "6" that reuse the int values of SEVERE through FINEST, and
 * converts between these numeric verbosity values and Level objects. Higher numbers mean more
 * output: 0 is SEVERE only, and 6 includes FINEST. The two conversion methods round-trip for every
 * value from 0 to 6.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Level;

public class DistcompLevel extends Level {
    public static final Level ZERO  = new DistcompLevel( "0", SEVERE.intValue() );
    public static final Level ONE   = new DistcompLevel( "1", WARNING.intValue() );
    public static final Level TWO   = new DistcompLevel( "2", INFO.intValue() );
    public static final Level THREE = new DistcompLevel( "3", CONFIG.intValue() );
    public static final Level FOUR  = new DistcompLevel( "4", FINE.intValue() );
    public static final Level FIVE  = new DistcompLevel( "5", FINER.intValue() );
    public static final Level SIX   = new DistcompLevel( "6", FINEST.intValue() );
    
    protected DistcompLevel(final String name, final int levelValue) {
        super( name, levelValue, null );
    }
    
    /**
     * Numeric levels are [0-6]. Convert a numeric level into a Level.
     * 
     * @param value A numeric level.
     * @return The matching Level, or OFF for negative values.
     */
    public static Level getLevelFromValue( final int value ) {
        // Any value of 6 or more saturates to SIX, so 9 gives SIX; values 0 to 5 need an exact
        // match below, and negatives fall through to OFF.
        if( value >= DistcompLevel.getValueFromLevel( SIX ) ) {
            return SIX;
        }

        if( value == DistcompLevel.getValueFromLevel( FIVE ) ) {
            return FIVE;
        }

        if( value == DistcompLevel.getValueFromLevel( FOUR ) ) {
            return FOUR;
        }

        if( value == DistcompLevel.getValueFromLevel( THREE ) ) {
            return THREE;
        }

        if( value == DistcompLevel.getValueFromLevel( TWO ) ) {
            return TWO;
        }

        if( value == DistcompLevel.getValueFromLevel( ONE ) ) {
            return ONE;
        }
        if( value == DistcompLevel.getValueFromLevel( ZERO ) ) {
            return ZERO;
        }
        
        return OFF;
    }

    /**
     * Numeric levels are [0-6]. Convert a Level into a numeric level.
     * 
     * @param level A Level.
     * @return The matching numeric level, or -1 if there is none.
     */
    public static int getValueFromLevel( final Level level ) {
        // Level.equals compares only int values, so standard levels match too: INFO equals TWO and
        // yields 2, and SEVERE yields 0. ALL counts as most verbose, while OFF or any other custom
        // value yields -1.
        if( level.equals( ALL ) ) {
            return 6;
        }

        if( level.equals( SIX ) ) {
            return 6;
        }

        if( level.equals( FIVE ) ) {
            return 5;
        }

        if( level.equals( FOUR ) ) {
            return 4;
        }

        if( level.equals( THREE ) ) {
            return 3;
        }

        if( level.equals( TWO ) ) {
            return 2;
        }

        if( level.equals( ONE ) ) {
            return 1;
        }
        if( level.equals( ZERO ) ) {
            return 0;
        }
        
        return -1;
    }
}
