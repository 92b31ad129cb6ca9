package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * This should be thrown when the requested data cannot be found.
 */
public abstract class DataNotFoundException extends DataStorageException {
  /**
   * This form carries no cause.
   */
  public DataNotFoundException(I18nMatlabIdentifiedMessageCreator errorCode, Object... msgArgs) {
    super(errorCode, msgArgs);
  }
  /**
   * This form wraps a cause under a BaseMsgID.
   */
  public DataNotFoundException(BaseMsgID errorCode, Throwable cause) {
    super(errorCode, cause);
  }
}
