package com.mathworks.mde.array;

import java.util.ResourceBundle;

/** The Array Editor's labels (RES_ArrayEditor). */
final class ArrayEditorResources
{
    private static ResourceBundle sBundle;

    private ArrayEditorResources()
    {
    }

    static synchronized ResourceBundle getBundle()
    {
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle("com.mathworks.mde.array.resources.RES_ArrayEditor");
        }
        return sBundle;
    }
}
