package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.sql.SQLException;

/**
 * <p>
 * Superclass of all exceptions thrown by implementations of {@code DataStorage}, wrapping an optional
 * underlying cause.
 * </p>
 * <p>
 * Any exception that occurs during the process of marshalling or unmarshalling data retrieved from the
 * database should be wrapped in a StorageException.
 * </p>
 */
public class DataStorageException extends StorageException {
    /**
     * An SQLException cause selects this overload as the more specific match over Throwable.
     */
    public DataStorageException(I18nMatlabIdentifiedMessageCreator errorCode, SQLException cause, Object... msgArgs) {
        super(errorCode, cause, msgArgs);
    }

    public DataStorageException(I18nMatlabIdentifiedMessageCreator errorCode, Throwable cause, Object... msgArgs) {
        super(errorCode, cause, msgArgs);
    }

    /**
     * No cause is attached. Only the error code and its message arguments describe the failure.
     */
    public DataStorageException(I18nMatlabIdentifiedMessageCreator errorCode, Object... msgArgs) {
        super(errorCode, msgArgs);
    }

    /**
     * The BaseMsgID forms take no message arguments. Any arguments are carried inside the ID
     * object.
     */
    public DataStorageException(BaseMsgID errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public DataStorageException(BaseMsgID errorCode) {
        super(errorCode);
    }
}
