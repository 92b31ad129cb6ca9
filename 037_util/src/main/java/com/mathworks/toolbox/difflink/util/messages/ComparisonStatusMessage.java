package com.mathworks.toolbox.difflink.util.messages;

/**
 * The message form of a ComparisonStatus that will be used for
 * message passing. It stores the isRunning attribute of the state as a string
 * for ease of XML serialization
 */
public class ComparisonStatusMessage implements LinkMessage {

    private String fIsRunning;

    /**
     * @param pComparisonStatus
     *            The ComparisonStatus object to construct the message from
     */
    public ComparisonStatusMessage(ComparisonStatus pComparisonStatus) {
        fIsRunning = Boolean.toString(pComparisonStatus.isRunning());
    }

    /**
     * Construct an empty ComparisonStatusMessage for the factory
     */
    public ComparisonStatusMessage() {
        // Use default constructor
    }

    /**
     * @return the isRunning state of the comparison as a string
     */
    public String getIsRunning() {
        return fIsRunning;
    }

    /**
     * sets the isRunning state of the comparison
     * 
     * @param pIsRunning
     *            the isRunning state of the comparison as a string
     */
    public void setIsRunning(String pIsRunning) {
        fIsRunning = pIsRunning;
    }

    /**
     * @return the ComparisonStatus object that this ComparisonStatusMessage contains
     */
    public ComparisonStatus getStatus() {
        // Boolean.valueOf gives true only for "true" in any letter case. Null, which the
        // no-argument constructor leaves, or any other text means not running. This method also
        // matches the encoder's getter rule, so it is written as a Status element, which the
        // decoder skips because there is no setStatus(String).
        return new ComparisonStatus(Boolean.valueOf(fIsRunning));
    }
}
