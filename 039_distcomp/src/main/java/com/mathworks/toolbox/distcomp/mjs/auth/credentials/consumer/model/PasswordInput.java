/*
 * Input whose value is a char array; the array reference it is given is stored as is, not copied.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

public class PasswordInput extends Input<char[]>
{
    public PasswordInput(char[] value, ResourceBundleMessenger resourceMessenger)
    {
        super(value, resourceMessenger);
    }
}
