/*
 * Builds ValueSummary objects whose class name is chosen by the overload called and, for integers,
 * by isSigned; every numeric result uses "[ ]" as its empty label.
 */
package com.mathworks.widgets.spreadsheet.data;

/**
 * This is a factory class used to generate appropriate ValueSummary objects
 *
 */
public final class ValueSummaryFactory
{
    /**
     * The private constructor stops instances; all methods are static.
     */
    private ValueSummaryFactory()
    {
    }

    /**
     * isSigned picks between names such as "int8" and "uint8", and is also stored on the summary.
     */
    public static ValueSummary getInstance( byte theByte, int[] lengths, boolean isSigned, boolean isReal ){
        return new ValueSummary( isSigned ? "int8" : "uint8", lengths, isReal, isSigned, "[ ]" );
    }
    public static ValueSummary getInstance( short theShort, int[] lengths, boolean isSigned, boolean isReal ){
        return new ValueSummary( isSigned ? "int16" : "uint16", lengths, isReal, isSigned, "[ ]" );
    }
    public static ValueSummary getInstance( int theInt, int[] lengths, boolean isSigned, boolean isReal ){
        return new ValueSummary( isSigned ? "int32" : "uint32", lengths, isReal, isSigned, "[ ]" );
    }
    public static ValueSummary getInstance(long theLong, int[] lengths, boolean isSigned, boolean isReal ){
        return new ValueSummary( isSigned ? "int64" : "uint64", lengths, isReal, isSigned, "[ ]" );
    }
    /**
     * Floating types are always recorded as signed, whatever isSigned says.
     */
    public static ValueSummary getInstance( float theFloat, int[] lengths, boolean isSigned, boolean isReal ){
        return new ValueSummary( "single", lengths, isReal, true, "[ ]" );
    }
    public static ValueSummary getInstance( double theDouble, int[] lengths, boolean isSigned, boolean isReal ){
        return new ValueSummary( "double", lengths, isReal, true, "[ ]" );
    }
    /**
     * "char" is sent to getStringInstance for its '' label; any other class gets no label, so an
     * empty value shows its sizes.
     */
    public static ValueSummary getInstance( String MatlabClass, int[] lengths ){
        if( "char".equals( MatlabClass )){
            return getStringInstance( lengths );
        }
        else{
            return new ValueSummary( MatlabClass, lengths );
        }
    }
    /**
     * An empty char value prints as '' instead of its sizes.
     */
    public static ValueSummary getStringInstance( int[] lengths ){
        return new ValueSummary( "char", lengths, "''" );
    }
}
