package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;

/**
 * Exception to indicate that a problem occurred while reading data.
 *
 * The cause is the original exception, e.g. {@link java.io.IOException}.
 */
public final class ReadDataException extends DataStorageException {
  /**
   * Always carries the ReadDataError code. The cause holds the underlying failure.
   */
  public ReadDataException(final Exception cause) {
    super(GDSStorageErrorCode.ReadDataError, cause);
  }
}
