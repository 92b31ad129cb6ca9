package com.mathworks.desktop.client;

import java.util.EventListener;

/*
 * Stand-in for the host desktop framework's client library (com.mathworks.desktop.client), not
 * served by any registry: named clients with attributes and a lazily created component, and
 * ordered collections of them with change events.
 */
public interface ClientCollectionListener<T extends Client> extends EventListener {
    void clientAdded(Added<T> event);

    void clientRemoved(Removed<T> event);

    void clientMoved(Moved<T> event);

    class Event<T extends Client> {
        private final ClientCollection<T> fCollection;
        private final T fClient;
        private final int fIndex;

        Event(ClientCollection<T> collection, T client, int index) {
            fCollection = collection;
            fClient = client;
            fIndex = index;
        }

        public ClientCollection<T> getCollection() {
            return fCollection;
        }

        public T getClient() {
            return fClient;
        }

        public int getIndex() {
            return fIndex;
        }
    }

    class Added<T extends Client> extends Event<T> {
        public Added(ClientCollection<T> collection, T client, int index) {
            super(collection, client, index);
        }
    }

    class Removed<T extends Client> extends Event<T> {
        public Removed(ClientCollection<T> collection, T client, int index) {
            super(collection, client, index);
        }
    }

    class Moved<T extends Client> extends Event<T> {
        private final int fDstIndex;

        public Moved(ClientCollection<T> collection, T client, int index, int dstIndex) {
            super(collection, client, index);
            fDstIndex = dstIndex;
        }

        public int getDstIndex() {
            return fDstIndex;
        }
    }
}
