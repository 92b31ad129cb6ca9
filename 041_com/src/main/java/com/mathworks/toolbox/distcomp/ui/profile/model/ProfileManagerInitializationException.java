/*
 * Reports a failed profile manager initialization with a message that joins a fixed localized text
 * to its cause's message, in plain or HTML form.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.mvm.exec.MvmCancellationException;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Exception thrown when a ProfileManager initialization rolls back.  The wrapped exception helps
 * with a more user-friendly message.
 */
public class ProfileManagerInitializationException extends Exception {

    private static final long serialVersionUID = -8768995808757683193L;
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    ProfileManagerInitializationException(Throwable cause)
    {
        // The base message comes from the resource bundle, not from the cause, which the class
        // expects to be present.
        super(RESOURCE_BUNDLE.getString("ProfileManager.InitializeError"), cause);
    }

    @Override
    public String getMessage()
    {
        // Uses super.getMessage() for the base text, because calling the overridden getMessage
        // here would recurse.
        return MessageFormatStrategy.PLAIN.formatMessage(super.getMessage(), getCauseMessage());
    }

    public String getHtmlMessage()
    {
        return MessageFormatStrategy.HTML.formatMessage(super.getMessage(), getCauseMessage());
    }

    private String getCauseMessage()
    {
        assert getCause() != null : "ProfileManagerInitializationException doesn't have a cause.";
        // A cancellation maps to a localized cancelled text; any other cause contributes its own
        // message, which may be null.
        return ((getCause() instanceof MvmCancellationException) ?
            RESOURCE_BUNDLE.getString("ProfileManager.InitializeError.Cancelled") :
            getCause().getMessage());
    }

    private enum MessageFormatStrategy {

        PLAIN("ProfileManager.InitializeError.Format.Plain"),
        HTML("ProfileManager.InitializeError.Format.Html");

        private String fKey;

        MessageFormatStrategy(String key)
        {
            fKey = key;
        }

        String formatMessage(String message, String causeMessage)
        {
            // The pattern stored under fKey gets the base message as {0} and the cause message as
            // {1}.
            return MessageFormat.format(RESOURCE_BUNDLE.getString(fKey), message, causeMessage);
        }
    }
}
