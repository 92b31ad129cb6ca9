/*
 * Decodes a StreamingData placeholder by taking the next item from a TransferableDataSource; the
 * contents of the message are not read.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.proto.Common;

public final class TransferableDataConverter implements ProtoToJavaConverter<Common.StreamingData, TransferableData>
{
    private final TransferableDataSource fTransferableDataSource;

    public TransferableDataConverter(final TransferableDataSource fTransferableDataSource) {
        this.fTransferableDataSource = fTransferableDataSource;
    }

    @Override
    public TransferableData fromProto(final Common.StreamingData streamingData) {
        // The streamingData argument, including its index, is ignored, so the result depends only
        // on how many items have already been taken from the source.
        return fTransferableDataSource.get();
    }
}
