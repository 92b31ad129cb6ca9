package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * An {@link InvalidCredentialsException} is thrown when it has been determined
 * that it's not possible to run a task due to invalid or missing credentials.
 */
public final class InvalidCredentialsException extends TaskExecutionException
{
    /**
     * Construct an {@link InvalidCredentialsException}.
     *
     * @param message Explanation of what went wrong.
     */
    public InvalidCredentialsException(String message) {
        super(message);
    }

    /**
     * Construct an {@link InvalidCredentialsException}.
     *
     * @param userIdentity The user whose credentials turned out to be invalid.
     */
    public InvalidCredentialsException(UserIdentity userIdentity) {
        // Uses the identity's string form. A null identity prints as "null".
        super("No valid credentials for user " + userIdentity + ".");
    }

    /**
     * Construct an {@link InvalidCredentialsException}
     *
     * @param message      Explanation of what went wrong.
     * @param userIdentity The user whose credentials turned out to be invalid.
     */
    public InvalidCredentialsException(String message,
                                       UserIdentity userIdentity) {
        // The identity comes before the message, giving "No valid credentials for user <identity>:
        // <message>". The message is not passed on as a separate cause.
        super("No valid credentials for user " + userIdentity + ": " + message);
    }
}
