/*
 * Funnels report-generation messages and the priority filter through one static, shared
 * GenerationMessageClient, so every instance and static caller reaches the same target.
 * getMessageClient calls reset on first use, which installs a GenerationMessageStdout default with
 * its filter at 3. setMessageClient swaps in another client until the next reset, and the instance
 * methods just forward to the static ones.
 */
package com.mathworks.toolbox.rptgencore;

import com.mathworks.toolbox.rptgencore.tools.GenerationMessageStdout;

/**
 * Routes generation messages to a shared message client, falling back to
 * standard output by default.
 */
public class GenerationDisplayClient implements GenerationMessageClient {
    static GenerationMessageClient sMessageClient;
    static GenerationMessageClient sDefaultClient;

    /**
     * Reuses the default client if one was already built, but reapplies the filter each time,
     * undoing any level set on it meanwhile.
     */
    public static void reset() {
        if (sDefaultClient == null)
            sDefaultClient = new GenerationMessageStdout();

        sDefaultClient.setPriorityFilter(3);

        sMessageClient = sDefaultClient;
    }

    public static GenerationMessageClient getMessageClient() {
        // This also covers setMessageClient(null): the next call falls back to the default.
        if (sMessageClient == null)
            reset();

        return sMessageClient;
    }

    public static void setMessageClient(GenerationMessageClient client) {
        sMessageClient = client;
    }

    public static void staticClearMessages() {
        getMessageClient().clearMessages();
    }

    public void clearMessages() {
        staticClearMessages();
    }

    public void addMessage(String message, int priority) {
        staticAddMessage(message, priority);
    }

    public static void staticAddMessageMultiLine(String message, int priority) {
        if (message != null) {
            String remainingString = message;
            String line = "";

            int numLines = -1;

            // Each newline-separated piece becomes its own message, so "a\n\nb" sends "a", "",
            // "b", while a trailing newline adds no empty message and an empty string sends
            // nothing.
            while (remainingString.length() > 0) {
                String indented;
                int endOfLine = remainingString.indexOf("\n");
                if (endOfLine == -1) {
                    indented = remainingString;
                    remainingString = "";
                } else {
                    indented = remainingString.substring(0, endOfLine);
                    remainingString = remainingString.substring(endOfLine + 1);
                }

                getMessageClient().addMessage(indented, priority);
            }
        }
    }

    public static void staticAddMessage(String message, int priority) {
        if (message != null) {
            // Flattens the message to one line, so "a\nb" becomes "a b"; carriage returns are left
            // as they are.
            message = message.replace('\n', ' ');
            getMessageClient().addMessage(message, priority);
        }
    }

    public void setPriorityFilter(int level) {
        staticSetPriorityFilter(level);
    }

    public static void staticSetPriorityFilter(int level) {
        getMessageClient().setPriorityFilter(level);
    }

    public int getPriorityFilter() {
        return staticGetPriorityFilter();
    }

    public static int staticGetPriorityFilter() {
        return getMessageClient().getPriorityFilter();
    }

    public static String indentString(String str, int indent) {
        // Adds indent-1 two-space prefixes, so indent 3 gives four leading spaces and indent 1 or
        // less returns str unchanged.
        for (int lp = 0; lp < indent - 1; lp++) {
            str = "  " + str;
        }

        return str;
    }
}
