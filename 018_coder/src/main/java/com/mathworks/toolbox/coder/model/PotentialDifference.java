/*
 * Holds a code-generation message whose id, function, text position, length and message text are
 * fixed at construction and returned unchanged by the CodegenMessage getters.
 */
package com.mathworks.toolbox.coder.model;

/**
 * An implementation of CodegenMessage where the message is retrieved from a pre-generated
 * string.
 */
public class PotentialDifference implements CodegenMessage {

    private final String fId;
    private final Function fFunction;
    /**
     * Position and length are stored exactly as given; nothing here checks them against the
     * function's text.
     */
    private final int fPosition;
    private final int fLength;
    private final String fMessage;

    public PotentialDifference(String id,
                        Function fcn,
                        int position,
                        int length,
                        String message) {
        fId = id;
        fFunction = fcn;
        fPosition = position;
        fLength = length;
        fMessage = message;
    }

    @Override
    public String getId() {
        return fId;
    }

    @Override
    public Function getFunction() {
        return fFunction;
    }

    @Override
    public int getPosition() {
        return fPosition;
    }

    @Override
    public int getLength() {
        return fLength;
    }

    @Override
    public String getText() {
        return fMessage;
    }

}
