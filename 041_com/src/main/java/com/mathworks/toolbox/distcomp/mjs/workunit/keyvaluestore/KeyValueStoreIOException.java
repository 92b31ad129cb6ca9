/*
 * IO-flavoured counterpart of KeyValueStoreException for key-value-store failures. It always wraps
 * a cause, since the only constructor takes one. toTransferableException carries the message
 * details, stack trace, cause and key into a TransferableKeyValueStoreIOException.
 * toProtobufErrorPayload adds a KeyStoreErrorData with the key and sets the KEY_STORE code on top
 * of the superclass payload.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.distcomp.mjs.TransferableIOExceptionProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.RecreatableIOException;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.Builder;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.ErrorCode;
import com.mathworks.toolbox.distcomp.proto.Error.KeyStoreErrorData;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * An IO exception which is generated when a key-value-store IO failure occurs.
 * This class is serializable.
 *
 */
public abstract class KeyValueStoreIOException extends RecreatableIOException implements TransferableIOExceptionProvider {
    private static final long serialVersionUID = 1L;
    private final String fKey;

    /**
     * Protected and cause-taking, so a subclass in any package must supply the underlying failure
     * along with the key.
     */
    protected KeyValueStoreIOException(Throwable t, String key) {
        super(t);
        fKey = key;
    }

    /**
     * @return  The key to which this exception applies.
     */
    public String getKey() {
        return fKey;
    }

    public TransferableIOException toTransferableException() {
        // This uses the same fixed identifier as KeyValueStoreException, so the two report under
        // one identifier and differ only in class name and key type wrapper.
        return new TransferableKeyValueStoreIOException("parallel:cluster:MJSServerError",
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
        // Error data and code are set after the superclass has filled its builder, so these two
        // values take precedence.
        final Builder builder = super.toProtobufErrorPayload();
        
        builder.setErrorData(AnyPacker.pack(KeyStoreErrorData.newBuilder()
            .setKey(fKey).build()));
        builder.setCode(ErrorCode.KEY_STORE);
        
        return builder;
    }

    public static class TransferableKeyValueStoreIOException extends TransferableIOException {
        private static final long serialVersionUID = 1L;
        private final String fKey;

        private TransferableKeyValueStoreIOException(String identifier, String msgId,
                String message, String localizedMessage,
                String throwableClass, String stackTrace, Throwable cause,
                String key) {
            super(identifier, msgId, message, localizedMessage, throwableClass, stackTrace, cause);
            fKey = key;
        }

        public String getKey() {
            return fKey;
        }
    }
}
