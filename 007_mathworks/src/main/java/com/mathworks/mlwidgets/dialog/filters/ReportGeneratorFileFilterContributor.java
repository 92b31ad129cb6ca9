/*
 * Contributes a toolbox filter for rpt files with a localized label; the filter is built once and
 * shared by every instance.
 */
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;

public class ReportGeneratorFileFilterContributor extends AbstractToolboxFileFilterContributor {
    private static final FileExtensionFilter FILTER = new FileExtensionFilter(intlString("filter.Rpt"), "rpt", true);

     protected FileExtensionFilter getFileExtensionFilter() {
        return (FILTER);
    }
}
