package com.mathworks.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes a message to the service provider named by the next segment of its address; the
 * provider gets the rest of the address and passes the message on through its context.
 */
public class ConnectorImpl implements Connector {
    private final String name;
    private final Map<String, ServiceProvider> providers = new ConcurrentHashMap<String, ServiceProvider>();
    private volatile Context processContext;

    public ConnectorImpl() {
        this("java");
    }

    public ConnectorImpl(String name) {
        this.name = name;
        this.processContext = new ContextImpl(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addServiceProvider(String id, ServiceProvider provider) {
        providers.put(id, provider);
    }

    @Override
    public void removeServiceProvider(String id) {
        providers.remove(id);
    }

    @Override
    public Set<String> listServiceProviders() {
        return new TreeSet<String>(providers.keySet());
    }

    @Override
    public Future<Message> handle(Message message, Address address, Context context) {
        String id = address.pop();
        ServiceProvider provider = providers.get(id);
        if (provider == null) {
            return Future.makeFailedFuture(new IllegalArgumentException("No service provider: " + id));
        }
        try {
            return provider.deliver(message, address, context);
        } catch (Throwable e) {
            return Future.makeFailedFuture(e);
        }
    }

    @Override
    public Context newContext() {
        return processContext.newSharedSession();
    }

    @Override
    public Context setProcessContext(Context processContext) {
        Context old = this.processContext;
        this.processContext = processContext;
        return old;
    }
}
