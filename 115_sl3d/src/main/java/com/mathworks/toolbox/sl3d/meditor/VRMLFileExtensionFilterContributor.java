package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;

import java.util.Arrays;
import java.util.List;

/*
 * VRMLFileExtensionFilterContributor.java contributor for file extension filters
 */
public class VRMLFileExtensionFilterContributor implements FileExtensionFilterContributor
{    
    /**
     * Get list of file extensions to add: wrl
     * @return VRML extensions as a list
     */
    public List<String> getProductFilterExtensions() {
        // The extension is given without a leading period, matching
        // VRMLLanguage.getDefaultExtensions.
        return Arrays.asList("wrl");
    }

    public FileExtensionFilterContributor.FileFilterPriority getPriority() {
        return FileExtensionFilterContributor.FileFilterPriority.TOOLBOX_PRODUCT;
    }

    public List<FileExtensionFilter> getDialogFilters() {
        // The filter label comes from the same "description" key that VRMLLanguage.getDescription
        // reads.
        return Arrays.asList(new FileExtensionFilter(
                VRMLLanguage.BUNDLE.getString("description"), "wrl", true));
    }
}
