/*
 * Describes a value by its dimension sizes and class name rather than its contents, and renders
 * that as text such as "<3x4 double>". Every constructor chains to the five-argument one, which
 * checks the sizes before storing anything; an empty value with a label shows the label instead of
 * its sizes.
 */
package com.mathworks.widgets.spreadsheet.data;

/**
 * This helps summarize various data types. Rather than the value itself,
 * an object of this class describes its size and class.
 *
 * If the value is empty and a special label was given (e.g. '' for char),
 * the label is displayed instead of the size.
 */
public class ValueSummary
{
    /**
     * Holds at least two sizes, as enforced by checkLengths.
     */
    private final int[] fLengths;
    private final boolean fIsSigned;
    private final boolean fIsReal;
    private final String fClazz;
    /**
     * Null means an empty value still shows its sizes.
     */
    private String fSpecialEmpty;

    private static final String INITIAL_STRING = "<";
    private static final String TERMINAL_STRING = ">";

    ValueSummary( String matlabClassName, int[] lengths ){
        this( matlabClassName, lengths, true );
    }
    ValueSummary( String matlabClassName, int[] lengths, boolean isReal ){
        this( matlabClassName, lengths, isReal, true, null );
    }
    ValueSummary( String matlabClassName, int[] lengths, String label ){
        this( matlabClassName, lengths, true, true, label );
    }
    ValueSummary( String matlabClassName, int[] lengths, boolean isReal, boolean isSigned, String label ){
        // Null or fewer than two sizes throws IllegalArgumentException, so toString can always
        // read lengths[0] and lengths[1].
        checkLengths( lengths );
        fLengths = lengths;
        fIsSigned = isSigned;
        fIsReal = isReal;
        fClazz = matlabClassName;
        fSpecialEmpty = label;
    }
    public final boolean isReal(){
        return fIsReal;
    }
    public final boolean isSigned(){
        return fIsSigned;
    }
    /**
     * Returns the stored array itself, not a copy.
     */
    public final int[] getLengths(){
        return fLengths;
    }
    public final String toString(){
        StringBuffer sb = new StringBuffer();

        int lengths[] = getLengths();
        boolean isEmpty = false;

        // Any zero size makes the value empty, e.g. {0,5}.
        for( int count = 0; count < lengths.length; count++ ){
            if( lengths[count] == 0 ){
                isEmpty = true;
                break;
            }
        }

        // With label "''", sizes {0,5} print as "''"; without a label they print as "<0x5 char>".
        if( isEmpty && ( fSpecialEmpty != null ) ){
            sb.append( fSpecialEmpty );
        }
        else{
            sb.append( INITIAL_STRING );
            // Up to three sizes are listed, so {2,3,4} gives "<2x3x4 double>", while four or more
            // give only a count, e.g. "<4-D double>".
            if( lengths.length > 3 ){
                sb.append( lengths.length );
                sb.append( "-D" );
            }
            else{
                sb.append( lengths[0] );
                sb.append( 'x' );
                sb.append( lengths[1] );
                if( lengths.length > 2 ){
                    sb.append( "x" );
                    sb.append( lengths[2] );
                }
            }
            sb.append( " " + fClazz );
            sb.append( TERMINAL_STRING );
        }

        return sb.toString();
    }
    public final String getMatlabClass(){ return fClazz; }
    private final void checkLengths( int[] lengths ){
        if( ( lengths == null ) || ( lengths.length < 2 )){
            throw new IllegalArgumentException( "Length must be an array with two or more arguments." );
        }
    }
}
