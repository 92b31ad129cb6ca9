package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import com.mathworks.toolbox.distcomp.proto.Common;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * An event that has occurred in the lifetime of a {@link com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit}
 */
public interface Event {

    EventType getType();

    Serializable getData();

    /**
     * Protobuf counterpart of getData, built for the given session ID.
     */
    Common.Any getProtobufData(Uuid sessionID);

}
