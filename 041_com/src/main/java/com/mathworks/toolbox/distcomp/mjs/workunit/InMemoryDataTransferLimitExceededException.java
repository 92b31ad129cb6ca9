/*
 * An MJSException with a fixed, message-ID-based error. Its ID, plain text and localized text are
 * each produced on request by an XMLMessageCreator from the same resource message, so the
 * exception takes no constructor arguments.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

final class InMemoryDataTransferLimitExceededException extends MJSException implements I18nMatlabIdentifiedException {

  private static final long serialVersionUID = 0L;

  private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
  /**
   * Created once per instance and reused by all three getters, so the ID and both texts come from
   * one message.
   */
  private final BaseMsgID fMessageID = new mjs.InMemoryDataTransferLimitExceeded();

  @Override
  public String getMessageID() {
    return fErrorMessageCreator.createMessageID(fMessageID);
  }

  @Override
  public String getMessage() {
    return fErrorMessageCreator.createMessage(fMessageID);
  }

  @Override
  public String getLocalizedMessage() {
    return fErrorMessageCreator.createLocalizedMessage(fMessageID);
  }
}
