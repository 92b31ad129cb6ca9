package com.mathworks.connector.json.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.connector.Message;
import com.mathworks.connector.MessageBase;
import com.mathworks.connector.json.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A basic Gson based JSON Serializer. This implementation uses Gson to serialize message objects into JSON.
 * <p>
 * Messages received for deserialization will be read, and based on the provided message class type field the
 * correct Message object will be deserialized.
 *
 */
public class JsonSerializerImpl implements JsonSerializer {

    private Gson gson;

    /**
     * Maps the wire "type" string to a Message class and is used in both directions. Serialize
     * looks up by class and deserialize looks up by string.
     */
    private final Map<String, Class<? extends Message>> classMap = new HashMap<String, Class<? extends Message>>();

    /**
     * Constructs a JsonSerializerImpl with some message classes already registered.
     */
    public JsonSerializerImpl() {
        GsonBuilder builder = new GsonBuilder();
        // Only requests for the Message type itself go through the type-field lookup. Concrete
        // classes are handled by Gson directly, so the lookup does not recurse into itself.
        builder.registerTypeAdapter(Message.class, new GenericMessageDeserializer());
        // Null fields are written as explicit JSON nulls instead of being omitted.
        gson = builder.serializeNulls().create();

        // Can always deserialize Message objects, so register in the classMap
        registerSimpleType("connector/Message", MessageBase.class);
    }

    /**
     * Register a message type that can be serialized to and deserialized from. This means that when this serializer
     * is asked to deserialize a matching string, the message object is returned. Clients of the serializer should
     * be able to type the message to decide how to handle it.
     *
     * @param typeString The message type string.
     * @param messageType The class of the message object.
     */
    public void registerSimpleType(String typeString, Class<? extends Message> messageType) {
        classMap.put(typeString, messageType);
    }

    /**
     * Deregister a message type so that Messages with this type can no longer be serialized.
     *
     * @param typeString The message type string.
     */
    public void deregisterSimpleType(String typeString) {
        classMap.remove(typeString);
    }

    /**
     * Convert a Message object into its JSON string context.  Each type of message requires an entry in the type map.
     * The matched key will be injected into the "type" property of the JSON.
     *
     * @param message The message object to serialize.
     * @return String containing the JSON representation of the message.
     * @exception IllegalArgumentException if the message is not registered.
     */
    public String serialize(Message message) {
        Map.Entry<String, Class<? extends Message>> best = null;
        for (Map.Entry<String, Class<? extends Message>> entry : classMap.entrySet()) {
            // A registered class also matches its subclasses, so a subclass without its own entry
            // serializes under its parent's type string. The most specific matching class is used.
            if (entry.getValue().isAssignableFrom(message.getClass())
                    && (best == null || best.getValue().isAssignableFrom(entry.getValue())))
                best = entry;
        }
        if (best != null)
            return serialize(best.getKey(), message);
        throw new IllegalArgumentException("Unknown message type: " + message.getClass().getSimpleName());
    }

    /**
     * Convert a Message object into its JSON string context, inject the given string as the type property.
     *
     * @param typeString The string to use for the "type" field.
     * @param message The message object to serialize.
     * @return String containing the JSON representation of the message.
     */
    public String serialize(String typeString, Message message) {

        JsonElement element = gson.toJsonTree(message);
        // Throws if the message does not serialize to a JSON object, for example when the message
        // is null.
        JsonObject object = element.getAsJsonObject();
        // Overwrites any field of the message that is itself named "type".
        object.addProperty("type", typeString);
        return gson.toJson(object);
    }

    /**
     * Convert a JSON string into a Message object of the type indicated in the string.
     *
     * @param json The string containing the JSON message representation.
     * @return The message object.
     * @exception IllegalArgumentException if the "type" field of the JSON is not registered.
     */
    public Message deserialize(String json) {

        // Goes through GenericMessageDeserializer, which picks the target class from the "type"
        // field.
        return gson.fromJson(json, Message.class);
    }

    /**
     * Convert a JSON string into a Java Message object.
     *
     * @param type The string used as the "type" field.
     * @param json The string containing the JSON message representation.
     * @return The message object.
     */
    public Message deserialize(String type, String json) {

        Class<? extends Message> messageClass = classMap.get(type);

        return gson.fromJson(json, messageClass);
    }

    private class GenericMessageDeserializer implements JsonDeserializer<Message> {

        @Override
        public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject object = json.getAsJsonObject();
            if (object != null && object.has("type")) {
                // A "type" value that is not a JSON primitive, such as an object or an array,
                // fails here with a class cast error.
                String type = object.getAsJsonPrimitive("type").getAsString();
                if (type != null && classMap.containsKey(type)) {
                    Class<? extends Message> messageClass = classMap.get(type);
                    return context.deserialize(json, messageClass);
                } else {
                    throw new IllegalArgumentException("Unknown message type: " + type);
                }
            }
            throw new IllegalArgumentException("JSON must be an object with type field.");
        }
    }
}
