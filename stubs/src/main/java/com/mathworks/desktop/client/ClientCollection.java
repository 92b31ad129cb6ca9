package com.mathworks.desktop.client;

/*
 * Stand-in for the host desktop framework's client library (com.mathworks.desktop.client), not
 * served by any registry: named clients with attributes and a lazily created component, and
 * ordered collections of them with change events.
 */
public interface ClientCollection<T extends Client> extends Iterable<T> {
    int size();

    T get(int index);

    /** The client of that name, or null. */
    T get(String name);

    int indexOf(T client);

    void add(T client);

    void add(int index, T client);

    boolean remove(T client);

    /** Removes the client at that index and gives it. */
    default T remove(int index) {
        T client = get(index);
        remove(client);
        return client;
    }

    void move(T client, int dstIndex);

    void addClientCollectionListener(ClientCollectionListener<T> listener);

    void removeClientCollectionListener(ClientCollectionListener<T> listener);
}
