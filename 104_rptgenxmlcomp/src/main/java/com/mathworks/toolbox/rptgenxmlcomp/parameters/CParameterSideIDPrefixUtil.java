/*
 * Extends the ID prefix stored for the left or right side of a comparison with the name of a
 * comparison source. updateSideIDPrefix wraps a parameter set in a one-shot instance. Its apply
 * method reads the side's current prefix, appends the source's name property, writes the result
 * back into the same set and returns it. get maps a side to the left or right prefix parameter,
 * and getSideIDPrefix reads that parameter's value.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyName;

public class CParameterSideIDPrefixUtil {
    private static String SEPARATOR=":";

    private final ComparisonParameterSet fComparisonParameterSet;

    private CParameterSideIDPrefixUtil(ComparisonParameterSet aSet) {
        fComparisonParameterSet = aSet;
    }

    public static String updateSideIDPrefix(ComparisonParameterSet aSet, ComparisonSource aSource, ComparisonSide aSide) {
        return new CParameterSideIDPrefixUtil(aSet).apply(aSource, aSide);
    }

    public final String apply(ComparisonSource aSource, ComparisonSide aSide) {
        String currentPrefix = getSideIDPrefix(fComparisonParameterSet, aSide);
        String prefixToAppend = getPrefixToAppend(aSource);
        // Example: a stored value "a" and a source name "b" give "a:b". With no stored value the
        // result is just "b", so repeated calls build a colon-separated chain such as "a:b:c".
        String updatedPrefix = currentPrefix + prefixToAppend;
        updateParameterSet(updatedPrefix, aSide);
        return updatedPrefix;
    }

    public static String getSideIDPrefix(ComparisonParameterSet aSet, ComparisonSide aSide) {
        ComparisonParameter param = get(aSide);
        if(!aSet.hasParameter(param)) {
            return "";
        }
        // The separator is added only when reading, so the stored value never ends with it. A
        // present prefix returned here always does, and an absent parameter yields the empty
        // string.
        return aSet.getValue(param)+SEPARATOR;
    }

    private static String getPrefixToAppend(ComparisonSource aSource){
        // Reads the source's name property with an empty property-info array.
        return aSource.getPropertyValue(CSPropertyName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private void updateParameterSet(String aValue, ComparisonSide aSide) {
        fComparisonParameterSet.setValue(get(aSide), (Object)aValue);
    }

    public static ComparisonParameter get(ComparisonSide aSide) {
        switch(SideUtil.getTwoSrcChoice(aSide)) {
            case LEFT:
                return CParameterLeftIDPrefix.getInstance();
            case RIGHT:
                return CParameterRightIDPrefix.getInstance();
            // Any two-source choice other than left or right has no prefix parameter and is
            // rejected.
            default:
                throw new IllegalArgumentException();
        }
    }
}
