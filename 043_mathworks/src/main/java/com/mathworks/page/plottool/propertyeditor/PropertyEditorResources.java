package com.mathworks.page.plottool.propertyeditor;

import java.util.ResourceBundle;

/**
 * The resource bundle of plottool.propertyeditor: its texts, loaded once.
 */
public final class PropertyEditorResources {
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.page.plottool.propertyeditor.resources.RES_PropertyEditor");

    private PropertyEditorResources() {
    }

    public static ResourceBundle getBundle() {
        return sBundle;
    }
}
