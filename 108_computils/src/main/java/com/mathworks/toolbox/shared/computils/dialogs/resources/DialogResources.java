package com.mathworks.toolbox.shared.computils.dialogs.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Static accessor for strings in the RES_Dialog bundle; the private constructor keeps it from
 * being instantiated.
 */
public class DialogResources
{
    private static final ResourceBundle DIALOG_RESOURCE_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.dialogs.resources.RES_Dialog");

    private DialogResources()
    {
    }
    
    /**
     * Returns the string corresponding to the given key from the dialog resources bundle.
     * The argument objects are inserted into the String if needed.
     * @param key the resource key
     * @param args extra arguments
     * @return the string corresponding to the resource key
     */
    public static String getString(final String key, final String... args) {
        // Every value goes through MessageFormat, even with no arguments, so a literal apostrophe
        // in the bundle must be written as two. A missing key throws MissingResourceException.
        return MessageFormat.format(DIALOG_RESOURCE_BUNDLE.getString(key), (Object[]) args);
    }

}
