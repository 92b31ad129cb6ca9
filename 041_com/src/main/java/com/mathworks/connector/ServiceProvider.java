/*
 * Declares one call that takes a message, an address and a context and returns a future reply.
 */
package com.mathworks.connector;

public interface ServiceProvider {
  Future<Message> deliver(Message message, Address address, Context context);
}
