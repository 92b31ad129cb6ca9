/*
 * Carries the pool's storage errors as a StorageException built from a message creator, a cause
 * and message arguments.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Exception thrown by RandomAccessFilePool implementations
 */
public class RandomAccessFilePoolException extends StorageException {

    public RandomAccessFilePoolException(I18nMatlabIdentifiedMessageCreator creatorArg, Throwable tArg, Object... arguments) {
        // All three values go unchanged to StorageException; when the pool fails to open a file,
        // the arguments are just that file's path.
        super(creatorArg, tArg, arguments);
    }
}
