package com.mathworks.toolbox.testmeas.propertyeditor;

/**
 * This is a ConstaintValues with upper and lower bounds.
 *
 * @param <T> is the type that decides how the bounds are stored.
 * LONG is stored as a Long object.
 * DOUBLE is stored as a Double object. 
 * 
 * User clients use the public static factories:
 * createDoubleBoundedConstraintValue and createLongBoundedConstraintValue.
 * 
 */
public class BoundedConstraintValues<T extends Number> extends ConstraintValues {

    private T fLowerBound;
    private T fUpperBound;
   
    /**
     * Private constructor.
     * Additional types need to update this constructor and
     * isSmallBound().
     */
    private BoundedConstraintValues(T lowerBound, T upperBound){
        // Checked only when assertions are enabled. isSmallBound casts to Long or Double, so any
        // other Number type fails there.
        assert lowerBound instanceof Long || upperBound instanceof Double : "Additional types should update isSmallBound(). ";
        fLowerBound = lowerBound;
        fUpperBound = upperBound;
   
    }
    
    public static BoundedConstraintValues createDoubleBoundedConstraintValue( final double lowerBound, final double upperBound){
        return new BoundedConstraintValues<Double>(lowerBound, upperBound);
    }
    public static BoundedConstraintValues createLongBoundedConstraintValue( final long lowerBound, final long upperBound){
        return new BoundedConstraintValues<Long>(lowerBound, upperBound);
    }
    
    public T getUpperBound() {
        return fUpperBound;
    }

    public void setUpperBound(final T upperBound) {
        fUpperBound = upperBound;
    }

    public T getLowerBound() {
        return fLowerBound;
    }

    public void setLowerBound(final T lowerBound) {
        fLowerBound = lowerBound;
    }
        
    /**
     * longValue truncates Double bounds toward zero. For example, an upper bound of 2147483647.9
     * still counts as within range.
     */
    public boolean isBoundWithin32bitInt() {
        return (fUpperBound.longValue() <= Integer.MAX_VALUE
                && fLowerBound.longValue() >= Integer.MIN_VALUE);
    }
    
    public boolean isIntegerBound() {
        return (fUpperBound instanceof Long && fLowerBound instanceof Long);
    }
    
    /**
     * True when the range spans less than one unit. For example, Long 5..5 gives 0, and Double
     * 0.0..0.5 gives 0.5, so both return true. Mixed Long and Double bounds throw
     * ClassCastException.
     */
    public boolean isSmallBound() {
        if (isIntegerBound()) {
            return ((Long) fUpperBound - (Long) fLowerBound) < 1L;
        }
        return ((Double) fUpperBound - (Double) fLowerBound) < 1d;
    }
}
