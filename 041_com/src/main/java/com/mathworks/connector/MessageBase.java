/*
 * Provides a concrete Message with no fields or methods of its own.
 */
package com.mathworks.connector;

public class MessageBase implements Message {
  
}
