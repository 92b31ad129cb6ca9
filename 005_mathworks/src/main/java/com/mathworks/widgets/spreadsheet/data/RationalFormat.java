package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * This is a decorator which changes the format of doubles to an 
 * rational representation (e.g., "3/7") if the number is well approximated
 * by a rational.
 *
 * By default, "well approximated" means that the relative error from
 * across the original value and the rational is less than the tolerance passed
 * in.
 */
public final class RationalFormat extends NumberFormat 
{
    private NumberFormat fFormat;
    private double fTolerance;
    private static final double sDefaultTolerance = 1.0E-6;

    public static final RationalFormat getInstance( NumberFormat format ) {
        return new RationalFormat( format, sDefaultTolerance );
    }

    private RationalFormat( NumberFormat format, double tolerance){
        fFormat = format;
        fTolerance = tolerance;
    }

    public Number parse( String text, ParsePosition pos ) {
        return fFormat.parse( text, pos );
    }

    private StringBuffer appendToBuffer( StringBuffer toAppendTo, long numerator, long denomenator ) {
        // Denominator 1 prints as a plain integer, e.g. 5 rather than 5/1.
        if( denomenator  == 1 ){
            return toAppendTo.append( numerator );
        }
        else{
            StringBuffer fraction = new StringBuffer();
            fraction.append(numerator).append("/").append(denomenator);
            return toAppendTo.append( fraction.toString() );
        }
    }

    //
    // The value is approximated by its continued fraction expansion.
    public StringBuffer format( double number, StringBuffer toAppendTo, FieldPosition pos ) {
        // Infinities print as 1/0 or -1/0 and NaN as 0/0. Whole numbers skip the expansion.
        if( Double.isInfinite( number )){
            return appendToBuffer( toAppendTo, number > 0 ? 1 : -1, 0 );
        }
        else if( Double.isNaN( number )){
            return appendToBuffer( toAppendTo, 0, 0 );
        }
        else if( number == 0){
            return appendToBuffer( toAppendTo, 0, 1 );
        }
        else if( Math.floor( number ) == number ){
            return fFormat.format( number, toAppendTo, pos );
        }

        // cfs holds one term per iteration, so its length must stay at least maxIters.
        long cfs[] = new long[24];
        long h1 = 0, h2 = 1;
        int ii = 0;
        double remainder = 0;
        int maxIters = 24;

        double toDecompose = number;

        // Stops once the convergent is within fTolerance relative error, after 24 terms, or when a
        // remainder is exactly zero. Starting from 0/1, the first test always fails for nonzero
        // input.
        while( ii < maxIters && ( Math.abs( (double)h1/h2 - number )> fTolerance*Math.abs(number)) ){
            // Rounding to nearest lets terms be negative, so h2 can end up negative.
            cfs[ii] = Math.round( toDecompose );
            remainder = toDecompose - cfs[ii];
            h1 = cfs[ii];
            h2 = 1;

            // collect the fraction backwards
            for (int jj = ii; jj != 0; --jj) {
                long temp = h1;
                h1 = cfs[jj-1] * h1 + h2;
                h2 = temp;
            }

            if( remainder == 0 ){
                break;
            }
            else{
                toDecompose = 1 / remainder;
            }

            ++ii;
        }

        // The sign moves to the numerator. For 0.75 the terms are 1 and -4, giving -3/-4, which
        // prints as 3/4.
        return appendToBuffer( toAppendTo, h2 < 0 ? -h1 : h1, Math.abs( h2 ));
    }
    
    public StringBuffer format( long number, StringBuffer toAppendTo, FieldPosition pos ) {
        return fFormat.format( number, toAppendTo, pos );
    }

}
