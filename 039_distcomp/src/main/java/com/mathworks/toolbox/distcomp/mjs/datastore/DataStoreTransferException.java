package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * Indicates a problem occured transferring to/from a data store.
 */
public final class DataStoreTransferException extends RuntimeException {
    // Package private constructor - not for use by third party code
    DataStoreTransferException(Throwable e) {
          // This exception is unchecked, so stream methods can report a store-side failure that is
          // not an IOException.
          super(e);
      }
}
