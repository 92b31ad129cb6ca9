package com.mathworks.toolbox.shared.mldatx;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;

import java.util.Arrays;
import java.util.List;

/**
 * FileExtensionFilterContributor for MLDATX files.
 */
public class MLDATXFileExtensionFilterContributor implements FileExtensionFilterContributor {

    /**
     * Get extensions for any file extension filters supported by this product.
     * 
     * @return A list containing the MLDATX file extension.
     */
    @Override
    public List<String> getProductFilterExtensions() {
        // A single-element list holding the extension from the message catalogue.
        return Arrays.asList(MLDATXFileInfo.getExtension());
    }

    /**
     * Get file extension filters supported by this product, and which should be
     * incorporated in the dialogs that contain a dropdown of filters.
     * 
     * @return A list holding the MLDATX file extension filter.
     */
    @Override
    public List<FileExtensionFilter> getDialogFilters() {
        // The description and the extension both come from the message catalogue.
        FileExtensionFilter filter = new FileExtensionFilter( 
            MLDATXFileInfo.getFilterString(), MLDATXFileInfo.getExtension(), true);
        return Arrays.asList(filter);
    }
    
    // This is set to ensure that this filter is added to the list
    // before any user-contributed filters. 
    @Override
    public FileFilterPriority getPriority() {
        return FileFilterPriority.CORE_PRODUCT; 
    }
}
