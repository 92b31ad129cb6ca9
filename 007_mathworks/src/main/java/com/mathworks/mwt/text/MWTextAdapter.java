package com.mathworks.mwt.text;

/**
 *  An empty implementation of the MWTextListener interface.
 */
public class MWTextAdapter implements MWTextListener {

    /**
     *  gets called when text changes.
     */
    public void textChanged(MWTextEvent evt) {
    }
    
    /**
     *  needed for high level line changes.
     */
    public void lineChange(MWTextEvent evt) {
    }
    
    /**
     *  gets called when text is inserted into the model.
     */
    public void textInserted(MWTextEvent evt) {
    }
    
    /**
     *  gets called when text is deleted from the model.
     */
    public void textDeleted(MWTextEvent evt) {
    }
    
    /**
     *  gets called when the style of something changes.
     */
    public void styleChanged(MWTextEvent evt) {
    }
    
    /**
     *  this fires at the beginning of a compound command.
     */
    public void commandStarted(MWTextEvent evt) {
    }
    
    /**
     *  this fires at the end of a compound command.
     */
    public void commandEnded(MWTextEvent evt) {
    }
}
