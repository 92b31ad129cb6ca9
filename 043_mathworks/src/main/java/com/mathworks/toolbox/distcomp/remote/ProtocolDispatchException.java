/*
 * Each constructor passes its message, cause or i18n message creator unchanged to
 * DispatchException. The class adds no state, so its only role is to let callers catch protocol
 * problems apart from other dispatch failures.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * A problem with protocol prevents proper execution of the command.
 */
public class ProtocolDispatchException extends DispatchException {
    
    public ProtocolDispatchException(final String message) {
        super(message);
    }
    
    public ProtocolDispatchException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public ProtocolDispatchException(final Throwable cause) {
        super(cause);
    }

    public ProtocolDispatchException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public ProtocolDispatchException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator, final Throwable cause) {
        super(errorMsgCreator, cause);
    }
}
