package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * TransformErrorListenerRG implements ErrorListener and ErrorHandler
 * interfaces.
 */
public class TransformErrorListenerRG implements ErrorListener, ErrorHandler {
  /**
   * Keeps track of whether a fatal error ever happened during a transform.
   */
  private boolean fWasFatalError = false;

  /**
   * Implements ErrorListener.warning.
   */
  public void warning(TransformerException e) throws TransformerException {
    // Errors and fatal errors are passed as level 1, warnings as level 2.
    sendMessage(e, 2);
  }

  /**
   * Implements ErrorListener.error.
   */
  public void error(TransformerException e) throws TransformerException {
    sendMessage(e, 1);
  }

  /**
   * Implements ErrorListener.fatalError.
   */
  public void fatalError(TransformerException e) throws TransformerException {
    // Only this handler sets the flag; the SAX fatalError below reports at the same level without
    // recording it.
    fWasFatalError = true;
    sendMessage(e, 1);
  }

  /**
   * @return whether a fatal error ever happened during a transform.
   */
  public boolean getWasFatalError() {
    return fWasFatalError;
  }

  /**
   * Sends a message to GenerationDisplayClient.
   */
  private void sendMessage(TransformerException e, int messageLevel) {
	  // A null or empty message falls back to a generic text, so a message is always sent.
	  String message = e.getLocalizedMessage();
	  if (message ==null || message.length()==0){
		  message = "Error transforming document";
	  } else {
		  // Report linkend constraint messages at a lower priority.
		  if (message.indexOf("constraint linkend") >-1) {
			  // This overrides the caller's level, so even a fatal error with this text is sent at
			  // level 5.
			  messageLevel = 5;
		  }
	  } 
    GenerationDisplayClient.staticAddMessage(message, messageLevel);

    // The location goes out as a separate level 6 message after the main one, and only when it is
    // non-empty.
    String locationStr = e.getLocationAsString();
    if(locationStr != null && locationStr.length() > 0) {
      GenerationDisplayClient.staticAddMessage(locationStr, 6);
    }
  }

  /**
   * SAX exceptions use this overload, which sends no location line and never changes the level.
   */
  private void sendMessage(Exception e, int messageLevel) {
    String message = e.getLocalizedMessage();
    if (message == null || message.length() == 0) {
      message = "Error processing document";
    }
    GenerationDisplayClient.staticAddMessage(message, messageLevel);
  }

  /**
   * Implements ErrorHandler.error.
   */
  public void error(SAXParseException e) throws SAXException {
    sendMessage(e, 1);
  }

  /**
   * Implements ErrorHandler.fatalError.
   */
  public void fatalError(SAXParseException e) throws SAXException {
    sendMessage(e, 1);
  }

  /**
   * Implements ErrorHandler.warning.
   */
  public void warning(SAXParseException e) throws SAXException {
    sendMessage(e, 2);
  }
}
