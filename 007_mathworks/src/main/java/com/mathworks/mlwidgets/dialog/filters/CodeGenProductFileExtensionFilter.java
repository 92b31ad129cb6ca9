/*
 * Contributes one toolbox filter taken from the shared filter utility; the static getter returns
 * that same filter to callers that have no instance.
 */
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;

public class CodeGenProductFileExtensionFilter extends AbstractToolboxFileFilterContributor {
    public FileExtensionFilter getFileExtensionFilter() {
        return (getCodeGenFileFilter());
    }

    public static FileExtensionFilter getCodeGenFileFilter() {
        return FileExtensionFilterUtils.getCodeGenFileFilter();
    }
}
