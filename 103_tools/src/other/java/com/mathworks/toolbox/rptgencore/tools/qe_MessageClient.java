package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationMessageClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to capture the generation error in testing
 */
public class qe_MessageClient implements GenerationMessageClient {

    // variables for the filter
    private int fFilterLevel = 2;
    /**
     * When set, each shown message is also appended to this document's root element, which must
     * exist.
     */
    private Document fCurrDoc = null;
    private int fErrorCount = 0;
    private int fWarningCount = 0;
    private String fMessageContext = "";
    private String fLastError = "";

    /**
     * Creates a default client - the current document is set to <code>null</code>.
     */
    public qe_MessageClient() {
        super();
    }

    /**
     * Creates a client that also writes messages into the given document.
     */
    public qe_MessageClient(Document doc) {
        super();
        fCurrDoc = doc;
    }

    /**
     * Resets the client (e.g., clean up all the counters)
     */
    public void clearMessages() {
        // The filter level and the message context are kept.
        fErrorCount = 0;
        fWarningCount = 0;
        fLastError = "";
    }

    /** 
     * Sets the context shown with each message
     */
    public void setMessageContext(String context) {
        fMessageContext = context;
    }
 
    /**
     * Add message to the error stream
     */
    public void addMessage(String message, int level) {

        // Increment counters (1 = error, 2 = warning)
        if (level == 1) { 
            fErrorCount++;
            fLastError = message;
        } else if (level == 2) {
            fWarningCount++;
        }


        // Show only messages that pass the filter
        if (level <= fFilterLevel) {

            // Display the message
            System.out.println("qe> " + message );

            // Create the message
            if (fCurrDoc != null) {
                Element pElement = fCurrDoc.createElement("formalpara");
                Element title = fCurrDoc.createElement("title");
                // The title shows the level, e.g. "(Status 2)" for a warning.
                title.appendChild( fCurrDoc.createTextNode("(Status " + Integer.toString(level) + ")") );
                Element pcell = fCurrDoc.createElement("para");

                // Add the context if there is one
                if (fMessageContext != null && fMessageContext.length() > 0) 
                    pcell.appendChild( fCurrDoc.createTextNode(" [ " + fMessageContext + " ] ") );

                // Now finish adding the message
                pcell.appendChild( fCurrDoc.createTextNode(message) );
                pElement.appendChild(title);
                pElement.appendChild(pcell);
                fCurrDoc.getDocumentElement().appendChild(pElement);
            }
        }
    }

    /** 
     *Sets the priority filter - you should set this to generate different messages
     */
    public void setPriorityFilter(int level) {
        fFilterLevel = level;
    }

    /** 
     *Gets the priority filter (messages with a level higher than this are not shown)
     */
    public int getPriorityFilter() {
        return fFilterLevel;
    }

    /**
     * Total number of major errors so far.
     */
    public int getNumErrors() {
        return fErrorCount;
    }

    /** 
     * The text of the last error message.
     */
    public String getLastError() {
        return fLastError;
    }

    /**
     * Total number of of warning errors so far.
     */
    public int getNumWarnings() {
        return fWarningCount;
    }
}
