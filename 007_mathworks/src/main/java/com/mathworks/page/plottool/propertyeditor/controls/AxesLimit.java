/*
 * Contract for one end of an axis range: ordering against another limit, parsing from text, and
 * raw value access.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

public interface AxesLimit
{
    public boolean isGreaterThan(AxesLimit rhs);
    public boolean isLessThan(AxesLimit rhs);
    public String toString();
    public void parse(final String s)
        throws IllegalArgumentException;
    public void setValue(final Object o);
    public Object getValue();
}
