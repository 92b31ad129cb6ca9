/*
 * Stand-in for the host comparison tool's argument naming the folder that a collection's entry
 * names are relative to (com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom).
 */
package com.mathworks.comparisons.source.info;

import com.mathworks.comparisons.util.AbstractPropertyInfo;

public class CSPInfoIncludeRelativeFrom extends AbstractPropertyInfo<String> {
    public CSPInfoIncludeRelativeFrom(String relativeFrom) {
        super(relativeFrom);
    }
}
