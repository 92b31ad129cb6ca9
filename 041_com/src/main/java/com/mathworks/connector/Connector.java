/*
 * Declares a named connector that registers service providers by string id and handles a message
 * at an address, returning a Future reply.
 */
package com.mathworks.connector;

import java.util.Set;

public interface Connector {
  String getName();

  void addServiceProvider(String id, ServiceProvider provider);

  void removeServiceProvider(String id);

  Set<String> listServiceProviders();

  Future<Message> handle(Message message, Address address, Context context);

  Context newContext();

  Context setProcessContext(Context processContext);
}
