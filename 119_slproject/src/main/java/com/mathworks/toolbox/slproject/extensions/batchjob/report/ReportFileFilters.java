/*
 * Supplies the file type filters for saving a report: DOCX and HTML always, plus PDF when MATLAB
 * Report Generator is installed.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.report;

import com.mathworks.mlwidgets.help.InstalledProductUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;

import java.util.Collection;
import java.util.HashSet;

public class ReportFileFilters {
    private static final Collection<FileExtensionFilter> FILE_EXTENSION_FILTERS;
    /**
     * Kept apart from the shared set because it is only added per call, after the product check.
     */
    private static final FileExtensionFilter PDF_FILE_EXTENSION_FILTER = new FileExtensionFilter(BatchJobResources.getString("report.file.type.pdf"), "pdf", true);

    static {
        FILE_EXTENSION_FILTERS = new HashSet<FileExtensionFilter>();
        FILE_EXTENSION_FILTERS.add(new FileExtensionFilter(BatchJobResources.getString("report.file.type.docx"), "docx", true));
        FILE_EXTENSION_FILTERS.add(new FileExtensionFilter(BatchJobResources.getString("report.file.type.html"), "html", true));
    }

    /**
     * Static access only; no instances are made.
     */
    private ReportFileFilters() {
    }

    public static Collection<FileExtensionFilter> getPlatformSpecificFilters() {
        // Copied per call, so adding PDF never changes the shared set.
        final Collection<FileExtensionFilter> filters = new HashSet<FileExtensionFilter>(FILE_EXTENSION_FILTERS);
        // The installed-product check runs on every call.
        if (InstalledProductUtils.getInstalledProducts().contains(ProductIdentifier.get("MATLAB Report Generator"))) {
            filters.add(PDF_FILE_EXTENSION_FILTER);
        }
        return filters;
    }
}
