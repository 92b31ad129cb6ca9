package com.mathworks.storage.provider;

/**
 * The object to implement by provider wishing to publish events.
 *
 */
public interface EventPublisher
{
    /**
     * Publishes an event with the specified {@code data}.
     *
     * @param kind the type of the event.
     * @param folder ContentURI of event.
     * @param child Storage URI of child event relates to, if applicable, else {@code null}.
     * @param type Whether the child is a file or folder, if applicable, else {@code null}.
     * @param oldChild the previous name of the child change relates to, if applicable, else {@code null}.
     */
    public void publish(EventKind kind, StorageURI folder, StorageURI child,  EventEntryType type, String oldChild);
}
