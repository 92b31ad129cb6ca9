package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * A group of objects to which messages can be sent - Server or Client.
 */
public interface OutputGroup {

    /**
     * <p>
     * Send a message to all members of the group.
     * </p>
     */
    public void sendToAll(Message m);

    /**
     * <p>
     * Send an {@link ObservableMessage} to all members of the group.
     * </p>
     * 
     * <p>
     * The message will not actually be sent to a particular recipient until after
     * the {@link MessageObserver} has been notified that the message has been
     * transferred to that recipient.
     * </p>
     */
    public void sendToAll( final ObservableMessage                  message,
                           final com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver observer
                         );

    /**
     * <p>
     * Send a message to a single destination in the group.
     * </p>
     * @param destination the destination {@link Instance} that is to
     *      receive the message
     * @param m the {@link Message} to be sent
     * @throws IllegalArgumentException if {@code destination} is not a member
     *      of the group
     */
    public void sendTo(Instance destination, Message m);

    /**
     * <p>
     * Send an {@link ObservableMessage} to a single destination in the group.
     * </p>
     * 
     * <p>
     * The {@code message} will not actually be sent to the {@code destination}
     * until after the {@link MessageObserver} has been notified that the message
     * has been transferred to that {@code destination}.
     * </p>
     * 
     * @param destination the destination {@link Instance} that is to
     *      receive the message
     * @param message the {@link Message} to be sent
     * @throws IllegalArgumentException if {@code destination} is not a member
     *      of the group
     */
    public void sendTo( final Instance destination,
                        final ObservableMessage                  message,
                        final com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver observer
                      );

    /**
     * <p>
     * Close the streams for all members of this group.
     * </p>
     */
    public void closeStreams();

    /**
     * Get the number of destinations in this group.
     * 
     * @return The number of destinations.
     */
    @Deprecated
    public int getNumDestinations();

} // OutputGroup
