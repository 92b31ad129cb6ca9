/*
 * Holds the key of a key-value-store operation that failed and passes it on in two outward forms.
 * toTransferableException copies the message ID, messages, class name, stack trace and key into a
 * TransferableKeyValueStoreException, with this exception as its cause. toProtobufErrorPayload
 * starts from the superclass payload and adds a KeyStoreErrorData holding the key, along with the
 * KEY_STORE error code. Subclasses supply the message itself; this class only keeps the key given
 * at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSExceptionProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.RecreatableMessageException;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.Builder;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.ErrorCode;
import com.mathworks.toolbox.distcomp.proto.Error.KeyStoreErrorData;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * Exception generated when the key-value-store is unable to process an
 * operation on, or related to, a specific key.  The key to which this
 * exception applies can be obtained via the getKey call.
 */
public abstract class KeyValueStoreException extends RecreatableMessageException implements TransferableMJSExceptionProvider {

    private static final long serialVersionUID = 1L;
    private final String fKey;

    /**
     * Package-private, so only subclasses in this package can use this constructor without a
     * cause; the protected one below is open to subclasses anywhere.
     */
    KeyValueStoreException(String key) {
        super();
        fKey = key;
    }

    protected KeyValueStoreException(Throwable t, String key) {
        super(t);
        fKey = key;
    }
    
    /**
     * @return  The key to which this exception applies.
     */
    public String getKey() {
        return fKey;
    }
    
    public TransferableMJSException toTransferableException() {
        // Every subclass gets the same fixed identifier. The key is copied in, so code that
        // receives only the transferable form can still ask which key failed.
        return new TransferableKeyValueStoreException("parallel:cluster:MJSServerError",
                                                      this.getMessageID(),
                                                      this.getMessage(),
                                                      this.getLocalizedMessage(),
                                                      getClass().getName(),
                                                      ExceptionUtils.getStackTraceString(this),
                                                      this,
                                                      fKey);
    }
    
    @Override
    public Builder toProtobufErrorPayload() {
        // Building on the superclass builder keeps its fields. The two setters then replace any
        // error data and code it had set.
        final Builder builder = super.toProtobufErrorPayload();
        
        builder.setErrorData(AnyPacker.pack(KeyStoreErrorData.newBuilder()
            .setKey(fKey).build()));
        builder.setCode(ErrorCode.KEY_STORE);
        
        return builder;
    }
    
    /**
     * The only way to create one is through toTransferableException, because the constructor is
     * private.
     */
    public static class TransferableKeyValueStoreException extends TransferableMJSException {
        private static final long serialVersionUID = 1L;
        private final String fKey;
        
        private TransferableKeyValueStoreException(String identifier, String msgId,
                String message, String localizedMessage,
                String throwableClass, String stackTrace, Throwable cause,
                String key) {
            super(identifier, msgId, message, localizedMessage, throwableClass,
                    stackTrace, cause);
            fKey = key;
        }
        
        public String getKey() {
            return fKey;
        }
    }
}
