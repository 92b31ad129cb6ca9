package com.mathworks.matlab.api.explorer;

import com.mathworks.common.icons.FileTypeIcon;

import javax.swing.Icon;

/**
 * Simple convenience implementation of {@link NewFileTemplate}.
 */
public abstract class AbstractNewFileTemplateWithIcon implements NewFileTemplate, IconProvider {
    /**
     * @return The icon this template wishes to provide to supported {@link FileSystem}
     *         implementations. The default implementation returns the document icon.
     * @see IconProvider
     */
    public Icon getIcon() {
        // Subclasses override this to show a type-specific icon. Otherwise every template shows
        // the generic document icon.
        return FileTypeIcon.DOCUMENT.getIcon();
    }
}
