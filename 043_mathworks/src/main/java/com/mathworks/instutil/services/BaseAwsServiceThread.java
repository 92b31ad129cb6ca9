package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.mwaws.ArrayOfMWMessage;
import com.mathworks.mlwebservices.mwaws.MWAResponse;
import com.mathworks.mlwebservices.mwaws.MWMessage;

/**
 * An abstract base class for web service threads. It interprets the responses returned by
 * service calls.
 */
abstract class BaseAwsServiceThread<T> extends AbstractServiceThread<T> {

    /**
     * Initializes the internal variables of the <code>AbstractServiceThread</code>.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which error and status messages should
     *        be displayed.
     * @param generalIntlKey A String generating an error message to display if activation fails
     *        generally using Locale keys.
     * @param titleIntlKey Name of dialog title, provided as a Locale key
     */
    BaseAwsServiceThread(ServiceThreadView dialog, String titleIntlKey, String generalIntlKey) {
        // AWS threads always pass false for the flag that BindingThread fills from its background
        // argument.
        super(dialog, titleIntlKey, generalIntlKey, false);
    }

    /**
     * A convenience function responsible for interpreting server responses and reporting them as
     * success or fail.
     * 
     * @param response The <code>Response</code> object returned from a service call. This function
     *        will analyze the <code>result</code> field to determine the course of action and will
     *        analyze the messages field to determine errors (if any) encountered by the server.
     * @return The status is returned based on the result of the call.
     */
    ServiceThreadState processResponse(MWAResponse response) {
        // This ends up holding the response's result code; zero is the only value taken as
        // success.
        int unknownError = 0;
        boolean bKnownError = false;

        // Analyze error messages received from the service.
        ArrayOfMWMessage messagesArray = response.getMessages();
        if (messagesArray != null) {
            MWMessage[] messages = messagesArray.getMessage();
            if (messages != null) {
                for (MWMessage message : messages) {
                    // Only messages with severity below 2 are shown and count as a known error;
                    // all others are ignored here.
                    if (message.getSeverity() < 2) {
                        showError(message);
                        bKnownError = true;
                    }
                }
            }
        }

        // A nonzero result without a reported message gets a generic error.
        unknownError = response.getResult();
        // The generic error is shown only when no message was shown, so one failure is reported
        // once. For example, result 5 with no qualifying message shows one error with code 5 and
        // severity 0.
        if (!bKnownError && unknownError != 0) {
            String errorText = getView().intlString("error.unknown");
            MWMessage error = new MWMessage();
            error.setCode(unknownError);
            error.setDescription(errorText);
            error.setSeverity(0);
            showError(error);
        }

        ServiceThreadState status;
        // The status depends only on the result code: shown messages with result 0 still give
        // SUCCESS.
        if (unknownError == 0) {
            status = ServiceThreadState.SUCCESS;
        } else {
            status = ServiceThreadState.FAIL;
        }
        return status;
    }

}
