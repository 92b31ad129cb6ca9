/*
 * Describes a work unit's state change as an Event of type STATE. It carries the state enum as its
 * serializable data and converts it to a protobuf message on request. The work unit ID is not
 * stored; getProtobufData takes it on each call, so one event can be packed for any work unit.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JiniUuidConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.Event;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.proto.Client;
import com.mathworks.toolbox.distcomp.proto.Common;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import net.jini.id.Uuid;

public final class StateChangeEvent implements Event {
    
    private static final Map<EventType.StateEvent, Common.WorkUnitState> STATE_MAP = createStateMap();
    
    /**
     * Built once when the class loads. Only QUEUED, RUNNING and FINISHED have entries, so for any
     * other state the lookup yields null, and the generated builder's setState rejects null with
     * NullPointerException.
     */
    private static Map<EventType.StateEvent, Common.WorkUnitState> createStateMap() {
        final Map<EventType.StateEvent, Common.WorkUnitState> stateMap =
            new EnumMap<EventType.StateEvent, Common.WorkUnitState>(EventType.StateEvent.class);
        
        stateMap.put(EventType.StateEvent.QUEUED, Common.WorkUnitState.QUEUED_STATE);
        stateMap.put(EventType.StateEvent.RUNNING, Common.WorkUnitState.RUNNING_STATE);
        stateMap.put(EventType.StateEvent.FINISHED, Common.WorkUnitState.FINISHED_STATE);
        
        return stateMap;
    }
    
    private final EventType.StateEvent fStateChange;
    
    public StateChangeEvent(final EventType.StateEvent stateChange) {
        this.fStateChange = stateChange;
    }
    
    @Override
    public EventType getType() {
        return EventType.STATE;
    }
    
    @Override
    public Serializable getData() {
        return fStateChange;
    }
    
    @Override
    public Common.Any getProtobufData(final Uuid workUnitID) {
        // Converts the Jini Uuid to its protobuf form, maps the state through STATE_MAP and wraps
        // the built arguments message in a Common.Any.
        return AnyPacker.pack(Client.MJSStateEventArgs.newBuilder()
            .setWorkUnitID(JiniUuidConverter.convertToProto(workUnitID))
            .setState(STATE_MAP.get(fStateChange))
            .build());
    }
    
}
