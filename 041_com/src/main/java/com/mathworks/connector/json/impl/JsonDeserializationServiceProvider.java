/*
 * Unwraps an incoming OpaqueMessage by decoding its bytes as UTF-8 JSON into a Message, hands that
 * Message on through the context, and turns the eventual reply back into JSON bytes. The reply is
 * wrapped in a new OpaqueMessage typed "application/json". Exceptions raised while decoding,
 * deserializing or handing off come back as a failed future rather than being thrown.
 */
package com.mathworks.connector.json.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.connector.json.OpaqueMessage;

import java.nio.charset.Charset;

/**
 * A JsonDeserializationServiceProvider intercepts JSON messages and deserializes them.
 */
public class JsonDeserializationServiceProvider implements ServiceProvider {

    private final JsonSerializer jsonSerializer;

    /**
     * Create a new JsonDeserializationServiceProvider instance that will intercept JSON messages using the provided
     * JsonSerializer.
     *
     * @param jsonSerializer The object that will be used to deserialize message objects.
     */
    public JsonDeserializationServiceProvider(JsonSerializer jsonSerializer) {
        this.jsonSerializer = jsonSerializer;
    }

    @Override
    public Future<Message> deliver(Message message, Address address, Context context) {

        // Only an OpaqueMessage carries the raw bytes this provider can decode, so any other
        // message fails at once.
        if (message instanceof OpaqueMessage) {
            OpaqueMessage opaque = (OpaqueMessage) message;
            try {
                // "UTF8" is an alias Charset.forName accepts for UTF-8, and the reply is encoded
                // with the same charset, so both directions agree.
                Charset charset = Charset.forName("UTF8");
                String json = new String(opaque.data, charset);

                Message newMessage = jsonSerializer.deserialize(json);

                Future<Message> future = context.handle(newMessage, address);

                return future.then(new Future.Continuation<Message, Message>() {
                    @Override
                    public Message call(Future<Message> future) {
                        // The downstream reply is serialized by the same serializer that decoded
                        // the request, so the caller gets bytes in the form it sent.
                        String responseJson = jsonSerializer.serialize(future.get());

                        OpaqueMessage response = new OpaqueMessage();
                        response.type = "application/json";
                        Charset charset = Charset.forName("UTF8");
                        response.data = responseJson.getBytes(charset);

                        return response;
                    }
                });

            } catch (Throwable e) {
                return Future.makeFailedFuture(e);
            }

        } else return Future.makeFailedFuture(new Exception("Invalid request message type."));
    }
}
