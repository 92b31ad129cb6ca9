/*
 * Contributes one toolbox filter obtained from the shared filter utility; the static getter
 * exposes the same filter to callers without an instance.
 */
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;

public class SimscapeFileFilterContributor extends AbstractToolboxFileFilterContributor {
    public FileExtensionFilter getFileExtensionFilter() {
        return (getSimscapeFileFilter());
    }

    public static FileExtensionFilter getSimscapeFileFilter() {
        return FileExtensionFilterUtils.getSimscapeFileFilter();
    }
}
