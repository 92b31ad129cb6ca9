package com.mathworks.messageservice;

/**
 * Values kept with a published message, by scope. Each method also has an overload taking no
 * Scope.
 */
public interface ContextState {
    enum Scope {
        PROCESS, SESSION, REQUEST
    }

    void set(String key, Object val, Scope scope);

    void set(String key, Object val);

    Object erase(String key, Scope scope);

    Object erase(String key);

    Object get(String key, Scope scope);

    Object get(String key);

    boolean has(String key, Scope scope);

    boolean has(String key);
}
