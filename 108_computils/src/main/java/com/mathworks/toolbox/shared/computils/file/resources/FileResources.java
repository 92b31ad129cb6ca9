/*
 * Looks up localized messages in one bundle loaded at class initialization and fills their
 * placeholders from the given arguments.
 */
package com.mathworks.toolbox.shared.computils.file.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class FileResources
{
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.file.resources.RES_file");

    private FileResources()
    {

    }

    public static String getString(String key, String... args)
    {
        // A missing key throws MissingResourceException from the bundle.
        return MessageFormat.format(RESOURCE_BUNDLE.getString(key), (Object[]) args);
    }
}
