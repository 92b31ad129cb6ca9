package com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore;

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

/**
 * Event containing notice that a key-value pair has undergone a change.
 */
public final class KeyValueStoreEvent implements Event {
    /**
     * The key and operation are kept in one serializable holder, so getData can give listeners a
     * single object.
     */
    private final KeyValueStoreEventData fEventData;
    
    /**
     * The values are the numbers passed to setOperationValue, so they must match the numbering of
     * the protobuf operation enum. A new StoreEvent constant needs an entry here as well.
     */
    private static Map<EventType.StoreEvent, Integer> createKeyValueUpdateMap() {
        Map<EventType.StoreEvent, Integer> map = new EnumMap<EventType.StoreEvent, Integer>(EventType.StoreEvent.class);
        map.put(EventType.StoreEvent.ADDED, 0);
        map.put(EventType.StoreEvent.REMOVED, 1);
        map.put(EventType.StoreEvent.UPDATED, 2);
        return map;
    }
    
    private static final Map<EventType.StoreEvent, Integer> KEY_VALUE_UPDATE_MAP = createKeyValueUpdateMap();

    /**
     * Creates a new instance.
     * 
     * @param key  Key that has been impacted by an operation.
     * @param operation  Name of the operation that impacted the key.
     */
    public KeyValueStoreEvent(String key, EventType.StoreEvent operation) {
        fEventData = new KeyValueStoreEventData(key, operation);
    }
    
    /**
     * Every instance reports KEY_STORE, whatever its operation.
     */
    public EventType getType() {
        return EventType.KEY_STORE;
    }

    /**
     * Listeners get the holder object, not a copy.
     */
    public Serializable getData() {
        return fEventData;
    }

    /**
     * The uuid is the work unit ID in the message. The key and operation are copied from the event
     * data.
     */
    public Common.Any getProtobufData(Uuid uuid) {
        Client.KeyValueUpdate.Builder builder = Client.KeyValueUpdate.newBuilder()
            .setWorkUnitID(JiniUuidConverter.convertToProto(uuid));
        
        // Protobuf setters reject null, so the key must be non-null here.
        builder.setKey(fEventData.getKey());
        // The Integer from the map is unboxed, so the operation must be non-null and present in
        // the map.
        builder.setOperationValue(KEY_VALUE_UPDATE_MAP.get(fEventData.getOperation()));
        
        return AnyPacker.pack(builder.build());
   }

    /**
     * Container for data that is pushed out to the listeners.
     */
    private static final class KeyValueStoreEventData implements Serializable {
        /**
         * Keep this value while the serialized form of the two fields stays compatible.
         */
        private static final long serialVersionUID = 1;
        
        private final String fKey;
        private final EventType.StoreEvent fEventType;
        
        /**
         * Creates a new instance.
         * 
         * @param key  Key that was impacted by an operation.
         * @param operation  Operation that impacted the key.
         */
        private KeyValueStoreEventData( String key, EventType.StoreEvent operation ) {
            fKey = key;
            fEventType = operation;
        }
        
        /**
         * @return  Key that was impacted by an operation.
         */
        public String getKey() {
            return fKey;
        }
        
        /**
         * @return  Operation that impacted the key.
         */
        public EventType.StoreEvent getOperation() {
            return fEventType;
        }
    }
}
