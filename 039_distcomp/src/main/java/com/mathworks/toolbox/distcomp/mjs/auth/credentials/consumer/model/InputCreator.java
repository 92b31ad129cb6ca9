/*
 * Pairs an InputField with the messenger for its label; AuthorizationModel keys its inputs by the
 * field and gives the messenger to the Input it creates, while the starting value comes from the
 * factory's defaults.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

public class InputCreator
{
    private final InputField fField;
    private final ResourceBundleMessenger fResourceMessenger;
    
    public InputCreator(InputField field, ResourceBundleMessenger resourceMessenger)
    {
        fField = field;
        fResourceMessenger = resourceMessenger;
    }
    
    public InputField getField()
    {
        return fField;
    }
    
    public ResourceBundleMessenger getResourceMessenger()
    {
        return fResourceMessenger;
    }
}
