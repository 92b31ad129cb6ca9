/*
 * Formats values of several kinds by picking, from the runtime type, one of three number formats
 * or one of two boolean labels, and parses text back with the double format alone. Complex scalars
 * and arrays are handed the chosen format so they format their own parts. The static helpers build
 * US-locale formats, each wrapped in MWNumberFormat so NaN and infinities print as "NaN", "Inf"
 * and "-Inf"; ExponentialFormat reuses the same non-finite helpers.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * This format knows, both how to format and how to parse doubles. It also
 * knows how to format floats, integers, complex values and booleans.
 *
 */
public final class PolymorphicNumberFormat extends Format
{
    /**
     * Used for Double values, the double complex types, and all parsing.
     */
    private NumberFormat fDoubleFormat;
    private NumberFormat fFloatFormat;
    /**
     * Used for integral numbers, complex types that are neither double nor float, and any
     * unmatched object.
     */
    private NumberFormat fLongFormat;
    /**
     * Appended through StringBuffer.append(Object), so any object works and its string form is
     * shown.
     */
    private Object fTrueString;
    private Object fFalseString;

    public static PolymorphicNumberFormat getInstance( NumberFormat doubleFormat,
                                                       NumberFormat floatFormat,
                                                       NumberFormat longFormat,
                                                       Object trueString, Object falseString ){
        
        return new PolymorphicNumberFormat( doubleFormat, floatFormat, longFormat, trueString, falseString );
    }
    private PolymorphicNumberFormat( NumberFormat doubleFormat, NumberFormat floatFormat, NumberFormat longFormat,
                                     Object trueString, Object falseString ){
        fDoubleFormat = doubleFormat;
        fFloatFormat = floatFormat;
        fLongFormat = longFormat;
        fTrueString = trueString;
        fFalseString = falseString;
    }

    /**
     * Within each group Double and Float pick their own formats and every other subtype falls to
     * the long format, so an Integer, Short or BigDecimal all use fLongFormat.
     */
    public StringBuffer format( Object obj, StringBuffer buffer, FieldPosition pos ){

        if( obj instanceof ComplexScalar ){
            ComplexScalar csc = (ComplexScalar)obj;

            if( obj instanceof ComplexScalarDouble ){
                return csc.format( fDoubleFormat, buffer, pos );
            }
            else if( obj instanceof ComplexScalarFloat ){
                return csc.format( fFloatFormat, buffer, pos );
            }
            else{
                return csc.format( fLongFormat, buffer, pos );
            }
        }
        else if( obj instanceof ComplexArray ){
            ComplexArray array = (ComplexArray)obj;

            if( obj instanceof ComplexArrayDouble ){
                return array.format( fDoubleFormat, buffer, pos );
            }
            else if( obj instanceof ComplexArrayFloat ){
                return array.format( fFloatFormat, buffer, pos );
            }
            else{
                return array.format( fLongFormat, buffer, pos );
            }
        }
        else if( obj instanceof Number ){
            
            if( obj instanceof Double ){
                return fDoubleFormat.format( obj, buffer, pos );
            }
            else if( obj instanceof Float ){
                return fFloatFormat.format( obj, buffer, pos );
            }
            else {
                return fLongFormat.format( obj, buffer, pos );
            }
        }
        else if( obj instanceof Boolean ){
            // No format is used here; the stored true or false label is appended as is.
            return buffer.append( ((Boolean)obj).booleanValue() ? fTrueString : fFalseString );
        }
        else{
            // Anything else is passed to the long format; a standard NumberFormat rejects a
            // non-Number with IllegalArgumentException, and isClassSupported lets callers check
            // first.
            return fLongFormat.format( obj, buffer, pos );
        }
    }
    /**
     * Parsing always goes through the double format, whatever type the text was formatted from.
     */
    public Object parseObject( String source, ParsePosition pos ){
        return fDoubleFormat.parseObject( source, pos );
    }
    /**
     * Viewing shows at most 4 fraction digits for doubles and floats, so 3.14159 prints as 3.1416,
     * and none for integers.
     */
    public static PolymorphicNumberFormat getDefaultViewingInstance(){
        return PolymorphicNumberFormat.getInstance( getNumberFormatWithParams(4),
                                                    getNumberFormatWithParams(4),
                                                    getNumberFormatWithParams(0),
                                                    "true", "false" );
    }
    /**
     * Editing keeps more fraction digits, 15 for doubles and 7 for floats, so less is lost to
     * rounding when a value is shown for editing.
     */
    public static PolymorphicNumberFormat getDefaultEditingInstance(){
        return PolymorphicNumberFormat.getInstance( getNumberFormatWithParams(15),
                                                    getNumberFormatWithParams(7),
                                                    getNumberFormatWithParams(0),
                                                    "true", "false" );
    }
    public static NumberFormat getNumberFormatWithParams( int maxFractDigits ){
        return getNumberFormatWithParams( 0, maxFractDigits );
    }
    /**
     * Locale.US fixes '.' as the decimal separator, and with grouping off 1234567 prints as
     * "1234567" rather than "1,234,567". The minimum pads, so with a minimum of 2 the value 1.5
     * prints as "1.50".
     */
    public static NumberFormat getNumberFormatWithParams( int minFractDigits, int maxFractDigits ){
        NumberFormat format = NumberFormat.getInstance( Locale.US );

        format.setMinimumFractionDigits( minFractDigits );
        format.setMaximumFractionDigits( maxFractDigits );
        /**
         * Allow 30 digits left of the decimal point.
         */
        format.setMaximumIntegerDigits( 30 );
        format.setGroupingUsed(false);
        // Wrapping lets NaN and infinities bypass the delegate and print as "NaN", "Inf" or
        // "-Inf".
        return new MWNumberFormat( format );
    }
    /**
     * Matches the types that format handles in their own branches.
     */
    public boolean isClassSupported( Object obj ){
        return ( obj instanceof Number ) ||
               ( obj instanceof ComplexScalar ) ||
               ( obj instanceof ComplexArray ) ||
               ( obj instanceof Boolean );
    }

