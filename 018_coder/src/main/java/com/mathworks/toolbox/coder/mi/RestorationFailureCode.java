package com.mathworks.toolbox.coder.mi;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.text.MessageFormat;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of known reasons that a restoration operation might fail.
 * Instances of this enumeration can provide short messages describing the
 * failure, which should be suitable for display to end users.
 *
 */
public enum RestorationFailureCode
{
    MATLAB_VERSION_MISMATCH("versionMismatch"),
    PROJECT_CACHE_OUT_OF_SYNC("outOfSync"),
    USER_SOURCE_CHANGED("sourceChanged"),
    MALFORMED_DATA_CACHE("malformed"),
    /**
     * OTHER uses the generic message and is the only constant reporting false from
     * isVisibleToUsers.
     */
    OTHER(null, false);

    private final String fMessageKey;
    private final boolean fVisible;

    RestorationFailureCode()
    {
        this(null);
    }

    RestorationFailureCode(@Nullable final String messageKey)
    {
        this(messageKey, true);
    }

    RestorationFailureCode(@Nullable final String messageKey, boolean visible)
    {
        fVisible = visible;

        // The key gets a prefix, so "malformed" becomes "msg.restoreFailed.malformed". A null key
        // selects "msg.restoreFailed.generic".
        fMessageKey = (messageKey != null) ? ("msg.restoreFailed." + messageKey) : "msg.restoreFailed.generic";
    }

    /**
     * Returns whether or not this failure message is expected to be suitable
     * for display to end users.
     * @return whether or not this failure message can be communicated
     */
    public boolean isVisibleToUsers()
    {
        return fVisible;
    }

    /**
     * Returns a human-readable description of the failure represented by this
     * instance, suitable for display to an end user.
     * @return end-user-appropriate message describing the failure
     */
    public String getMessage()
    {
        // The resolved reason is substituted as argument {0} of the format pattern. MessageFormat
        // treats single quotes in that pattern as escapes.
        return MessageFormat.format(CoderResources.getString("msg.restoreFailed.messageFormat"),
                                    CoderResources.getString(fMessageKey));
    }
}
