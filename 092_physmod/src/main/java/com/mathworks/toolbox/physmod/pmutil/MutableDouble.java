package com.mathworks.toolbox.physmod.pmutil;

/**
 * Wrapper class for a double.  This class exists because there are times
 * when the class wrapper is necessary, but times when we would rather use only
 * a primitive.  This class exists to bridge the gap by allowing us to change
 * and access a primitive double, but wrapped in a class.  The difference between
 * this class and the Double class is mutability.
 */
public class MutableDouble
{
	private double fVal;
	
	public MutableDouble() { this(0.0); }
	
	public MutableDouble(double start) { fVal = start; }
	
	public double getValue() { return fVal; }
	
	public void setValue(double newVal) { fVal = newVal; }
	
	/**
	 * Same as setValue, but returns this so calls can be chained.
	 */
	public MutableDouble modifyValue(double modVal)
	{
		fVal = modVal;
		return this;
	}
	
	public boolean equals(Object obj)
	{
		// Bit patterns are compared, so NaN equals NaN while 0.0 and -0.0 differ. This matches
		// hashCode.
		return obj != null && obj instanceof MutableDouble &&
				Double.doubleToLongBits(((MutableDouble) obj).getValue()) == 
				Double.doubleToLongBits(fVal);
	}
	
	public int hashCode()
	{
		long val = Double.doubleToLongBits(fVal);
		// The signed shift keeps the same low 32 bits as an unsigned one, so this equals
		// Double.hashCode for the value.
		return (int)(val ^ (val >> 32));
	}
}
