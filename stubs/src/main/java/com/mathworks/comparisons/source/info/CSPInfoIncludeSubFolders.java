/*
 * Stand-in for the host comparison tool's "include subfolders" argument to a collection read
 * (com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders).
 */
package com.mathworks.comparisons.source.info;

import com.mathworks.comparisons.util.AbstractPropertyInfo;

public class CSPInfoIncludeSubFolders extends AbstractPropertyInfo<Boolean> {
    public CSPInfoIncludeSubFolders(boolean include) {
        super(include);
    }
}
