/*
 * Builds the worker protobuf message for port selection from a Java PortSelectionInformation,
 * copying the index on the host, the number of workers on the host and the minimum port offset;
 * only the Java-to-protobuf direction exists.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.proto.Worker;

public final class PortSelectionInformationConverter
{
    /**
     * Not instantiable; only the static method is used.
     */
    private PortSelectionInformationConverter() {

    }

    public static Worker.PortSelectionInformation convertToProto(final PortSelectionInformation portSelectionInformation) {
        return Worker.PortSelectionInformation.newBuilder()
                .setIndexOnHost(portSelectionInformation.getIndexOnHost())
                .setNumWorkersOnHost(portSelectionInformation.getNumWorkersOnHost())
                .setMinPortOffset(portSelectionInformation.getMinPortOffset())
                .build();

    }
}
