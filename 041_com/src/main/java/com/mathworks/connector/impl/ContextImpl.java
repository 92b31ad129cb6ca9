package com.mathworks.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * One map of values per scope. A context made by newX() shares the maps of the wider scopes with
 * this one and starts empty maps from scope X inwards. Without a scope, get and has look from
 * the narrowest scope outwards, and set and erase use LOCAL.
 */
public class ContextImpl implements Context {
    private final Connector connector;
    private final EnumMap<Scope, Map<String, Object>> values;

    public ContextImpl(Connector connector) {
        this(connector, new EnumMap<Scope, Map<String, Object>>(Scope.class), Scope.PROCESS);
    }

    private ContextImpl(Connector connector, EnumMap<Scope, Map<String, Object>> shared, Scope from) {
        this.connector = connector;
        this.values = new EnumMap<Scope, Map<String, Object>>(Scope.class);
        for (Scope scope : Scope.values()) {
            Map<String, Object> map = scope.ordinal() < from.ordinal() ? shared.get(scope) : null;
            values.put(scope, map != null ? map : Collections.synchronizedMap(new HashMap<String, Object>()));
        }
    }

    @Override
    public Context newSharedSession() {
        return new ContextImpl(connector, values, Scope.SHARED_SESSION);
    }

    @Override
    public Context newSession() {
        return new ContextImpl(connector, values, Scope.SESSION);
    }

    @Override
    public Context newRequest() {
        return new ContextImpl(connector, values, Scope.REQUEST);
    }

    @Override
    public Context newLocal() {
        return new ContextImpl(connector, values, Scope.LOCAL);
    }

    @Override
    public synchronized void set(String key, Object value, Scope scope) {
        values.get(scope).put(key, value);
    }

    @Override
    public void set(String key, Object value) {
        set(key, value, Scope.LOCAL);
    }

    @Override
    public synchronized Object erase(String key, Scope scope) {
        return values.get(scope).remove(key);
    }

    @Override
    public Object erase(String key) {
        return erase(key, Scope.LOCAL);
    }

    @Override
    public synchronized Object get(String key, Scope scope) {
        return values.get(scope).get(key);
    }

    @Override
    public synchronized Object get(String key) {
        Scope[] scopes = Scope.values();
        for (int i = scopes.length - 1; i >= 0; i--) {
            if (values.get(scopes[i]).containsKey(key)) {
                return values.get(scopes[i]).get(key);
            }
        }
        return null;
    }

    @Override
    public synchronized boolean has(String key, Scope scope) {
        return values.get(scope).containsKey(key);
    }

    @Override
    public synchronized boolean has(String key) {
        for (Map<String, Object> map : values.values()) {
            if (map.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Future<Message> handle(Message message, Address address) {
        return connector.handle(message, address, this);
    }
}
