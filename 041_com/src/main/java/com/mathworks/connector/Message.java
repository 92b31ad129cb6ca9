/*
 * Declares an empty marker type used for every routed message.
 */
package com.mathworks.connector;

public interface Message {
  
}
