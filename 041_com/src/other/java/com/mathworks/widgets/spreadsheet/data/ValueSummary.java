package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.IReadOnlyData;

/****
 * ValueSummary is a base class used to summarize the kind of data associated with variables and cells.
 * This data include the size, the class, and (in the case of ComplexArray) whether it is real or
 * complex.  This class understands the various forms of the toString() representation of the
 * summary. One example might be "10x20x4 double".
 **
 */

public class ValueSummary implements IReadOnlyData {
    /**
     * Stored as passed, without copying. getLengths and setInfSizes share this array with the
     * caller.
     */
    private final long[] fLengths;
    private final boolean fIsSigned;
    private boolean fIsReal = true;
    private boolean fIsSparse = false;
    private boolean fIsGlobal = false;
    private final String fClazz;
    private String fSpecialEmpty;
    private int fNumFields = 0;
    private boolean fIsTall = false;
    private String fSecondaryClassName = null;
    private String fSecondarySize = null;
    private String fSecondaryStatus = null;
    private boolean fIsMissing = false;
    /**
     * Defaults to 0, which keeps appendSize from using the "N-D" form for the -1x-1 marker.
     */
    private long fLengthOfSize;
    
    public boolean isSparse() {
        return fIsSparse;
    }

    public void setIsSparse(boolean isSparse) {
        fIsSparse = isSparse;
    }
    
    public boolean isGlobal() {
        return fIsGlobal;
    }
    public void setIsGlobal(boolean isGlobal) {
        fIsGlobal = isGlobal;
    }
    public void setIsReal(boolean real) {
        fIsReal = real;
    }

    public final boolean isReal() {
        return fIsReal;
    }
    
    public final boolean isSigned() {
        return fIsSigned;
    }
    
    ValueSummary(String className, long[] lengths) {
        this(className, lengths, true);
    }

    ValueSummary(String className, long[] lengths, boolean real) {
        this(className, lengths, real, true, null);
    }

    ValueSummary(String className, long[] lengths, String specialEmptyMsg) {
        this(className, lengths, true, true, specialEmptyMsg);
    }

    /**
     * Rejects lengths shorter than two before any field is set.
     */
    ValueSummary(String className, long[] lengths, boolean real, boolean signed, String specialEmptyMsg) {
        checkLengths(lengths);
        fLengths = lengths;
        fIsSigned = signed;
        fIsReal = real;
        fClazz = className;
        fSpecialEmpty = specialEmptyMsg;
    }
    
    public final long[] getLengths() {
        return fLengths;
    }
    
    @Override
    public final String toString() {
        return toString(true);
    }

    /**
     * Branch order sets priority: the special empty text, then the bare class for missing values,
     * then the tall/secondary form, then the plain size-and-class form. With checkEmpty false the
     * special empty text is never used.
     */
    public final String toString(boolean checkEmpty) {
        final StringBuilder sb = new StringBuilder();

        long[] lengths = getLengths();
        boolean empty = false;
        if (checkEmpty) {
            for(long i : lengths){
                if (i == 0) {
                    empty = true;
                    break;
                }
            }
        }
        // The special text applies only when some dimension is 0 and a message was given, e.g.
        // lengths {0,5}.
        if (empty && fSpecialEmpty != null) {
            sb.append(fSpecialEmpty);
        } else if (fIsMissing) {
            sb.append(fClazz);
        } else if (fIsTall || hasSecondaryClassName()) {
            if (hasSecondarySize()) {
                sb.append(fSecondarySize);
                sb.append(" ");
            } else if (!fIsTall) {
                appendSize(sb, lengths, fLengthOfSize);
                sb.append(" ");
            }
            sb.append(fClazz);
            if (hasSecondaryClassName()) {
                sb.append(" ");
                sb.append(fSecondaryClassName);
            }
            if (hasSecondaryStatus()) {
                sb.append(" ("); 
                sb.append(fSecondaryStatus);
                sb.append(")");
            }
        } else {
            appendSize(sb, lengths, fLengthOfSize);
            if (fIsGlobal) {
                sb.append(" global");
            }
            if (fIsSparse) {
                sb.append(" sparse");
            }
            if (!fIsReal) {
                sb.append(" complex");
            }
            // Only the last dot-separated part of the class is shown, e.g. "a.b.C" → "C". A name
            // made only of dots splits to nothing, so the full name is used.
            String[] path = fClazz.split("\\.");
            if (path.length > 0) {
                sb.append(' ').append(path[path.length-1]);
            } else {
                sb.append(' ').append(fClazz);
            }
        }
        
       return sb.toString();
    }
    
