/*
 * Subclasses supply a single filter, and the toolbox contributor derives both its extension list
 * and a one-entry dialog filter list from it, always at TOOLBOX_PRODUCT priority.
 */
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public abstract class AbstractToolboxFileFilterContributor implements FileExtensionFilterContributor {
    private static final ResourceBundle   BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");

    public AbstractToolboxFileFilterContributor() {
    }

    public FileFilterPriority getPriority() {
        return (FileFilterPriority.TOOLBOX_PRODUCT);
    }

    public List<String> getProductFilterExtensions() {
        return (getFileExtensionFilter().getPlainExtension());
    }

    public List<FileExtensionFilter> getDialogFilters() {
        return (Arrays.asList(getFileExtensionFilter()));
    }

    protected abstract FileExtensionFilter getFileExtensionFilter();

    /**
     * Package-private bundle lookup that sibling filter classes use for localized labels;
     * getString throws MissingResourceException for an absent key.
     */
    static String intlString(final String str) {
        return BUNDLE.getString(str);
    }
}
