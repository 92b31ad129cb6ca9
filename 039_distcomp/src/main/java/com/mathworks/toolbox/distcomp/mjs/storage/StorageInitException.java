/*
 * Signals a failure while building a storage; both constructors pass the catalog message ID, and
 * the cause if given, to ServiceStarterException.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

public class StorageInitException extends ServiceStarterException {

    public StorageInitException(BaseMsgID messageId) {
        super(messageId);
    }

    public StorageInitException(BaseMsgID messageId, Throwable cause) {
        super(messageId, cause);
    }
    
}
