package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * This is a decorator which changes the format of doubles and long to an 
 * exponential string (e.g., "4.56789e+07") if the magnitude of the number is
 * above the threshhold. If AlwaysExponentiate is specified, then the number 
 * will always be printed in an exponential format, (e.g., "1.2e+06")
 */
public final class ExponentialFormat extends NumberFormat 
{

    /**
     * fThreshhold is 10^numPlaces and fInvThreshhold its inverse. Values with magnitude in
     * [fInvThreshhold, fThreshhold) go to the wrapped format unchanged.
     */
    private NumberFormat fFormat;
    private long fQuantum;
    private int fExpQuantum;
    private double fThreshhold;
    private double fInvThreshhold;
    private boolean fAlwaysExponentiate;

    /**
     * Values with magnitude from 10^-numPlaces up to, but not including, 10^numPlaces are left to
     * the wrapped format. Others get an exponent that is a multiple of expQuantum.
     */
    public static final ExponentialFormat getInstance( NumberFormat format, int expQuantum, int numPlaces ) {
        return new ExponentialFormat( format, expQuantum, numPlaces, false );
    }

    /**
     * numPlaces is 0 here, so every value except zero, NaN and infinity gets an exponent. A value
     * in [1, 10^expQuantum) gets e+000, e.g. 5 prints as 5e+000.
     */
    public static final ExponentialFormat getInstanceAlwaysExponentiate( NumberFormat format, int expQuantum ) {
        return new ExponentialFormat( format, expQuantum, 0, true );
    }

    private boolean isTooBig( double dval ){
        if( fAlwaysExponentiate )
            return Math.abs( dval ) >= 1.0;
        else
            return Math.abs( dval ) >= fThreshhold;
    }
    private boolean isTooSmall( double dval ){
        if( fAlwaysExponentiate ){
            return Math.abs( dval ) < 1.0;
        }
        else{
            return Math.abs( dval ) < fInvThreshhold;
        }
    }
    private ExponentialFormat( NumberFormat numFormat, int expQuantum, int numPlaces, boolean alwaysExp ){
        fFormat = numFormat;
        fExpQuantum = expQuantum;
        fAlwaysExponentiate = alwaysExp;

        // Compute threshold
        int threshhold = 1;

        // For example, numPlaces 5 gives a threshold of 100000 and an inverse of 0.00001.
        for( int idx = 0; idx < numPlaces; idx++ ){
            threshhold *= 10;
        }

        fThreshhold = (double)threshhold;
        fInvThreshhold = 1.0/(double)threshhold;

        // Compute quantum
        int quantum = 1;

        // fQuantum is 10^expQuantum, so each scaling step below moves the exponent by exactly
        // expQuantum.
        for( int idx = 0; idx < fExpQuantum; idx++ ){
            quantum *= 10;
        }

        fQuantum = (long)quantum;
    }

    public Number parse( String text, ParsePosition pos ) {
        return fFormat.parse( text, pos );
    }
    public StringBuffer format( double number, StringBuffer toAppendTo, FieldPosition pos ) {

        // There are three optimizations we want to handle here, in the order below...

        // optimization #1: format 0 ourselves.

        if( number == 0.0 ){

            // -0.0 compares equal to 0.0. Resetting it keeps the wrapped format from printing a
            // minus sign on zero.
            number = 0.0;

            if( fAlwaysExponentiate ){
                // With expQuantum 3, zero prints as the wrapped format's zero followed by e-003.
                return addExponent( fFormat.format( number, toAppendTo, pos), true, fExpQuantum );
            }
            else {
                return fFormat.format( number, toAppendTo, pos );
            }
        }

        // The case of Nan, Inf and -Inf requires special handling, as otherwise they end up getting scaled down.
        if ( PolymorphicNumberFormat.needsNonFiniteHandling(number) ) return toAppendTo.append( PolymorphicNumberFormat.getNonFiniteString(number) );

        double absdbl = Math.abs( number );

        //
        // optimization #2: We know when the number is too big/small so we decide
        // specifically from the top of the loop which is the case.  Otherwise we'd have
        // to perform 3 comparisons just to test our not so perpetual question.  We want
        // to do as few comparisons as possible because this is a hit for large data sets.
        boolean isTooBig = isTooBig(absdbl);
        boolean isTooSmall = isTooSmall(absdbl);

        if( !isTooBig && !isTooSmall ){
            return fFormat.format( number, toAppendTo, pos );
        }
        else{
            int numQuantums = 0;
            boolean isNegativeExponent = false;

            //
            // optimization #3: We no longer have to compare multiple times per iteration
            // in the loop because we statically know the direction we're going versus branch.
            if( isTooBig ){
                // This leaves the mantissa in [1, fQuantum). With expQuantum 1, 45678900 is
                // divided 7 times to 4.56789, giving 4.56789e+007 (mantissa digits as the wrapped
                // format writes them).
                while( absdbl >= (double)fQuantum ){
                    absdbl /= (double)fQuantum;
                    numQuantums++;
                }
            }
            else{
                isNegativeExponent = true;
                // With expQuantum 1, 0.00012 is multiplied 4 times to 1.2, giving 1.2e-004.
                while( absdbl < 1.0 ){
                    absdbl *= (double)fQuantum;
                    numQuantums++;
                }
            }
            
            // Scaling worked on the magnitude, so the sign is put back before formatting.
            if( number < 0 ){
                absdbl = -absdbl;
            }
            
            number = absdbl;

            return addExponent( fFormat.format( number, toAppendTo, pos ),
                                isNegativeExponent, numQuantums * fExpQuantum );
        }
    }
    public StringBuffer format( long number, StringBuffer toAppendTo, FieldPosition pos ) {

        // optimization #1: format 0 ourselves.
        if( number == 0L ){

            number = 0;

            if( fAlwaysExponentiate ){
                return addExponent( fFormat.format( number, toAppendTo, pos ), true, fExpQuantum);
            }
            else{
                return fFormat.format( number, toAppendTo, pos);
            }
        }

        // Only large magnitudes switch to exponent form, since a nonzero long is never below 1. In
        // always-exponent mode the threshold is 1, so every nonzero long is scaled.
        long absLong = Math.abs( number );

        //
        // optimization #2: We know when the number is too big so we decide
        // specifically from the top of the loop which is the case.  We want
        // to do as few comparisons as possible because this is a hit for large data sets.

        if( !( absLong >= fThreshhold ) ){
            return fFormat.format( number, toAppendTo, pos );
        }
        else{
            int numQuantums = 0;
            boolean isNegativeExponent = false;

            double mantissa = (double)absLong;

            while( mantissa >= (double)fQuantum ){
                mantissa /= (double)fQuantum;
                numQuantums++;
            }

            if( number < 0L ){
                mantissa = -mantissa;
            }

            return addExponent( fFormat.format( mantissa, toAppendTo, pos ),
                                 isNegativeExponent, numQuantums * fExpQuantum );
        }
    }
    private StringBuffer addExponent( StringBuffer toAppendTo, boolean isNegative, int  exponent ) {
        StringBuffer buffer = new StringBuffer();

        // Pads the exponent to at least three digits: 7 becomes e+007 and 42 becomes e+042. 100 or
        // more is written as is.
        if(exponent < 100) buffer.append('0');
        if(exponent < 10) buffer.append('0');
        
        toAppendTo.append( isNegative ? "e-" : "e+" ).append( buffer ).append( exponent );
        return toAppendTo;
    }
}
