package com.mathworks.desktop.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host desktop framework's client library (com.mathworks.desktop.client), not
 * served by any registry: named clients with attributes and a lazily created component, and
 * ordered collections of them with change events.
 */
public class UniqueClientCollection<T extends Client> implements ClientCollection<T> {
    private final List<T> fClients = new ArrayList<>();
    private final List<ClientCollectionListener<T>> fListeners = new CopyOnWriteArrayList<>();

    @Override
    public int size() {
        return fClients.size();
    }

    @Override
    public T get(int index) {
        return fClients.get(index);
    }

    @Override
    public T get(String name) {
        for (T client : fClients) {
            if (client.getName().equals(name)) {
                return client;
            }
        }
        return null;
    }

    @Override
    public int indexOf(T client) {
        return fClients.indexOf(client);
    }

    @Override
    public void add(T client) {
        add(fClients.size(), client);
    }

    /** A client whose name is already in the collection replaces that one. */
    @Override
    public void add(int index, T client) {
        T old = get(client.getName());
        if (old != null) {
            remove(old);
        }
        index = Math.min(index, fClients.size());
        fClients.add(index, client);
        for (ClientCollectionListener<T> l : fListeners) {
            l.clientAdded(new ClientCollectionListener.Added<>(this, client, index));
        }
    }

    @Override
    public boolean remove(T client) {
        int index = fClients.indexOf(client);
        if (index < 0) {
            return false;
        }
        fClients.remove(index);
        for (ClientCollectionListener<T> l : fListeners) {
            l.clientRemoved(new ClientCollectionListener.Removed<>(this, client, index));
        }
        return true;
    }

    @Override
    public void move(T client, int dstIndex) {
        int index = fClients.indexOf(client);
        if (index >= 0 && index != dstIndex) {
            fClients.remove(index);
            fClients.add(dstIndex, client);
            for (ClientCollectionListener<T> l : fListeners) {
                l.clientMoved(new ClientCollectionListener.Moved<>(this, client, index, dstIndex));
            }
        }
    }

    @Override
    public void addClientCollectionListener(ClientCollectionListener<T> listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeClientCollectionListener(ClientCollectionListener<T> listener) {
        fListeners.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(fClients).iterator();
    }
}
