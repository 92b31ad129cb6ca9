/*
 * Maps callback types between the protobuf Client.CallbackType enum and the Java EventType enum
 * using two EnumMaps of two entries each, filled in a static block. Single values and lists can be
 * read from protobuf; only single values are written back.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.proto.Client.CallbackType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class EventTypeConverter {
    private EventTypeConverter() {
        // Hide utility class constructor
    }

    private static final Map<CallbackType, EventType> FROM_PROTO_MAP = new EnumMap<>(CallbackType.class);
    private static final Map<EventType, CallbackType> TO_PROTO_MAP;

    static {
        FROM_PROTO_MAP.put(CallbackType.MJS_STATE, EventType.STATE);
        FROM_PROTO_MAP.put(CallbackType.KEY_STORE, EventType.KEY_STORE);

        TO_PROTO_MAP = new EnumMap<>(EventType.class);
        TO_PROTO_MAP.put(EventType.STATE, CallbackType.MJS_STATE);
        TO_PROTO_MAP.put(EventType.KEY_STORE, CallbackType.KEY_STORE);
    }

    public static EventType fromProto(final CallbackType protoData) {
        // Unlike the algorithm converters, reading here asserts the value is mapped, so with
        // assertions enabled an unlisted callback type fails instead of becoming null.
        assert FROM_PROTO_MAP.containsKey(protoData);
        return FROM_PROTO_MAP.get(protoData);
    }

    public static EventType[] fromProto(final List<CallbackType> protoData) {
        // Keeps list order and length: [MJS_STATE, KEY_STORE] becomes {STATE, KEY_STORE}, and an
        // empty list gives an empty array.
        return protoData.stream().map(EventTypeConverter::fromProto).toArray(EventType[]::new);
    }

    public static CallbackType toProto(final EventType javaData) {
        assert TO_PROTO_MAP.containsKey(javaData);
        return TO_PROTO_MAP.get(javaData);
    }
}
