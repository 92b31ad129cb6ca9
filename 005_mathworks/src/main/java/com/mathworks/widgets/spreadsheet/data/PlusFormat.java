/*
 * Formats a number as just its sign indicator, "+" for positive and "-" for negative values and
 * nothing for zero or NaN, with no digits appended; parsing is handed to the wrapped format.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

///////////////////////////////////////////////////////////////////////////////////
//
// This is a decorator which adds a plus or minus indicator to the number as it
// is formatted.
//
///////////////////////////////////////////////////////////////////////////////////

public final class PlusFormat extends NumberFormat {

    /**
     * Wrapped format; in this class it is read only by parse.
     */
    private NumberFormat fFormat;

    public static final PlusFormat getInstance( NumberFormat format ){
        return new PlusFormat( format );
    }

    private PlusFormat( NumberFormat format ){
        fFormat = format;
    }

    public Number parse( String source, ParsePosition pos ){
        return fFormat.parse( source, pos );
    }
    /**
     * Negative zero compares equal to 0, so it also gets no sign; positive and negative infinity
     * get "+" and "-".
     */
    public StringBuffer format( double number, StringBuffer result, FieldPosition pos ){
        // NaN and zero get no indicator.
        if ( Double.isNaN( number )||(number == 0) ){
            return result;
        }

        if( number > 0 ){
            return result.append( "+" );
        }
        else{
            return result.append( "-" );
        }
    }
    /**
     * Long.MIN_VALUE is below zero and so yields "-".
     */
    public StringBuffer format( long number, StringBuffer result, FieldPosition pos ){
        if( number == 0 ){
            return result;
        }

        if( number > 0 ){
            return result.append( "+" );
        }
        else{
            return result.append( "-" );
        }
    }
}