    /**
     * Examples: {3,4} → "3x4", {3,4,5} → "3x4x5", {1,2,3,4} → "4-D", and {-1,-1} with lengthOfSize
     * 5 → "5-D". Dimensions past the third are never listed.
     */
    private static void appendSize(final StringBuilder sb, final long[] lengths, final long lengthOfSize){
        if (lengths.length > 3) {
            sb.append(lengths.length);
            sb.append("-D");
        } else if ((lengths.length == 2) && (lengthOfSize > 0) && (lengths[0] == -1) && (lengths[1] == -1)) {
            sb.append(lengthOfSize);
            sb.append("-D");
        } else {
            sb.append(getStringForSizeVal(lengths[0]));
            sb.append('x');
            sb.append(getStringForSizeVal(lengths[1]));
            if (lengths.length > 2) {
                sb.append('x');
                sb.append(getStringForSizeVal(lengths[2]));
            }
        }
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE are markers for NaN and Inf sizes; setInfSizes writes the
     * latter.
     */
    private static String getStringForSizeVal(long size) {
        if (size == Long.MIN_VALUE) {
            return "NaN";
        } else if (size == Long.MAX_VALUE) {
            return "Inf";
        } else {
            return Long.toString(size);
        }
    }    
    
    public final String getMatlabClass() {
        return fClazz;
    }
    
    private static void checkLengths(long[] lengths) {
        // must be an array with two or more arguments
        if (lengths == null || lengths.length < 2) {
            throw new IllegalArgumentException("Length must be an array with two or more arguments.");
        }

    }

    /**
     * Set number of struct fields
     */
    public void setNumFields(int numFields) {
        fNumFields = numFields;
    }

    /**
     * Get number of struct fields
     */
    public int getNumFields() {
        return fNumFields;
    }
    
    /**
     * All instances of this class are read-only.
     *
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    public boolean isTall() {
        return fIsTall;
    }

    public void setIsTall(boolean isTall) {
        this.fIsTall = isTall;
    }

    public void setSecondaryClassName(String secondaryClassName) {
        fSecondaryClassName = secondaryClassName;
    }

    /**
     * Return any secondary class name for this object.
     * For example, <code>"OBJ_NAME"</code> with <code>getMatlabClass()</code>
     * returning "tall" would yield "tall OBJ_NAME".
     */
    public String getSecondaryClassName() {
        return fSecondaryClassName;
    }

    /**
     * Return any secondary size for this object.
     * For example, <code>"LEN"</code> for a tall object 
     * or <code>"0-by-LEN"</code> for a distributed object. 
     */
    public String getSecondarySize() {
        return fSecondarySize;
    }

    public void setSecondarySize(String secondarySizeString) {
        fSecondarySize = secondarySizeString;
    }

    /**
     * Return the secondary status for this object.
     * For example, <code>"gathered"</code> with <code>getMatlabClass()</code>
     * returning "distributed" would yield "distributed (gathered)".
     */
    public String getSecondaryStatus() {
        return fSecondaryStatus;
    }

    public void setSecondaryStatus(String status) {
        fSecondaryStatus = status;
    }

    /**
     * Return true if secondary class name is not null or empty.
     */
    public boolean hasSecondaryClassName() {
        return fSecondaryClassName != null && !fSecondaryClassName.isEmpty();
    }

    /**
     * Return true if secondary size is not null or empty.
     */
    public boolean hasSecondarySize() {
        return fSecondarySize != null && !fSecondarySize.isEmpty();
    }

    /**
     * Return true if the secondary status is not null or empty.
     */
    public boolean hasSecondaryStatus() {
        return fSecondaryStatus != null && !fSecondaryStatus.isEmpty();
    }

    /** Is the object referred to by this value summary "missing".
     * Such a summary is shown by its class name only.
     *
     * @return boolean indicating whether this object is of type "missing".
     */
    public boolean isMissing() {
        return fIsMissing;
    }

    /** Set whether this is an instance of class "missing".
     * @see isMissing
     *
     * @param isMissing a boolean indicating whether this is an instance of
     * the class "missing"
     */
    public void setMissing(boolean isMissing) {
        fIsMissing = isMissing;
    }
    
    /**
     * Keeps only the first element; an empty array throws.
     */
    public void setLengthOfSize(long[] lengths) {
        fLengthOfSize = lengths[0];
    }

    public long getLengthOfSize() {
        return fLengthOfSize;
    }
    
    /**
     * Entries equal to 1 mark infinite dimensions, stored as Long.MAX_VALUE in the shared lengths
     * array. inflags must not be longer than the lengths.
     */
    public void setInfSizes(double[] inflags) {
        for (int ii=0; ii < inflags.length; ii++) {
            if (inflags[ii] == 1) {
                fLengths[ii] = Long.MAX_VALUE;
            }
        }
    }
}
