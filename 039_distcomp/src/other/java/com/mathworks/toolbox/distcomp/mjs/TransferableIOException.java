package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.util.MatlabIdentified;

import java.io.IOException;

/**
 * An IOException which carries the message, message identifier, class name and stack trace of an original
 * exception as plain strings, so that it can be transferred between server and client.
 */
public final class TransferableIOException extends IOException implements I18nMatlabIdentifiedException
{
  private static final long serialVersionUID = 1L;
  
  // Properties of this exception
  private final String fMessageID;

  // Properties of the cause
  private final String fOriginalExceptionMessageID;
  private final String fOriginalExceptionMessage;
  private final String fOriginalExceptionLocalizedMessage;
  private final String fOriginalExceptionClass;
  private final String fOriginalExceptionStackTrace;
  
  /**
   * The DEFAULT_MESSAGE_ID showing the top-level message-ID.
   */
  public static final String DEFAULT_MESSAGE_ID = "parallel:cluster:MJSServerError";
  
  /** Constructor used by the createException method */
  protected TransferableIOException(String messageID,
                                    String originalExceptionMessageID,
                                    String originalExceptionMessage,
                                    String originalExceptionLocalizedMessage,
                                    String originalExceptionClass,
                                    String originalExceptionStackTrace)
  {
    // Neither the cause nor a message is passed to super. Only the strings below travel, so the
    // receiver never needs the cause's class.
    fMessageID = messageID;
    fOriginalExceptionMessageID = originalExceptionMessageID;
    fOriginalExceptionMessage = originalExceptionMessage;
    fOriginalExceptionLocalizedMessage = originalExceptionLocalizedMessage;
    fOriginalExceptionClass = originalExceptionClass;
    fOriginalExceptionStackTrace = originalExceptionStackTrace;
  }

  /**
   * Create a TransferableIOException from the specified exception. If the cause is
   * already transferable, then it will simply be returned.
   * If the argument is null, NullPointerException is thrown.

   * @param cause the cause to copy info from
   * @return the transferable exception
   */
  public static TransferableIOException createException(Throwable cause)
  {
    // An exception that is already transferable is returned as is, so converting it again keeps
    // its original fields.
    if(cause instanceof TransferableIOException) {
      return ((TransferableIOException)cause);
    } else if(cause instanceof TransferableMJSException) {
      final TransferableMJSException transferableMJSException = (TransferableMJSException)cause;
      // Converting from the MJS variant copies its original-exception fields, but the top-level ID
      // becomes DEFAULT_MESSAGE_ID.
      return new TransferableIOException(DEFAULT_MESSAGE_ID,
                                         transferableMJSException.getOriginalExceptionMessageID(),
                                         transferableMJSException.getMessage(),
                                         transferableMJSException.getLocalizedMessage(),
                                         transferableMJSException.getOriginalExceptionClass(),
                                         transferableMJSException.getOriginalExceptionStackTrace());
    } else  {
      // A cause without a MatlabIdentified ID gets the fixed fallback ID.
      final String id = (cause instanceof MatlabIdentified) ? 
                        ((MatlabIdentified)cause).getMessageID() : 
                        "parallel:cluster:UnidentifiedJavaException";
      // Both message slots take cause.getMessage(), so the two are the same text and may both be
      // null. A null cause throws NullPointerException here.
      return new TransferableIOException(DEFAULT_MESSAGE_ID,
                                         id,
                                         cause.getMessage(),
                                         cause.getMessage(),
                                         cause.getClass().getName(),
                                         ExceptionUtils.getStackTraceString(cause));
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public String getMessageID()
  {
    // This is the top-level ID. The cause's own ID is available from
    // getOriginalExceptionMessageID.
    return fMessageID;
  }
  
  /** {@inheritDoc} */
  @Override
  public String getMessage()
  {
    // This returns the original exception's message, not a text for DEFAULT_MESSAGE_ID.
    return fOriginalExceptionMessage;
  }

  /** {@inheritDoc} */
  @Override
  public String getLocalizedMessage()
  {
    return fOriginalExceptionLocalizedMessage;
  }

  /**
   * Getter to obtain the message identifier of the original exception that caused this exception to be thrown (if
   * any).
   * 
   * @return the message identifier of the original exception.
   */ 
  public String getOriginalExceptionMessageID()
  {
    return fOriginalExceptionMessageID;
  }
  
  /**
   * Getter to obtain name of the original exception class that caused this exception to be thrown (if any).
   * 
   * @return the class name of the original exception.
   */ 
  public String getOriginalExceptionClass()
  {
    return fOriginalExceptionClass;
  }
  
  /**
   * Getter to obtain stack trace of the original exception that caused this exception to be thrown (if any).
   * 
   * @return the stack trace obtained is stored as a string.
   */ 
  public String getOriginalExceptionStackTrace()
  {
    return fOriginalExceptionStackTrace;
  }
}
