package com.mathworks.connector.json;

import com.mathworks.connector.Message;

/**
 * A JsonSerializer turns a Message into a JSON string and back.
 *
 * It keeps a mapping between a concrete type string and a Message's class.
 *
 * Types' string might be composite strings separated by a couple of underscores.
 * The first token (tokens are separated by "__") corresponds to a concrete
 * Message subclass (that it's also registered by calling registerSimpleType).
 * Subsequent tokens correspond to internal message types and are simple strings.
 *
 *   As an example, a registered type might be "Observer__Start", meaning that
 *   the message type is "Start", and it comes from the "Observer" message type.
 */
public interface JsonSerializer
{
    // SimpleTypes: Messages we can serialize in the first token of their type strings.

    /**
     * Register a type.
     *
     * Type strings can have multiple tokens separated by two underscores (e.g.,
     * "a__b__c"), so you need to register the first one
     *           ("a" in the example above)
     * so then you can handle all subtypes correctly by looking at their
     * subsequent tokens ("b" and "c").
     *
     * The same class can register multiple types by calling registerSimpleType
     * to register those types.
     * You can deregister these types by calling deregisterSimpleType.
     *
     * @param type The object's type
     * @param asClass An object class
     */
    public void registerSimpleType(String type, Class<? extends Message> asClass);

    /**
     * Deregister a type.
     *
     * @param key A registered type
     */
    public void deregisterSimpleType(String key);

    /**
     * Serializes a Message into a JSON string using "class mappings".
     *
     * The provided message must be registered, otherwise this method will fail
     * to resolve the message type and won't be able to serialize it.
     *
     * @param msg An object mapped to a class
     * extending Message and registered with registerSimpleType.
     */
    public String serialize(Message msg);

    /**
     * Serialize the message with a different type than its class.
     *
     * @param type The type to use in the generated JSON object.
     * To retrieve that type when deserializing, the type must be registered
     * on the receiving end.
     * @param msg An object mapped to a class
     * extending Message and registered with registerSimpleType.
     */
    public String serialize(String type, Message msg);

    /**
     * Turns a JSON string into an object.
     *
     * @param json A JSON string.
     * @return An object that extends Message.
     */
    public Message deserialize(String json);

    /**
     * Turn the passed JSON string into an object using the provided type
     * to determine the correct class to deserialize to.
     *
     * @param type A valid type as specified in registerSimpleType.
     * @param json A JSON string generated serializing a Message object.
     * @return Message An object that extends Message.
     */
    public Message deserialize(String type, String json);
}
