/*
 * Declares meta-data storage keyed by string and tagged with a scope from PROCESS to LOCAL,
 * methods that derive narrower child contexts, and a call that handles a message at an address.
 */
package com.mathworks.connector;

/**
 * Contexts store meta-data information about incoming messages.
 */
public interface Context {
  enum Scope {
    PROCESS, SHARED_SESSION, SESSION, REQUEST, LOCAL
  }

  Context newSharedSession();

  Context newSession();

  Context newRequest();

  Context newLocal();

  void set(String key, Object value, Scope scope);

  void set(String key, Object value);

  Object erase(String key, Scope scope);

  Object erase(String key);

  Object get(String key, Scope scope);

  Object get(String key);

  boolean has(String key, Scope scope);

  boolean has(String key);

  Future<Message> handle(Message message, Address address);
}
