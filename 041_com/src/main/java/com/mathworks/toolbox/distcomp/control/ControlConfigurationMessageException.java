/*
 * Base for configuration exceptions whose text comes from a message ID rather than a fixed string.
 * Subclasses supply the filled BaseMsgID objects, and the three overridden accessors turn them
 * into the message, the localized message and the message identifier through an XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import net.jini.config.ConfigurationException;

public abstract class ControlConfigurationMessageException extends ConfigurationException implements I18nMatlabIdentifiedException {
  private final I18nMessageCreator fErrorMessageCreator;
  
  public ControlConfigurationMessageException() {
    // The superclass gets an empty string because getMessage and getLocalizedMessage are
    // overridden and build the text on each call.
    super("");
    fErrorMessageCreator = new XMLMessageCreator();
  }
  
  protected abstract BaseMsgID getFilledMessage();
  
  protected abstract BaseMsgID getFilledLocalizedMessage();
  
  @Override
  public String getMessage(){
    return fErrorMessageCreator.createMessage(getFilledMessage());
  }
  
  @Override
  public String getLocalizedMessage(){
    return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
  }
  
  @Override
  public String getMessageID(){
    // The identifier is taken from the non-localized message ID, so it does not depend on locale.
    return fErrorMessageCreator.createMessageID(getFilledMessage());
  }

}
