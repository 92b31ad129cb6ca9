/*
 * Routes report-generation messages through one shared static message client, and creates a stdout
 * client lazily on first use. Each instance method forwards to a static counterpart that calls
 * getMessageClient(). Instances and static callers therefore all write to whichever client was
 * installed last. The helpers also flatten or split multi-line text and build indented strings.
 */
package com.mathworks.toolbox.rptgencore;

import com.mathworks.toolbox.rptgencore.tools.GenerationMessageStdout;

import java.util.StringTokenizer;

public class GenerationDisplayClient implements GenerationMessageClient {
    /**
      * Current message client; reset() falls back to a stdout client
      * when none has been set already.
      */
    static GenerationMessageClient sMessageClient;

    static GenerationMessageClient sDefaultClient;

    /**
     * Always reinstalls the default client, which replaces any client given to setMessageClient.
     * The stdout client is built only once, but its priority filter is reset to 3 on every call.
     */
    public static void reset() {
        if(sDefaultClient == null) {
            sDefaultClient = new GenerationMessageStdout();
        }
        sDefaultClient.setPriorityFilter(3);

        sMessageClient = sDefaultClient;
    }

    public static GenerationMessageClient getMessageClient() {
        // Lazy initialization: if neither reset nor setMessageClient has run, the first message
        // access installs the default client.
        if(sMessageClient == null) {
            reset();
        }
        return sMessageClient;
    }

    public static void setMessageClient(GenerationMessageClient newClient) 
    {
        sMessageClient = newClient;
    }

    public static void staticClearMessages() {
        getMessageClient().clearMessages();
    }

    public void clearMessages() {
        staticClearMessages();
    }

    public void addMessage(String pMessage, int pPriority) {
        staticAddMessage(pMessage, pPriority);
    }

    public static void staticAddMessageMultiLine(String pMessage, 
                                                        int pPriority) {
        if(pMessage != null) {
            // StringTokenizer skips empty tokens, so blank lines are dropped: "a\n\nb" yields two
            // messages, "a" and "b".
            StringTokenizer tKenBoo = new StringTokenizer(pMessage,"\n");
            while(tKenBoo.hasMoreTokens()) {
                getMessageClient().addMessage(tKenBoo.nextToken(),pPriority);
            }
        }
    }

    public static void staticAddMessage(String pMessage, int pPriority) {
        if(pMessage != null) {     
              //The statement below replaces newline chars with spaces
              //so the message is passed on as a single line
           pMessage = pMessage.replace('\n',' ');
           getMessageClient().addMessage(pMessage, pPriority);  
        }
    }                 

    public void setPriorityFilter(int pFilter) {
        staticSetPriorityFilter(pFilter);
    }

    public static void staticSetPriorityFilter(int pFilter) {
        getMessageClient().setPriorityFilter(pFilter);
    }

    public int getPriorityFilter() {
        return staticGetPriorityFilter();
    }

    public static int staticGetPriorityFilter() {
        return getMessageClient().getPriorityFilter();
    }

    public static String indentString(String pStringIn,int pNumIndents) {
        String tStringOut = pStringIn;
        // Adds pNumIndents-1 pairs of spaces: 3 gives four leading spaces, while 0 or 1 leaves the
        // string unchanged.
        for(int i=0;i<pNumIndents-1;i++) {
            tStringOut = "  " + tStringOut;
        }
        return tStringOut;
    }
}
