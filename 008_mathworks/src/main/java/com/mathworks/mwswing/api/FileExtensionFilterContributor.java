/*
 * Contract through which a product supplies file extensions and file dialog filters, tagged with a
 * priority of either core product or toolbox product.
 */
package com.mathworks.mwswing.api;

import com.mathworks.mwswing.FileExtensionFilter;

import java.util.List;

public interface FileExtensionFilterContributor {

    FileExtensionFilterContributor.FileFilterPriority getPriority();

    List<String> getProductFilterExtensions();

    List<FileExtensionFilter> getDialogFilters();

    public static enum FileFilterPriority {
        CORE_PRODUCT,
        TOOLBOX_PRODUCT;
    }
}
