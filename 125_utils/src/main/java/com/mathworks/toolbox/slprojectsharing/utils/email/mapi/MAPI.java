/*
 * Loads the native mapi32 library through JNA as a MAPILibrary; any load failure, including
 * errors, is rethrown as a MAPIException with a localized message.
 */
package com.mathworks.toolbox.slprojectsharing.utils.email.mapi;

import com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources;
import com.sun.jna.Native;

/**
 * Static utility class used to load MAPI libraries.
 */
public class MAPI
{
    private MAPI() { }

    public static MAPILibrary getLibrary() throws MAPIException
    {
        try {
            return Native.loadLibrary("mapi32", MAPILibrary.class);
        } catch (Throwable t) {
            throw new MAPIException(EmailResources.getString("mapi.error.load"), t);
        }
    }
}
