package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An exception thrown when credentials obtained by the user are invalid and access to the module cannot be
 * granted. Subclasses define the cause of the failure. This class is abstract to prevent it from being
 * instantiated on its own.
 * 
 * The exception implements {@link I18nMatlabIdentifiedException}
 * 
 */
public abstract class AuthorisationFailedException extends MJSException implements I18nMatlabIdentifiedException
{    
  /** The object whose credentials were rejected  */
  private final UserIdentity fUserIdentity;
  
  /** the object created to actually create the message */
  private final I18nMessageCreator fMessageCreator;
  
  /**
   * Constructor for subclasses.
   * @param objectIdentity the rejected object
   */
  protected AuthorisationFailedException(UserIdentity objectIdentity)
  {
    // The message, ID and localized text are all produced from the subclass's filled message IDs,
    // not from a string given to super.
    super();
    fMessageCreator = new XMLMessageCreator();
    fUserIdentity = objectIdentity;
  }
  
  protected AuthorisationFailedException(UserIdentity objectIdentity, Throwable cause)
  {
    // The cause is stored by MJSException, but getMessage still comes only from the filled
    // message.
    super(cause);
    fMessageCreator = new XMLMessageCreator();
    fUserIdentity = objectIdentity;
  }
  
  /**
   * @return the rejected object
   */
  public UserIdentity getUserIdentity()
  {
    return fUserIdentity;
  }
   
  /**
   * Get the message within which the parameters have been filled in.
   * 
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
    // The ID has the form "catalogId:messageId", taken from the plain, non-localized message ID.
    return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
  }
  
  /**
   * Return a new {@link TransferableMJSException} which can be transferred to client.
   */                                         
  public TransferableAuthorisationFailedException toTransferableException() {
    // In the copy, the top-level ID becomes DEFAULT_MESSAGE_ID and this exception's own ID moves
    // into the original-ID slot. The user identity is kept so the client can tell which user was
    // rejected.
    return new TransferableAuthorisationFailedException(TransferableMJSException.DEFAULT_MESSAGE_ID, 
                                                        getMessageID(),
                                                        getMessage(), 
                                                        getLocalizedMessage(),
                                                        this.getClass().getName(),
                                                        ExceptionUtils.getStackTraceString(this),
                                                        fUserIdentity);
  }
  
  /**
   * Exception class for transferring AuthorisationFailedException between client and server.
   */
  public static class TransferableAuthorisationFailedException extends TransferableMJSException
  {
    private static final long serialVersionUID = 1L;
    /**
     * This is carried alongside the strings, so a failure converted by
     * TransferableMJSException.createException keeps the rejected user.
     */
    private final UserIdentity fUserIdentity;
    
    protected TransferableAuthorisationFailedException(String messageID,
                                                     String originalExceptionMessageID, 
                                                     String originalExceptionMessage, 
                                                     String originalExceptionLocalizedMessage, 
                                                     String originalExceptionClass, 
                                                     String originalExceptionStackTrace,
                                                     UserIdentity userIdentity) {
      super(messageID, originalExceptionMessageID, originalExceptionMessage, 
            originalExceptionLocalizedMessage, originalExceptionClass, originalExceptionStackTrace);
      fUserIdentity = userIdentity;
    }
    
    /**
     * @return the rejected user identity
     */
    public UserIdentity getUserIdentity()
    {
      return fUserIdentity;
    }
  }
}
