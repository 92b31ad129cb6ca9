package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

/**
 * InputField identifies the fields into which the user enters values on the user authorization
 * dialog or at the console.
 *
 */
public enum InputField
{
    /**
     * Models order fields by their creators, not by this declaration order.
     */
    USERNAME, CURRENT_PASSWORD, NEW_PASSWORD, CONFIRM_NEW, REMEMBER;
}
