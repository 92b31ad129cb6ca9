package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Provides localized messages for the auth package. Subclasses supply the filled message identifiers.
 */
public abstract class AuthMessage implements HasI18nMatlabIdentifiedMessage
{
  
  /** the object created to actually create the message */
  private final I18nMessageCreator fMessageCreator;
  
  public AuthMessage()
  {
    // Each message object creates its own creator and does not share it.
    fMessageCreator = new XMLMessageCreator();
  }
  
  /**
   * Get the message within which the parameters have been filled in.
   * @return the filled message
   */
  protected abstract BaseMsgID getFilledMessage();
  
  /**
   * Gets the object which gives access to the locale-specific localized message.
   * 
   * @return the localized message
   */
  protected abstract BaseMsgID getFilledLocalizedMessage();
  
  /** {@inheritDoc} */
  @Override
  public String getMessage()
  {
    // The plain and localized texts come from separate message IDs, so subclasses may supply
    // different IDs for each.
    return fMessageCreator.createMessage(getFilledMessage());
  }
  
  /** {@inheritDoc} */
  @Override
  public String getLocalizedMessage()
  {
    return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
  }
  
  /** {@inheritDoc} */
  @Override
  public String getMessageID()
  {
    // getFilledMessage is called twice, so it must return the same IDs on both calls.
    return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
  }
}
