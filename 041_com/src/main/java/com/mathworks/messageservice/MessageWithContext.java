package com.mathworks.messageservice;

/**
 * A message that carries the context state it was published with.
 */
public interface MessageWithContext extends Message {
    ContextState getContext();
}
