/*
 * Adapts a CategoricalType to the AxesLimit contract, so that ordering, text form and parsing all
 * come from the wrapped value. Both comparisons cast the other limit, so it must also be a
 * CategoricalAxesLimit or a ClassCastException is thrown.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;

public class CategoricalAxesLimit implements AxesLimit
{
    private CategoricalType fValue;
    public CategoricalAxesLimit(final CategoricalType value)
    {
        fValue = value;
    }
    public String toString()
	{
        return fValue.toString();
	}
    public boolean isGreaterThan(final AxesLimit rhs)
    {
        return fValue.isGreaterThan(((CategoricalAxesLimit)rhs).getValue());
    }
    public boolean isLessThan(final AxesLimit rhs)
    {
        return fValue.isLessThan(((CategoricalAxesLimit)rhs).getValue());
    }
    public void parse(final String s)
        throws AxesLimitInterval.AxesLimitFormatException
    {
        // The held value is replaced by a new one built on the same category list. An unknown name
        // throws, and fValue keeps its old value.
        fValue = fValue.parseCategory(s);
    }
    public void setValue(final Object o)
    {
        fValue = (CategoricalType)o;
    }
    public CategoricalType getValue()
    {
        return(fValue);
    }
}