    /**
     * Our default DecimalFormat implementations cannot handle Nan, Inf and -Inf.
     * @param n value to check
     * @return true if the passed value is NaN, Inf or -Inf, otherwise false
     */
    public static boolean needsNonFiniteHandling( double n ) { return Double.isInfinite(n) || Double.isNaN(n); }

    /**
     * Returns how NaN, Inf and -Inf are represented.
     * @param n the value to check
     * @return the string or "" if finite.
     */
    public static String getNonFiniteString( double n )
    {
        // Finite input gives an empty string, so callers test needsNonFiniteHandling first, as
        // MWNumberFormat and ExponentialFormat do.
        if (Double.isNaN(n)) return "NaN";
        else if (Double.isInfinite(n)) return n > 0 ? "Inf" : "-Inf";
        else return "";
    }

    /**
     * Delegating number format that writes NaN, Inf and -Inf itself.
     */
    static class MWNumberFormat extends NumberFormat {
        /**
         * Format that receives all parsing and every finite value.
         */
        private NumberFormat delegate;

        MWNumberFormat(NumberFormat delegate) {
            this.delegate = delegate;
        }

        @Override
        public Number parse( String source, ParsePosition parsePosition) {
            return delegate.parse(source, parsePosition);
        }

        @Override
        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            // The non-finite check comes before delegating, so the delegate only sees finite
            // doubles.
            if ( PolymorphicNumberFormat.needsNonFiniteHandling(number) ) return toAppendTo.append( PolymorphicNumberFormat.getNonFiniteString(number) );
            else return delegate.format(number, toAppendTo, pos);
        }

        /**
         * A long is always finite, so it goes straight to the delegate.
         */
        @Override
        public StringBuffer format( long number, StringBuffer toAppendTo, FieldPosition pos ) {
            return delegate.format(number, toAppendTo, pos);
        }
    }

    /**
     * Caches filled by loadClass while sExtraClasses is initialized; at class initialization both
     * are still null, so each ternary takes its loading branch.
     */
    static Class booleanClass;
    static Class complexScalarClass;
    private static final Class[] sExtraClasses = new Class[]{
        booleanClass != null ? booleanClass : ( booleanClass = loadClass("java.lang.Boolean") ),
        complexScalarClass != null ? complexScalarClass :(complexScalarClass = loadClass("com.mathworks.widgets.spreadsheet.data.ComplexScalar") ) ,
        };
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the call
     * can sit in a static field initializer.
     */
    static Class loadClass( String className ) { try { return Class.forName(className); } catch( ClassNotFoundException e ) { throw new NoClassDefFoundError( e.getMessage() ); } }
}
