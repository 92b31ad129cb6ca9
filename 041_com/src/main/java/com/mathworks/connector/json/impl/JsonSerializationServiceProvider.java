/*
 * Wraps an outgoing Message for a JSON peer by serializing it to JSON and encoding it as UTF-8
 * bytes in an OpaqueMessage typed "application/json". It then passes that wrapper on through the
 * context. When the reply arrives, the continuation expects it to be an OpaqueMessage and decodes
 * its bytes back into a Message.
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
 * A JsonSerializationServiceProvider serializes messages to send to JSON peers.
 */
public class JsonSerializationServiceProvider implements ServiceProvider {
    
    private final JsonSerializer jsonSerializer;

    /**
     * Create a new JsonSerializationServiceProvider instance that will serialize JSON messages using the provided
     * JsonSerializer.
     *
     * @param jsonSerializer The object that will be used to serialize message objects.
     */
    public JsonSerializationServiceProvider(JsonSerializer jsonSerializer) {
        this.jsonSerializer = jsonSerializer;
    }

    @Override
    public Future<Message> deliver(Message message, Address address, Context context) {

        // Exceptions from serializing, encoding or the handle call are returned as a failed
        // future, so callers always get a Future back.
        try {
            String json = jsonSerializer.serialize(message);

            Charset charset = Charset.forName("UTF8");

            OpaqueMessage opaque = new OpaqueMessage();
            opaque.type = "application/json";
            opaque.data = json.getBytes(charset);

            Future<Message> future = context.handle(opaque, address);

            return future.then(new Future.Continuation<Message, Message>() {
                @Override
                public Message call(Future<Message> future) {

                    Message response = future.get();
                    // A reply that is not an OpaqueMessage cannot be decoded, so the continuation
                    // rejects it with an IllegalArgumentException naming the reply's class.
                    if (response instanceof OpaqueMessage)
                    {
                        OpaqueMessage opaque = (OpaqueMessage) response;

                        Charset charset = Charset.forName("UTF8");
                        // The reply is decoded with the same UTF-8 charset used to encode the
                        // request.
                        String json = new String(opaque.data, charset);

                        return jsonSerializer.deserialize(json);
                    }

                    throw new IllegalArgumentException("Incorrect response type: " + response.getClass().getSimpleName());
                }
            });

        } catch (Throwable e) {

            return Future.makeFailedFuture(e);
        }
    }
}
