package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * Function handles are MATLAB arrays that contain a reference to
 * a MATLAB function.
 * 
 * For more information about MATLAB function handles,
 * see the MATLAB documentation.
 */
public class MWFunctionHandle extends MWMatrixRef {
    /**
     * Read once at construction. toString, hashCode and compareTo all use this value, so later
     * changes to the native data do not change it.
     */
    private final String fExpr;
    
    MWFunctionHandle(NativeArray nArray) {
        super(nArray);
        // Both constructors read the expression from the same native handle they pass to the
        // superclass.
        this.fExpr = MWMCR.getNativeMCR().mxArrayToString(nArray);
    }

    MWFunctionHandle(NativePtr nPtr) {
        super(nPtr);
        this.fExpr = MWMCR.getNativeMCR().mxArrayToString(nPtr);
    }
    
    /**
     * Clones the function handle.
     * 
     * @return a clone of the <code>MWFunctionHandle</code> object.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The cast succeeds only if MWMatrixRef.clone returns an MWFunctionHandle.
        return (MWFunctionHandle) super.clone();
    }
    
    /**
     * Creates a copy of the function handle that shares data with the original array.
     * 
     * @return a shared copy of the function handle.
     */
    public Object sharedCopy() {
        // The new handle wraps the shared copy and reads its expression again from that copy.
        return new MWFunctionHandle(getNativeArray().sharedCopy());
    }
    
    /**
     * Compares the current function handle object and the specified object.
     * 
     * @param obj reference object with which to compare.
     * @return <code>true</code> if the function handle object matches the specified object.
     *         Otherwise returns <code>false</code>.
     */
    public boolean equals(Object obj) {
        // Equality is decided by MWMatrixRef, while hashCode and compareTo use the expression
        // string.
        return super.equals(obj);
    }
    
    /**
     * Returns a hash code value for the function handle.
     * 
     * @return the hash code value.
     */
    public int hashCode() {
        // For example, two handles whose expression is the same text give the same hash code.
        return toString().hashCode();
    }
    
    /**
     * Returns a string representation of the function handle.
     * 
     * @return the string expression of the MATLAB function handle.
     */
    public String toString() {
        return fExpr;
    }
    
    /**
     * Returns the number of elements in the underlying MATLAB array.
     * 
     * @return 1, since a function handle is a single element.
     */
    public int numberOfElements()
    {   return 1;
    }
   
    /**
     * A handle always counts as one non-zero element, the same as numberOfElements.
     */
    public int numberOfNonZeros()
    {	return numberOfElements();
    }
    
    /**
     * Fixed at 1, matching numberOfElements and numberOfNonZeros.
     */
    public int maximumNonZeros()
    {   return 1;
    }
    
    /**
     * Returns the class ID of the array

     * @return <code>MWClassID.FUNCTION</code>
     * @see MWClassID
     */
    public MWClassID classID()
    {   return MWClassID.FUNCTION;
    }

    /**
     * Converts the data in this function handle to an array in the workspace.
     * 
     * @return This method is not supported for function handles.
     */
    public Object[] toArray() {
        // Always throws. Handles cannot be converted to Java data.
        throw new UnsupportedOperationException("Conversion of MATLAB function handles to Java data arrays not supported");
    }

    /**
     * Returns the number of dimensions in the underlying MATLAB array.
     * 
     * @return 2.
     */
    public int numberOfDimensions() {
        // Reported as a 1-by-1 matrix, which is consistent with getDimensions.
        return 2;
    }

    /**
     * Returns the size (the number of row and column elements) in the underlying MATLAB array.
     * 
     * @return <code>[1,1]</code> since the function handle refers to a function of
     *         size 1.
     */
    public int[] getDimensions()
    {   return new int[]{1,1};
    }

    /**
     * Returns <code>true</code> if these arrays have no elements.
     * 
     * @return <code>false</code> since the function handle refers to a
     * function of size 1.
     */
    public boolean isEmpty() {
        // Never empty, because the handle is always one element.
        return false;
    }

    /**
     * Checks if the underlying MATLAB array is sparse.
     * 
     * @return <code>false</code> since function handles are not sparse.
     */
    public boolean isSparse() {
        // Always false, so the rowIndex and columnIndex values below do not describe stored sparse
        // data.
        return false;
    }

    /**
     * Compares this object with the specified object for order.
     * Function handles are compared by comparing their string
     * representations.
     * 
     * @param object array to be compared
     * @return an integer less than, equal to, or greater than zero when this
     * object is less than, equal to, or greater than the specified object.
     */
    public int compareTo(Object object)
    {   return toString().compareTo(object.toString());
    }

    /**
     * Not supported as this arrays are not indexed by position.
     * 
     * @param indices the position of the array element retrieved from the array.
     * @return This method returns <code>null</code>.
     */
    public Object get(int[] indices) {
        // Returns null for any indices, with no bounds check.
        return null;
    }

    /**
     * Not supported as this arrays are not indexed by position.
     *
     * @param index the offset from the first position in the array.
     * @return This method returns <code>null</code>.
     */
    public Object get(int index) {
        // Returns null for any index, including negative ones.
        return null;
    }

    /**
     * Not supported as this arrays are not indexed by position; does nothing.
     *
     * @param indices the position of the array element.
     * @param array the array element.
     */
    public void set(int[] indices, Object array) {
    }

    /**
     * Not supported as this arrays are not indexed by position; does nothing.
     * 
     * @param index the offset from the first position in the array.
     * @param array the array element.
     */
    public void set(int index, Object array) {
    }

    /**
     * Not supported.
     * 
     * @return nothing; always throws <code>UnsupportedOperationException</code>.
     */
    public Object getData()
    {   throw new UnsupportedOperationException("getData not supported for FUNCTION array types");
    }

    /**
     * Not supported.
     * 
     * @param dataArray ignored; always throws <code>UnsupportedOperationException</code>.
     */
    public void setData(Object dataArray)
    {   throw new UnsupportedOperationException("setData not supported for FUNCTION array types");
    }
    
    /**
     * Gets the row indexes of the non-zero elements in the array.
     * @return the row indexes <code>{1}</code>, since functions have one non-zero element.
     * @see #columnIndex()
     */
    public int[] rowIndex() {
        // One-based position of the single element.
        return new int[]{1};
    }
    
    /**
     * Gets the column indexes of the non-zero elements in the array.
     * @return the column indexes <code>{1}</code>, since functions have one non-zero element.
     * @see #rowIndex()
     */
    public int[] columnIndex() {
        // One-based, and paired with rowIndex, so the single element is at (1,1).
        return new int[]{1};
    }
    
}
