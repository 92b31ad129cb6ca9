/*
 * Input holding a String, used for the username field; AuthorizationModel validation treats
 * whitespace-only text as empty.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

public class StringInput extends Input<String>
{
    public StringInput(String value, ResourceBundleMessenger resourceMessenger)
    {
        super(value, resourceMessenger);
    }
}
