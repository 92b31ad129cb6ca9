/*
 * Splits an input payload: element 0 holds the encoded protobuf message, and the remaining
 * elements are wrapped as streamed data.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.spf.InputPayload;

import java.io.IOException;
import java.util.Arrays;

final class ProtobufAdaptorHelper {

    private ProtobufAdaptorHelper() {
    }

    static byte[] getProtobufBytes(final InputPayload adaptorPayload) throws IOException {
        return adaptorPayload.getData()[0].get();
    }

    static TransferableDataSource getStreamedInputData(final InputPayload payload) {
        // Copies indices 1 to length minus 1, so a single-element payload yields an empty source.
        return new TransferableDataSource(Arrays.copyOfRange(payload.getData(), 1, payload.getData().length));
    }
}
