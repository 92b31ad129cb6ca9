/*
 * Forwards XSLT transformer and SAX parser diagnostics to GenerationDisplayClient as display
 * messages with numeric type codes. Warnings use 2 and errors use 1. A transformer message that
 * mentions "constraint linkend" is sent as 5, and a following location line as 6. Only a
 * transformer fatalError sets fWasFatalError; a SAX fatal error is reported like an ordinary
 * error. No handler throws, so whether processing stops is left to the transformer or parser.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * MATLAB Report Generator implementation of the
 * <code>javax.xml.transform.ErrorListener</code> and
 * <code>org.xml.sax.ErrorHandler</code> interfaces.
 */

public class TransformErrorListenerRG
    implements ErrorListener, ErrorHandler {
        
    /**
     * Set by the transformer fatalError only; read through getWasFatalError once the transform has
     * finished.
     */
    private boolean fWasFatalError;
    
    public TransformErrorListenerRG() {
        super();
        fWasFatalError = false;
    }
    
    public void warning(TransformerException exception)
            throws TransformerException {
        sendMessage(exception, 2);
    }
    
    public void error(TransformerException exception)
            throws TransformerException {
        sendMessage(exception, 1);
    }
    
    public void fatalError(TransformerException exception)
            throws TransformerException {
        fWasFatalError = true;
        sendMessage(exception, 1);
    }
    
    public boolean getWasFatalError() {
        return fWasFatalError;
    }
    
    /**
     * An empty or absent message is replaced by fixed text. The location string, when there is
     * one, is sent as a separate type-6 message after the main one.
     */
    private void sendMessage(TransformerException exception, int type) {
        String message = exception.getLocalizedMessage();
        
        if ((message == null) || (message.length() == 0)) {
            message = "Error transforming document";
        } else if (message.indexOf("constraint linkend") > -1) {
            type = 5;
        }
        
        GenerationDisplayClient.staticAddMessage(message, type);
        
        message = exception.getLocationAsString();
        if ((message != null) && (message.length() > 0)){
            GenerationDisplayClient.staticAddMessage(
                    message,
                    6);
        }
    }
    
    /**
     * SAXParseException is not a TransformerException, so the SAX handlers reach this overload; it
     * sends one message and no location line.
     */
    private void sendMessage(Exception exception, int type) {
        String message = exception.getLocalizedMessage();
        
        if ((message == null) || (message.length() == 0)) {
            message = "Error processing document";
        }
        
        GenerationDisplayClient.staticAddMessage(message, type);
    }
    
    public void error(SAXParseException e) throws SAXException {
        sendMessage(e, 1);
    }
    
    /**
     * Unlike the transformer fatalError, this leaves fWasFatalError unchanged.
     */
    public void fatalError(SAXParseException e) throws SAXException {
        sendMessage(e, 1);
    }
    
    public void warning(SAXParseException e) throws SAXException {
        sendMessage(e, 2);
    }
}
