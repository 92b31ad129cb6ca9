/*
 * Holds one category name together with the ordered list of names it belongs to. Two values are
 * ordered by the position of each name in the receiver's list, and parsing checks a name against
 * that list.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;

import java.util.Arrays;
import java.util.List;

public class CategoricalType
{
    protected String fCategory;
    protected String[] fCategories;
    public CategoricalType(final String category, final String[] categories)
    {
        fCategory = category;
        fCategories = categories;
    }
    public boolean equals(final Object rhs)
    {
        if(!(rhs instanceof CategoricalType))
        {
            return(false);
        }
        CategoricalType rhsT = (CategoricalType)rhs;
        // Equal only when the names match and both lists hold the same entries in the same order.
        return(fCategory.equals(rhsT.fCategory) &&
               Arrays.equals(fCategories, rhsT.fCategories));
    }
    public String toString()
    {
        return(fCategory);
    }
    public boolean isGreaterThan(final CategoricalType rhs)
    {
        List<String> l = Arrays.asList(fCategories);
        // Both names are looked up in this object's list. For example, with {"low","mid","high"},
        // comparing "high" to "low" gives 2 > 0, so it is greater.
        return(l.indexOf(fCategory) > l.indexOf(rhs.fCategory));
    }
    public boolean isLessThan(final CategoricalType rhs)
    {
        List<String> l = Arrays.asList(fCategories);
        return(l.indexOf(fCategory) < l.indexOf(rhs.fCategory));
    }
    public CategoricalType parseCategory(final String s)
        throws AxesLimitInterval.AxesLimitFormatException
    {
        List<String> l = Arrays.asList(fCategories);
        // Matching uses String.equals, so it is exact and case-sensitive. A hit returns a fresh
        // instance on a cloned list, and the receiver is left unchanged.
        int i = l.indexOf(s);
        
        if(i < 0)
            throw new AxesLimitInterval.AxesLimitFormatException("categorical");
        else
            return(new CategoricalType(s, fCategories.clone()));
    }
    public String getMATLABType()
    {
        return("categorical");
    }
}
