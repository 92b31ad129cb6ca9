/*
 * Unchecked startup exception whose message is a message ID and which carries extra string details
 * for building the user-facing error. getMessageInputs returns the ID, then the caller's task
 * details, then the stored details. Stack frames are recorded only when MDCE_DEBUG is "true".
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.util.ArrayList;
import java.util.List;

class MatlabStartupFailureException extends RuntimeException {
    private final String[] fOtherDetails;

    public MatlabStartupFailureException(String messageID, String... otherDetails) {
        super(messageID);
        // Cloning keeps later changes to the caller's array out of the stored details.
        fOtherDetails = otherDetails.clone();
    }

    public MatlabStartupFailureException(String messageID, Throwable cause, String... otherDetails) {
        super(messageID, cause);
        fOtherDetails = otherDetails.clone();
    }

    public List<String> getMessageInputs(String ... taskDetails) {
        List<String> output = new ArrayList<String>();
        output.add(getMessage());
        for (String taskDetail : taskDetails) {
            output.add(taskDetail);
        }
        for (String otherDetail : fOtherDetails) {
            output.add(otherDetail);
        }
        return output;
    }

    /**
     * Returning this without filling in the trace means no stack frames are recorded outside debug
     * mode.
     */
    @Override
    public Throwable fillInStackTrace() {
        // The stack trace is only interesting if MDCE is running in debug mode
        if (TaskUtils.isMdceDebug()) {
            return super.fillInStackTrace();
        } else {
            return this;
        }
    }
}
